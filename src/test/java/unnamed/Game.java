package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import MR.MIDlet1;

/**
 * Drives the game as the phone does: MicroEmulator starts MR.MIDlet1 headless (once per JVM), the
 * tests press keys on its canvas and poll the game's state, frames being 50 ms.
 */
final class Game {
	static final int KEY_5 = 53, KEY_2 = 50, KEY_8 = 56, KEY_4 = 52, KEY_6 = 54;
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CENTRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/** What the host tells the user, such as a platform request. */
	static final List<String> messages = new Vector<String>();

	/** Starts the MIDlet and answers the sound prompt with 5 (music on) or the right soft key. */
	static void start(boolean music) throws Exception {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				messages.add(text);
			}
		});
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "MR.MIDlet1"});
		waitFor("the sound prompt", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !((Boolean) get(MenuScreen.class, "starting")).booleanValue();
			}
		});
		press(music ? KEY_5 : SOFT_RIGHT);
		waitForState(1, 20000);
	}

	/** Presses and releases a key, then waits until the frame that read it is over. */
	static void press(int keyCode) throws Exception {
		tap(keyCode);
		nextFrame();
	}

	/** Presses and releases a key between two frames. */
	static void tap(int keyCode) {
		MIDlet1.gameView.keyPressed(keyCode);
		MIDlet1.gameView.keyReleased(keyCode);
	}

	/** Holds 5 for eight frames of charge, about 0.4 s, then releases it: the player jumps. */
	static void charge() throws Exception {
		MIDlet1.gameView.keyPressed(KEY_5);
		waitFor("the charge", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Integer) get(Player2.class, "counter")).intValue() >= 8;
			}
		});
		MIDlet1.gameView.keyReleased(KEY_5);
		nextFrame();
	}

	/** Waits until a frame starts after this call and has run its input, update and paint. */
	static void nextFrame() throws Exception {
		final int[] keys = (int[]) get(MainCanvas.class, "keyStates");
		waitFor("the key to be read", new Callable<Boolean>() {
			public Boolean call() {
				return keys[2] == 0;
			}
		});
		final int frame = MainCanvas.frameCount;
		waitFor("the next frame", new Callable<Boolean>() {
			public Boolean call() {
				return MainCanvas.frameCount > frame + 1;
			}
		});
	}

	static int state() throws Exception {
		return ((Byte) get(MainCanvas.class, "mainState")).intValue();
	}

	/** Waits for the state and for the frame that set it to be over. */
	static void waitForState(final int state, long millis) throws Exception {
		waitFor("state " + state, millis, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return state() == state;
			}
		});
		nextFrame();
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, 5000, condition);
	}

	static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call().booleanValue()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static Player2 player() throws Exception {
		return (Player2) get(MainCanvas.class, "player");
	}

	static Ball ball() throws Exception {
		return (Ball) get(MainCanvas.class, "ball");
	}

	static Obstacle obstacle() throws Exception {
		return (Obstacle) get(MainCanvas.class, "obstacle");
	}

	static int getInt(String name) throws Exception {
		return ((Number) get(MainCanvas.class, name)).intValue();
	}

	/** Moves the main menu's highlight down to the given entry. */
	static void menuTo(int index) throws Exception {
		for (int i = 0; i < 6 && getInt("menuIndex") != index; i++) {
			press(DOWN);
		}
		assertEquals(index, getInt("menuIndex"));
	}

	/**
	 * From the main menu: Start, New game, the loading screen, play once the countdown is over.
	 * Obstacles spawn only at positive frame counts; they are held off so that no random hit
	 * disturbs the run, and the tests place one where they need it.
	 */
	static void newGame() throws Exception {
		menuTo(0);
		press(KEY_5);
		assertEquals(10, state());
		while (getInt("selectedIndex") != 0) {
			press(UP);
		}
		press(KEY_5);
		assertEquals(5, state());
		waitForState(3, 10000);
		if (((Boolean) get(MainCanvas.class, "showIntro")).booleanValue()) {
			press(KEY_2);
		}
		waitForPlay();
	}

	/** Waits for the countdown to end, and holds off the obstacles. */
	static void waitForPlay() throws Exception {
		waitFor("the countdown", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return getInt("countdown") == 0;
			}
		});
		while (MainCanvas.frameCount >= 0) {
			MainCanvas.frameCount = -1000000;
			nextFrame();
		}
	}

	/** Charges and jumps, then waits until the player stands on a wall. */
	static void jump() throws Exception {
		charge();
		final Player2 player = player();
		assertEquals("jumping", 1, player.state);
		waitFor("the landing", new Callable<Boolean>() {
			public Boolean call() {
				return player.state == 3;
			}
		});
	}

	/** Pauses play, puts an obstacle of the given kind on the player, and resumes. */
	static void hit(int kind) throws Exception {
		MIDlet1.instance.pauseApp();
		waitForState(4, 1000);
		Player2 player = player();
		Obstacle obstacle = obstacle();
		Obstacle.imageIndex = kind;
		obstacle.velY = 0;
		obstacle.posX = player.posX;
		obstacle.posY = Background.toScreenY(player.posY) - 20;
		tap(KEY_2);
	}

	/**
	 * Holds the ball for 60 frames with an obstacle of kind 2, so that a jump at the start of play
	 * lands before the ball arrives, however slowly the test runs.
	 */
	static void holdBall() throws Exception {
		hit(2);
		waitFor("the freeze", new Callable<Boolean>() {
			public Boolean call() {
				return MainCanvas.frozen;
			}
		});
	}

	/** Reads a private static field of the game. */
	static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private Game() {
	}
}
