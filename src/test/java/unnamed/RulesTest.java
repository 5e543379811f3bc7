package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules that play rests on, run on the game's own sprites without the host. */
public class RulesTest {

	@Before
	public void setUp() {
		Background.scrollOffset = 0;
		MainCanvas.height = 0;
		MainCanvas.frozen = false;
		MainCanvas.lastKey = Game.KEY_5;
	}

	/** A player on the right wall that has started charging with 5 held. */
	private static Player2 charging() {
		Player2 player = new Player2();
		player.reset();
		Player2.charging = true;
		player.onKey(5);
		assertEquals(2, player.state);
		return player;
	}

	/** Updates the charging player count times with 5 held, then once released. */
	private static Player2 jumpAfter(int count) {
		Player2 player = charging();
		for (int i = 0; i < count; i++) {
			player.update();
		}
		Player2.charging = false;
		player.update();
		return player;
	}

	@Test
	public void jumpStrengthFollowsTheHold() {
		// From the right wall the jump goes left: velX and velY both negative.
		Player2 player = jumpAfter(8);
		assertEquals(1, player.state);
		assertEquals(-8, player.velY);
		assertEquals(-8, player.velX);
		player = jumpAfter(5);
		assertEquals(-5, player.velY);
		assertEquals(-64 / 5, player.velX);
		for (int count = 15; count <= 16; count++) {
			player = jumpAfter(count);
			assertEquals(-40, player.velY);
			assertEquals(-3, player.velX);
		}
		// Held past 16 updates the player jumps at once, weakly, while 5 is still held.
		player = charging();
		for (int i = 0; i < 17; i++) {
			player.update();
		}
		assertEquals(1, player.state);
		assertFalse(Player2.charging);
		assertEquals(-3, player.velY);
		assertEquals(-21, player.velX);
	}

	@Test
	public void onlyFiveOrTheCentreKeyStartsAChargeFromTheWall() {
		Player2 player = new Player2();
		player.reset();
		MainCanvas.lastKey = Game.SOFT_LEFT;
		player.onKey(5);
		assertEquals(3, player.state);
		MainCanvas.lastKey = Game.CENTRE;
		player.onKey(5);
		assertEquals(2, player.state);
		assertEquals("charging faces the other wall", 1, player.frameOffset);
		player.state = 1;
		player.onKey(5);
		assertEquals("no charge in the air", 1, player.state);
	}

	@Test
	public void landingAtTheWallsStopsAndFacesTheWall() {
		Player2 player = jumpAfter(8);
		player.posX = 40;
		player.update();
		assertEquals(3, player.state);
		assertEquals(41, player.posX);
		assertEquals(1, player.frameOffset);
		assertEquals(0, player.velX);
		assertEquals(0, player.velY);
		player.state = 1;
		player.velX = 8;
		player.posX = 200;
		player.update();
		assertEquals(3, player.state);
		assertEquals(199, player.posX);
		assertEquals(0, player.frameOffset);
		assertEquals(0, player.velX);
		// Between the walls the jump goes on, and sliding falls 3 a frame.
		player.state = 1;
		player.velX = 8;
		player.posX = 120;
		player.update();
		assertEquals(1, player.state);
		player.state = 3;
		int y = player.posY;
		player.update();
		assertEquals(y + 3, player.posY);
	}

	@Test
	public void jumpingHighScrollsTheScreen() {
		Player2 player = jumpAfter(8);
		player.posX = 120;
		player.posY = 91;
		player.update();
		assertEquals(0, Background.scrollOffset);
		player.posY = 90;
		player.update();
		assertEquals(-8, Background.scrollOffset);
	}

	@Test
	public void ballClimbsFasterWithHeightAndStaysNearTheScreen() {
		Ball ball = new Ball();
		ball.reset();
		MainCanvas.height = 400;
		ball.update();
		assertEquals(-5, ball.velY);
		assertEquals(415, ball.posY);
		// A burst climbs at -10 - height/200.
		ball.state = 1;
		ball.frame = 0;
		ball.update();
		assertEquals(-12, ball.velY);
		// Never more than 450 below the top of the screen.
		ball.state = 0;
		Background.scrollOffset = -1000;
		ball.posY = 0;
		ball.update();
		assertEquals(-550, ball.posY);
		// While frozen the ball keeps the speed it was given; the clamp step may have rolled a burst.
		ball.state = 0;
		MainCanvas.frozen = true;
		ball.velY = 0;
		ball.posY = -700;
		ball.update();
		assertEquals(0, ball.velY);
		assertEquals(-700, ball.posY);
	}

	@Test
	public void spritesCollideWhenTheirEdgesTouch() {
		Player2 a = new Player2();
		Player2 b = new Player2();
		a.width = b.width = 20;
		a.height = b.height = 10;
		a.posX = 100;
		a.posY = 100;
		b.posY = 100;
		b.posX = 120;
		assertTrue(a.collidesWith(b));
		b.posX = 121;
		assertFalse(a.collidesWith(b));
		b.posX = 100;
		b.posY = 110;
		assertTrue(a.collidesWith(b));
		b.posY = 111;
		assertFalse(a.collidesWith(b));
	}

	@Test
	public void obstaclesOnTheScreenMeetThePlayerWhereItIsDrawn() {
		Obstacle obstacle = new Obstacle();
		obstacle.respawn();
		obstacle.posX = 120;
		obstacle.posY = 100;
		Player2 player = new Player2();
		player.reset();
		player.posX = 130;
		player.posY = -200;
		assertFalse(obstacle.collidesWith(player));
		Background.scrollOffset = -300;
		assertTrue(obstacle.collidesWith(player));
	}

	@Test
	public void obstaclesRespawnOnlyOffTheScreenOnTheirSchedule() {
		Obstacle obstacle = new Obstacle();
		obstacle.respawn();
		// 100 is a multiple of 10, 20, 25, 50 and 100: some draw soon matches.
		MainCanvas.frameCount = 100;
		obstacle.posY = 120;
		for (int i = 0; i < 1000; i++) {
			obstacle.updateSpawn();
		}
		assertEquals("not while on the screen", 120, obstacle.posY);
		obstacle.posY = 320;
		for (int i = 0; i < 1000 && obstacle.posY == 320; i++) {
			obstacle.updateSpawn();
		}
		assertEquals(0, obstacle.posY);
		assertEquals(5, obstacle.velY);
		assertTrue(obstacle.posX >= 80 && obstacle.posX <= 140);
		assertTrue(Obstacle.imageIndex >= 0 && Obstacle.imageIndex <= 3);
		// 7 is no multiple of any draw from 10 to 100.
		MainCanvas.frameCount = 7;
		obstacle.posY = 320;
		for (int i = 0; i < 1000; i++) {
			obstacle.updateSpawn();
		}
		assertEquals(320, obstacle.posY);
	}
}
