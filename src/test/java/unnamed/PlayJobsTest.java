/*
 * One headless session with music off, whose tests run in name order and hand state on. b ends on
 * the result screen, state 12. c recomputes scores from that state through setState. d confirms to
 * start a fresh run. e climbs in that run. f lets the ball end it. g reads the scores saved by f
 * back from the in-memory store. h ends the MIDlet through the portal prompt.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import MR.MIDlet1;

/** One run of the game with music off: play, the obstacles, the result, top scores and the portal. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {

	@BeforeClass
	public static void startWithoutMusic() throws Exception {
		// SOFT_RIGHT answers the sound prompt, so the volume stays 0.
		start(false);
	}

	@Test
	public void a_backAtTheSoundPromptLeavesTheMusicOff() throws Exception {
		assertEquals(1, state());
		assertEquals(0, BackgroundMusic.volume);
		assertTrue(BackgroundMusic.player.getState() != Player.STARTED);
	}

	@Test
	public void b_obstaclesFreezeTheBallChangeTheJumpOrCrash() throws Exception {
		// KEY_2 leaves the title for the main menu, where newGame begins.
		press(KEY_2);
		newGame();
		final Player2 player = player();
		// Kind 2: the ball is held for 60 frames while the player climbs on.
		holdBall();
		// This holds the frame count at the start of the freeze. The watcher replaces it with the
		// number of frames the freeze lasted. Polling every 1 ms keeps the measure within a frame
		// or two of the 60 expected.
		final int[] frames = {MainCanvas.frameCount};
		Thread watch = new Thread() {
			public void run() {
				while (MainCanvas.frozen) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						return;
					}
				}
				frames[0] = MainCanvas.frameCount - frames[0];
			}
		};
		watch.start();
		final Ball ball = ball();
		// The ball's stop confirms the freeze took hold. The player then jumps from wall to wall
		// until the freeze ends.
		waitFor("the ball to stop", new Callable<Boolean>() {
			public Boolean call() {
				return ball.velY == 0;
			}
		});
		while (MainCanvas.frozen) {
			jump();
		}
		watch.join();
		assertTrue(frames[0] + " frames", frames[0] >= 58 && frames[0] <= 62);
		// Kind 0, hit in the air: a high, slow jump, far above the ball.
		charge();
		hit(0);
		waitFor("velY -40", new Callable<Boolean>() {
			public Boolean call() {
				return player.velY == -40;
			}
		});
		// frameOffset 1 means heading for the left wall, so velX is negative.
		assertEquals(player.frameOffset == 1 ? -3 : 3, player.velX);
		waitForLanding(player);
		assertTrue("the ball follows, at most 450 below the screen", ball.posY - Background.scrollOffset <= 450);
		// Kind 1: a low, fast jump.
		charge();
		hit(1);
		waitFor("velY -3", new Callable<Boolean>() {
			public Boolean call() {
				return player.velY == -3;
			}
		});
		assertEquals(player.frameOffset == 1 ? -21 : 21, player.velX);
		waitForLanding(player);
		// Kind 3: a crash, then the result screen with the height among the top scores.
		MainCanvas.topScores[0] = 0;
		MainCanvas.topScores[1] = 1000;
		MainCanvas.topScores[2] = 1001;
		hit(3);
		waitForState(12, 5000);
		assertTrue(Player2.crashed);
		assertTrue(MainCanvas.height > 0);
		assertArrayEquals(new int[] {MainCanvas.height, 1000, 1001}, MainCanvas.topScores);
	}

	@Test
	public void c_theResultEntersTheAscendingTopThree() throws Exception {
		// Each case is a height followed by the expected three, starting from 10, 20, 30. A height
		// above the lowest entry replaces it and is sorted in: 50 gives 20, 30, 50, and 25 gives
		// 20, 25, 30. A height of 5 is below every entry and changes nothing.
		int[][] cases = {{50, 20, 30, 50}, {25, 20, 25, 30}, {20, 20, 20, 30}, {15, 15, 20, 30}, {5, 10, 20, 30}};
		for (int i = 0; i < cases.length; i++) {
			MainCanvas.topScores[0] = 10;
			MainCanvas.topScores[1] = 20;
			MainCanvas.topScores[2] = 30;
			MainCanvas.height = cases[i][0];
			MIDlet1.gameView.setState((byte) 12);
			assertArrayEquals("height " + cases[i][0], new int[] {cases[i][1], cases[i][2], cases[i][3]}, MainCanvas.topScores);
		}
	}

	@Test
	public void d_confirmOnTheResultStartsANewRun() throws Exception {
		// 5 on the result starts a new run: a countdown, no crash, scroll 0 and the player back at
		// posY 100.
		press(KEY_5);
		assertEquals(3, state());
		assertTrue(getInt("countdown") > 0);
		assertFalse(Player2.crashed);
		assertEquals(0, Background.scrollOffset);
		assertEquals(100, player().posY);
	}

	@Test
	public void e_playerJumpsFromWallToWallAndClimbs() throws Exception {
		// The player starts on the right wall at posX 200, and the jump lands on the left wall at
		// 41. Height is |posY - 120| / 100, so posY -100 gives 2.
		waitForPlay();
		Player2 player = player();
		assertEquals(200, player.posX);
		assertEquals(0, MainCanvas.height);
		holdBall();
		jump();
		assertEquals(41, player.posX);
		assertEquals(1, player.frameOffset);
		assertTrue("above the start", player.posY < 0);
		assertEquals(Math.abs(player.posY - 120) / 100, MainCanvas.height);
		assertTrue(MainCanvas.height > 0);
	}

	private static int[] saved;

	@Test
	public void f_theBallReachingThePlayerEndsTheRun() throws Exception {
		// Any height of 0 or more beats these scores: -3 drops out and the height goes last. saved
		// keeps a copy for g.
		MainCanvas.topScores[0] = -3;
		MainCanvas.topScores[1] = -2;
		MainCanvas.topScores[2] = -1;
		waitForState(12, 20000);
		assertTrue(Player2.crashed);
		assertArrayEquals(new int[] {-2, -1, MainCanvas.height}, MainCanvas.topScores);
		saved = (int[]) MainCanvas.topScores.clone();
		press(SOFT_RIGHT);
		assertEquals(2, state());
	}

	@Test
	public void g_theSavedTopScoresAreReadBack() throws Exception {
		// Zeroed first, so only reading the store can bring back f's scores.
		MainCanvas.topScores[0] = 0;
		MainCanvas.topScores[1] = 0;
		MainCanvas.topScores[2] = 0;
		menuTo(0);
		press(KEY_5);
		assertEquals(10, state());
		assertArrayEquals(saved, MainCanvas.topScores);
		press(SOFT_RIGHT);
		assertEquals(2, state());
	}

	@Test
	public void h_portalPromptRequestsThePortalAndEnds() throws Exception {
		// SOFT_RIGHT declines the portal prompt. The highlight is still on entry 4, so 5 reopens
		// it. A second 5 accepts: the MIDlet ends, and the host's platform request arrives in
		// messages.
		menuTo(4);
		press(KEY_5);
		assertEquals(20, state());
		press(SOFT_RIGHT);
		assertEquals(2, state());
		press(KEY_5);
		assertEquals(20, state());
		tap(KEY_5);
		waitFor("the MIDlet to end", new Callable<Boolean>() {
			public Boolean call() {
				return MIDlet1.instance == null;
			}
		});
		waitFor("the platform request", new Callable<Boolean>() {
			public Boolean call() {
				return messages.toString().indexOf("http://portal.example") >= 0;
			}
		});
	}

	/** Waits until the player stands on the wall it jumped to. */
	private static void waitForLanding(final Player2 player) throws Exception {
		// The wall is fixed before landing, from the facing: 41 on the left, 199 on the right.
		final int wall = player.frameOffset == 1 ? 41 : 199;
		waitFor("the landing", new Callable<Boolean>() {
			public Boolean call() {
				return player.state == 3;
			}
		});
		assertEquals(wall, player.posX);
	}
}
