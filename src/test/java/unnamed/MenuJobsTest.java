/*
 * One headless session with music on, whose tests share a single MIDlet and its static state and
 * must run in name order, each beginning on the screen where the one before it stopped. Keys go in
 * through Game.press, and the result is read back as mainState codes, found by reflection. State 2
 * is the main menu. Test h leaves a run in play, which i pauses and resumes. The static scroll
 * carries the scroll offset from h into i. Test k ends the MIDlet, so it must sort last.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import MR.MIDlet1;

/** One run of the game with music on: the menus, the in-game menu, pause and exit, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

	@BeforeClass
	public static void startWithMusic() throws Exception {
		// Answers the sound prompt with 5. Being @BeforeClass, this runs once, so every test in
		// the class works on this one MIDlet.
		start(true);
	}

	@Test
	public void a_fiveAtTheSoundPromptLoopsTheMusicAtSixty() throws Exception {
		assertEquals(1, state());
		assertEquals(60, BackgroundMusic.volume);
		assertEquals(Player.STARTED, BackgroundMusic.player.getState());
		// The one-note tune lasts half a second: it is still playing because it loops.
		Thread.sleep(1500);
		assertEquals(Player.STARTED, BackgroundMusic.player.getState());
	}

	@Test
	public void b_anyKeyOpensTheMenuWhoseEntriesOpenTheirScreens() throws Exception {
		// Any key, 8 here, leaves the title state 1 for the menu with the highlight on entry 0.
		press(KEY_8);
		assertEquals(2, state());
		assertEquals(0, getInt("menuIndex"));
		// The main menu wraps: UP from entry 0 goes to entry 5, the last of six, and DOWN from 5
		// goes back to 0.
		press(UP);
		assertEquals(5, getInt("menuIndex"));
		press(DOWN);
		assertEquals(0, getInt("menuIndex"));
		// Entry i opens state screens[i]: start menu, sound, help, about, portal prompt, exit.
		// SOFT_RIGHT brings each of them back to state 2.
		int[] screens = {10, 8, 6, 7, 20, 15};
		for (int i = 0; i < screens.length; i++) {
			menuTo(i);
			press(KEY_5);
			assertEquals(screens[i], state());
			press(SOFT_RIGHT);
			assertEquals(2, state());
		}
	}

	@Test
	public void c_startMenuStopsAtItsEndsAndShowsTopScores() throws Exception {
		menuTo(0);
		press(CENTRE);
		assertEquals(10, state());
		// The start menu does not wrap: UP at 0 stays at 0, and three DOWNs stop at entry 2.
		press(UP);
		assertEquals(0, getInt("selectedIndex"));
		for (int i = 0; i < 3; i++) {
			press(DOWN);
		}
		assertEquals(2, getInt("selectedIndex"));
		// Entry 1 opens the top scores, state 14, where 5 changes nothing and SOFT_RIGHT goes back
		// to 10. Entry 2 returns to the main menu.
		press(UP);
		press(KEY_5);
		assertEquals(14, state());
		press(KEY_5);
		assertEquals(14, state());
		press(SOFT_RIGHT);
		assertEquals(10, state());
		press(DOWN);
		press(KEY_5);
		assertEquals(2, state());
		assertNotNull(Resources.menuImages[5]);
	}

	@Test
	public void d_withNoStoreTheTopScoresStay() throws Exception {
		// With nothing saved in the store, opening the start menu keeps these planted scores, and
		// loadGame reports false.
		MainCanvas.topScores[0] = 1;
		MainCanvas.topScores[1] = 2;
		MainCanvas.topScores[2] = 3;
		menuTo(0);
		press(KEY_5);
		assertEquals(10, state());
		assertArrayEquals(new int[] {1, 2, 3}, MainCanvas.topScores);
		assertFalse(new Loader(MIDlet1.gameView).loadGame());
		press(SOFT_RIGHT);
	}

	@Test
	public void e_soundScreenStepsTheVolume() throws Exception {
		// stepVolume expects 60, the level left by the sound prompt, and leaves it at 60 again.
		menuTo(1);
		press(KEY_5);
		assertEquals(8, state());
		stepVolume();
		press(KEY_5);
		assertEquals(2, state());
	}

	@Test
	public void f_helpWrapsItsTextIntoPages() throws Exception {
		menuTo(2);
		press(KEY_5);
		assertEquals(6, state());
		turnHelpPages();
		press(SOFT_RIGHT);
		assertEquals(2, state());
		assertEquals(0, getInt("pageIndex"));
	}

	@Test
	public void g_aboutIsShownUntilBack() throws Exception {
		menuTo(3);
		press(KEY_5);
		assertEquals(7, state());
		// Neither 5 nor LEFT leaves the about screen. Only SOFT_RIGHT does.
		press(KEY_5);
		press(LEFT);
		assertEquals(7, state());
		press(SOFT_RIGHT);
		assertEquals(2, state());
	}

	/**
	 * The offset seen after the jump in h. h and i both compare against it to show that play
	 * resumed rather than restarted.
	 */
	private static int scroll;

	@Test
	public void h_inGameMenuResumesTheSameRun() throws Exception {
		// holdBall freezes the ball, so this jump lands before the ball can reach the player.
		newGame();
		holdBall();
		jump();
		// SOFT_LEFT during play opens the in-game menu, state 13. It has four entries and wraps:
		// UP from 0 gives 3.
		press(SOFT_LEFT);
		assertEquals(13, state());
		scroll = Background.scrollOffset;
		assertTrue("the jump scrolled", scroll < 0);
		press(UP);
		assertEquals(3, getInt("gameMenuIndex"));
		press(DOWN);
		assertEquals(0, getInt("gameMenuIndex"));
		// Entry 0 resumes: state 3 with no new countdown, the same scroll and the music still
		// playing.
		press(KEY_5);
		assertEquals(3, state());
		assertEquals(0, getInt("countdown"));
		assertEquals(scroll, Background.scrollOffset);
		assertEquals(Player.STARTED, BackgroundMusic.player.getState());
	}

	@Test
	public void i_pauseStopsTheMusicAndAKeyResumes() throws Exception {
		// pauseApp switches to state 4 at once and stops the music. A frame later it is still 4,
		// so the pause lasts until a key is pressed.
		MIDlet1.instance.pauseApp();
		assertEquals(4, state());
		assertTrue(BackgroundMusic.player.getState() != Player.STARTED);
		nextFrame();
		assertEquals(4, state());
		press(KEY_2);
		assertEquals(3, state());
		assertEquals(0, getInt("countdown"));
		assertEquals(scroll, Background.scrollOffset);
		assertFalse(Player2.crashed);
		assertEquals(Player.STARTED, BackgroundMusic.player.getState());
	}

	@Test
	public void j_inGameMenuOpensSoundHelpAndReturn() throws Exception {
		// The entries from 1 on open sound (18), help (19) and the leave prompt (16). From each,
		// SOFT_RIGHT returns to 13. The highlight stays on entry 3, so 5 reopens 16, where a
		// second 5 goes to the main menu.
		press(SOFT_LEFT);
		assertEquals(13, state());
		press(DOWN);
		press(KEY_5);
		assertEquals(18, state());
		stepVolume();
		press(SOFT_RIGHT);
		assertEquals(13, state());
		press(DOWN);
		press(KEY_5);
		assertEquals(19, state());
		turnHelpPages();
		press(SOFT_RIGHT);
		assertEquals(13, state());
		press(DOWN);
		press(KEY_5);
		assertEquals(16, state());
		press(SOFT_RIGHT);
		assertEquals(13, state());
		press(KEY_5);
		assertEquals(16, state());
		press(KEY_5);
		assertEquals(2, state());
	}

	@Test
	public void k_exitAsksTwiceThenEndsTheMidlet() throws Exception {
		// The first 5 only sets exitConfirmed, and KEY_2 keeps state 15. tap is used rather than
		// press because the MIDlet ends, and no frame may follow for nextFrame to wait on.
		menuTo(5);
		press(KEY_5);
		assertEquals(15, state());
		press(KEY_5);
		assertTrue(((Boolean) get(MainCanvas.class, "exitConfirmed")).booleanValue());
		press(KEY_2);
		assertEquals(15, state());
		assertNotNull(MIDlet1.instance);
		tap(SOFT_RIGHT);
		waitFor("the MIDlet to end", new Callable<Boolean>() {
			public Boolean call() {
				return MIDlet1.instance == null;
			}
		});
		assertTrue(BackgroundMusic.player.getState() != Player.STARTED);
	}

	/** From 60: left and right step by 20 within 0..100; 0 stops the music, right restarts it. */
	private static void stepVolume() throws Exception {
		// The trace runs 60, then LEFT to 40, then RIGHT to 60, 80 and 100. KEY_6 holds at the cap
		// of 100. KEY_4 steps down to 0, which stops the player. RIGHT to 20 restarts it, and two
		// more RIGHTs restore 60.
		assertEquals(60, BackgroundMusic.volume);
		press(LEFT);
		assertEquals(40, BackgroundMusic.volume);
		for (int volume = 60; volume <= 100; volume += 20) {
			press(RIGHT);
			assertEquals(volume, BackgroundMusic.volume);
		}
		press(KEY_6);
		assertEquals(100, BackgroundMusic.volume);
		for (int volume = 80; volume >= 0; volume -= 20) {
			press(KEY_4);
			assertEquals(volume, BackgroundMusic.volume);
		}
		assertTrue(BackgroundMusic.player.getState() != Player.STARTED);
		press(RIGHT);
		assertEquals(20, BackgroundMusic.volume);
		assertEquals(Player.STARTED, BackgroundMusic.player.getState());
		press(RIGHT);
		press(RIGHT);
		assertEquals(60, BackgroundMusic.volume);
	}

	/** The text breaks at '@' and at 150 pixels; the pages stop at the first and the last. */
	private static void turnHelpPages() throws Exception {
		// The first line is the text up to the first '@'. Every line fits in 150 pixels, and the
		// lines joined give the text less its '@' marks, so wrapping neither drops nor adds
		// characters.
		String[] lines = (String[]) get(MainCanvas.class, "helpLines");
		String text = (String) get(MainCanvas.class, "helpText");
		Font font = (Font) get(MainCanvas.class, "font");
		assertEquals(text.substring(0, text.indexOf('@')), lines[0]);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) <= 150);
			all.append(lines[i]);
		}
		assertEquals(text.replace("@", ""), all.toString());
		// Six lines make a page, so this is ceil(lines/6) - 1. For example, 13 lines give (13 + 5)
		// / 6 - 1 = 2.
		int maxPage = (lines.length + 5) / 6 - 1;
		assertTrue("more than one page", maxPage > 0);
		assertEquals(maxPage, getInt("maxPage"));
		// UP on page 0 stays there. maxPage + 1 DOWNs stop at the last page, and LEFT also turns
		// back one page.
		press(UP);
		assertEquals(0, getInt("pageIndex"));
		for (int i = 0; i <= maxPage; i++) {
			press(DOWN);
		}
		assertEquals(maxPage, getInt("pageIndex"));
		press(LEFT);
		assertEquals(maxPage - 1, getInt("pageIndex"));
	}
}
