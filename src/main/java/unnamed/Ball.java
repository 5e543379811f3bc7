/*
 * Moves a sprite vertically with a two-state cycle. In state 0 each update rolls a random chance
 * to enter state 1, unless MainCanvas.frozen is set. State 1 moves with a larger upward speed for
 * one short animation row and then returns to state 0. update sets velY from MainCanvas.height,
 * while renderState draws and runs the same cycle with whatever velY already holds. Both keep posY
 * within a fixed distance of Background.scrollOffset, and all instances share one static image and
 * the static tables.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball extends Sprite {
	
	private static Image sprite;
	private static Random random = new Random();
	/**
	 * Feeds the vertical clamp: posY may sit at most 320 + 130 = 450 below Background.scrollOffset.
	 */
	private static int depthBelowScreen = 130;
	private static short[] partRects  = new short[] {
		0, 0, 45, 22, 45, 0, 56, 22, 101, 0, 71, 22, 172, 0, 2, 174, 0, 22, 50, 39, 50, 22, 25, 39, 75, 22, 36, 13, 111, 22, 21, 13, 132, 22, 22, 13, 154, 22, 19, 13, 75, 35, 58, 27, 133, 35, 32, 26, 165, 35, 4, 15, 169, 35, 4, 9, 169, 44, 2, 2, 165, 50, 3, 10, 0, 61, 47, 36, 47, 61, 27, 16, 141, 61, 32, 20, 74, 62, 15, 31, 89, 62, 52, 30, 47, 77, 27, 16, 141, 81, 32, 10, 154, 91, 15, 30, 102, 92, 52, 30, 47, 93, 55, 22, 0, 97, 29, 35, 29, 97, 18, 23, 47, 115, 55, 22, 29, 120, 18, 24, 154, 121, 15, 13, 102, 122, 52, 14, 0, 132, 29, 33, 156, 134, 12, 18, 105, 136, 25, 22, 130, 136, 26, 22, 47, 137, 58, 27, 29, 144, 15, 19, 105, 158, 43, 17, 148, 158, 24, 16, 40, 164, 33, 20, 73, 164, 9, 18, 82, 164, 12, 17, 94, 164, 10, 13, 0, 165, 20, 21, 20, 165, 20, 21, 149, 174, 25, 16, 104, 175, 45, 12
	};
	
	private static short[][] frameParts = new short[][] {
		{1, 17, -50, -157, 1, 20, -3, -152, 1, 24, -65, -151, 1, 2, -1, -121, 1, 39, 12, -138, 1, 3, -72, -121, 1, 11, -74, -99, 1, 26, -72, -72, 1, 25, -14, -50, 1, 21, -66, -50, 1, 37, -16, -99, 1, 29, -17, -72, 1, 13, -68, -123, 1, 19, -27, -20, 1, 41, 5, -20, 1, 38, -77, -54, 1, 47, -73, -35, 1, 35, -98, -108, 1, 44, -79, -73, 1, 31, -88, -86, 1, 45, 56, -54, 1, 34, 76, -48, 1, 42, 76, -30, 1, 46, 56, -33, 1, 12, 63, -80, 1, 8, 74, -93, 1, 30, 38, -31, 1, 28, 38, -54, 1, 6, 38, -93},
		{1, 3, -72, -121, 1, 11, -74, -99, 1, 26, -72, -72, 1, 25, -14, -50, 1, 21, -66, -50, 1, 37, -16, -99, 1, 29, -17, -72, 1, 19, -27, -20, 1, 41, 5, -20, 1, 38, -77, -54, 1, 47, -73, -35, 1, 35, -98, -108, 1, 44, -79, -73, 1, 31, -88, -86, 1, 45, 56, -54, 1, 34, 76, -48, 1, 42, 76, -30, 1, 46, 56, -33, 1, 12, 63, -80, 1, 8, 74, -93, 1, 30, 38, -31, 1, 28, 38, -54, 1, 6, 38, -93, 1, 5, -35, -160, 1, 33, 15, -154, 1, 1, -1, -121, 1, 27, -64, -156, 1, 16, -67, -118},
		{1, 17, -50, -157, 1, 20, -3, -152, 1, 24, -65, -151, 1, 2, -1, -121, 1, 39, 12, -138, 1, 3, -72, -121, 1, 11, -74, -99, 1, 26, -72, -72, 1, 25, -14, -50, 1, 21, -66, -50, 1, 37, -16, -99, 1, 29, -17, -72, 1, 19, -27, -20, 1, 41, 5, -20, 1, 30, 38, -31, 1, 28, 38, -54, 1, 36, -98, -93, 1, 10, -88, -71, 1, 47, -79, -31, 1, 38, -83, -50, 1, 40, -68, -34, 1, 43, -74, -51, 1, 32, 38, -93, 1, 9, 77, -116, 1, 23, 67, -103, 1, 48, 38, -66, 1, 7, 38, -79, 1, 34, 83, -66, 1, 42, 83, -48, 1, 15, 90, -59, 1, 18, 56, -38, 1, 22, 56, -54, 1, 14, -68, -117}
	};
	
	/**
	 * getAnimation maps state 0 to row 0, which has 40 entries alternating frames 2 and 3 in runs
	 * of four, and state 1 to row 1, which has four entries, before frameOffset is added.
	 */
	private static byte[][] animFrames = new byte[][] {
		{2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 3, 3, 3, 3},
		{3, 3, 3, 3}
	};
	
	final void reset() {
		width = 140;
		height = 150;
		posX = 120;
		posY = 420;
		state = 0;
	}
	
	static final void loadImage() {
		if (sprite == null)
			sprite = Resources.loadImage(3, "0");
	}
	
	static final void releaseImage() {
		sprite = null;
	}
	
	final short getFrameId(int group) {
		return animFrames[group][frame];
	}
	
	final short[] getFrameParts(int group) {
		return frameParts[group - 1];
	}
	
	/**
	 * Drops the sign of the id and copies four values into a new array; id 2 or -2 reads indices 4
	 * to 7, giving 45, 0, 56, 22.
	 */
	final short[] getPartData(int group) {
		group = Math.abs(group) - 1;
		short[] part = new short[4];
		for (int i = 0; i < part.length; ++i)
			part[i] = partRects[(group << 2) + i];
		return part;
	}
	
	final Image getImage() {
		return sprite;
	}
	
	final int getFlipMode() { return 0; }
	
	final int getAnimation(int state) {
		switch (state) {
			case 0: return 0;
			case 1: return 1;
			default: return -1;
		}
	}
	
	public final int getFrameCount() {
		return animFrames[getAnimation(state) + frameOffset].length - 1;
	}
	
	/**
	 * Draws and advances the animation without moving or changing state.
	 */
	final void render(Graphics g) {
		draw(g);
		animate();
	}
	
	/**
	 * Works like update but draws first, rolls 0 to 20 instead of 0 to 15, and never changes velY.
	 */
	final void renderState(Graphics g) {
		draw(g);
		animate();
		switch (this.state) {
			case 0:
				if (0 == randomUpTo(0, 20)) {
					this.frame = 0;
					if (!MainCanvas.frozen)
						setState((byte) 1);
				}
				move();
				// Example: with scrollOffset 100 and posY 600, 600 - 100 = 500 exceeds 450, so
				// posY becomes 550.
				if ((posY - Background.scrollOffset) > 320 + depthBelowScreen) {
					this.posY = depthBelowScreen + 320 + Background.scrollOffset;
				}
			break;
			case 1:
				move();
				if ((posY - Background.scrollOffset) > 320 + depthBelowScreen) {
					this.posY = depthBelowScreen + 320 + Background.scrollOffset;
				}
				// With frameOffset 0, row 1 has four entries, so getFrameCount is 3 and state 0
				// resumes once frame reaches 3.
				if (this.frame > getFrameCount() - 1) {
					this.frame = 0;
					setState((byte) 0);
				}
			break;
			default: break;
		}
	}
	
	final void update() {
		animate();
		switch(state) {
			case 0:
				// A roll of 0 out of 16 restarts the frame, but the state change also needs
				// MainCanvas.frozen to be false.
				if (0 == randomUpTo(0, 15)) {
					this.frame = 0;
					if (!MainCanvas.frozen)
						setState((byte) 1);
				}
				// Uses integer division: with MainCanvas.height 320, velY is -3 - 1 = -4. While
				// frozen, velY keeps its last value.
				if (!MainCanvas.frozen)
					velY = -3 - MainCanvas.height / 200;
				move();
				if ((posY - Background.scrollOffset) > 320 + depthBelowScreen) {
					this.posY = depthBelowScreen + 320 + Background.scrollOffset;
				}
			break;
			case 1:
				// State 1 always moves faster, even while frozen; height 320 gives -10 - 1 = -11.
				velY = -10 - MainCanvas.height / 200;
				move();
				if ((posY - Background.scrollOffset) > 320 + depthBelowScreen) {
					this.posY = depthBelowScreen + 320 + Background.scrollOffset;
				}
				if (this.frame > getFrameCount() - 1) {
					this.frame = 0;
					setState((byte) 0);
				}
			break;
			default: break;
		}
	}
	
	/**
	 * Both states set the same 140 by 155 box, so the first state change replaces the height of
	 * 150 given by reset.
	 */
	private void setState(byte value) {
		state = value;
		switch (this.state) {
			case 0:
				width = 140;
				height = 155;
			break;
			case 1:
				width = 140;
				height = 155;
			break;
		}
	}
	
	// Random value from 0 to max; the first argument is not used.
	private static int randomUpTo(int min, int max) { 
		return (0 + Math.abs(random.nextInt()) % (max+1));
	}
}
