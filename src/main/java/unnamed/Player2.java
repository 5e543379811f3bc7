/*
 * Runs a sprite through numbered states. In state 3 it falls 3 per update until onKey starts state
 * 2 and toggles frameOffset. State 2 computes a jump from counter, either at once or, when
 * charging is set, after counter passes 16, and then enters state 1. State 1 ends when posX
 * reaches 40 or 200, which returns it to state 3. Static tables feed the inherited drawing through
 * getPartData, getFrameParts and getFrameId, and all instances share one static image.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends Sprite {
	
	/**
	 * When true, state 2 counts updates in counter before jumping; update clears it once the jump
	 * starts, and reset leaves it untouched.
	 */
	static boolean charging;
	
	static boolean crashed;
	
	private static Image sprite;
	private static short[] partRects = new short[] {
		0, 0, 50, 44, 50, 0, 23, 21, 73, 0, 28, 32, 101, 0, 29, 25, 130, 0, 37, 23, 167, 0, 23, 34, 190, 0, 31, 25, 50, 21, 22, 11, 130, 23, 30, 17, 160, 23, 7, 16, 101, 25, 14, 16, 115, 25, 13, 17, 190, 25, 22, 15, 212, 25, 9, 13, 50, 32, 22, 11, 72, 32, 23, 10, 95, 32, 6, 5, 167, 34, 18, 5, 95, 37, 5, 4, 132, 40, 12, 19, 144, 40, 31, 19, 175, 40, 41, 18, 79, 42, 15, 21, 94, 42, 38, 20, 58, 43, 21, 21, 0, 44, 42, 20, 42, 44, 16, 20, 132, 59, 28, 12, 160, 59, 59, 15, 83, 63, 48, 16, 0, 64, 16, 37, 16, 64, 17, 24, 33, 64, 16, 15, 49, 64, 34, 12, 131, 71, 28, 8, 159, 74, 25, 16, 184, 74, 37, 11, 49, 76, 34, 15, 33, 79, 16, 15, 83, 79, 45, 16, 128, 79, 29, 9, 184, 85, 17, 4, 201, 85, 13, 4, 214, 85, 6, 4, 16, 88, 16, 7, 128, 88, 28, 8, 205, 89, 9, 13, 214, 89, 7, 6, 156, 90, 49, 11, 49, 91, 33, 10, 32, 94, 8, 7, 40, 94, 9, 7, 16, 95, 15, 4, 82, 95, 20, 6, 102, 95, 12, 6, 114, 95, 12, 6, 214, 95, 7, 6, 126, 96, 19, 5, 145, 96, 8, 5, 0, 101, 64, 19, 64, 101, 71, 17, 135, 102, 71, 14, 206, 102, 14, 7, 206, 109, 14, 7, 84, 118, 7, 7, 0, 120, 10, 27, 10, 120, 9, 22, 19, 120, 20, 7, 39, 120, 45, 9, 84, 125, 7, 6, 19, 127, 20, 8, 39, 129, 36, 10, 75, 129, 8, 6, 83, 131, 8, 9, 19, 135, 19, 7, 75, 135, 7, 5, 10, 142, 13, 4, 23, 142, 7, 3, 30, 142, 7, 3
	};
	
	private static short[][] frameParts = new short[][] {
		{1, 2, -12, -41, 1, 78, -3, -20, 1, 55, -6, -13, 1, 65, -3, -7, 1, 77, -6, -17, 1, 79, -3, -20},
		{1, 2, -12, -31, 1, 58, -9, -12, 1, 44, -15, -5, 1, 56, -9, -7, 1, 70, 3, -6},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 32, -39, -7, 1, 50, -29, 24, 1, 66, 17, -2, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 67, 13, -7, 1, 41, -25, 15, 1, 12, -32, -8, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 40, -28, -6, 1, 37, -22, 12, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 34, -20, -5, 1, 28, -15, 7, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 72, -15, -5, 1, 71, -10, 5, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 24, -28, 6, 1, 26, -18, -14, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 9, -20, 5, 1, 38, -15, -10, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 27, -3, -3, 1, 20, -15, -6, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 23, -8, -6, 1, 14, 7, -2, 1, 47, -17, -2, 1, 75, -11, -18},
		{1, 2, -12, -37, 1, 74, -11, -18, 1, 52, -13, -7, 1, 53, -9, -11, 1, 19, 1, -7, 1, 16, -22, -6, 1, -16, 0, -6, -1, 16, -22, 4, -1, -16, 0, 4, 1, 75, -11, -18},
		{1, 2, -12, -31, 1, 58, -9, -12, 1, 44, -15, -5, 1, 56, -9, -7, 1, 70, 3, -6},
		{1, 2, -12, -34, 1, 18, -10, -16, 1, 42, -11, -11, 1, 43, -10, -7, 1, 78, -2, -3},
		{1, 2, -12, -37, 1, 45, -8, -18, 1, 64, 58, 185, 1, 73, -3, -11, 1, 51, -11, -11, 1, 59, 0, -5},
		{1, 35, -14, -27, 1, 15, -11, -38, 1, 54, -10, -19, 1, 64, -7, -13, 1, 48, -8, -6, 1, 57, 1, -6},
		{1, 8, -11, -38, 1, 68, -10, -19, 1, 63, -7, -12, 1, 46, -14, -27, 1, 76, -8, -5, 1, -76, 1, -5},
		{1, 30, -33, -43, 1, 49, -24, -11, 1, 69, -22, -67, 1, 13, -10, -58, 1, 33, 16, -58, 1, 39, -31, -58, 1, 11, -32, -27, 1, -11, 19, -27, 1, 10, 27, -43, 1, 36, -12, -27},
		{1, 7, -37, -55, 1, 60, -32, -74, 1, 4, 7, -55, 1, 62, -36, -30, 1, 29, -30, -16},
		{1, 25, 3, -76, 1, 61, -35, -93, 1, 3, -46, -76, 1, 21, 16, -42, 1, 6, 24, -76, 1, 1, -46, -44, 1, 5, 4, -23},
		{1, 31, 38, -92, 1, 22, -1, -110, 1, -22, -42, -110, 1, -31, -56, -92, -1, -22, -42, -18, -1, -31, -56, -55, -1, 31, 38, -55, -1, 22, -1, -18},
		{1, 74, -50, -100}
	};
	
	/**
	 * Rows are indexed by getAnimation(state) + frameOffset, so each state uses an even row, or
	 * the row after it when frameOffset is 1.
	 */
	private static byte[][] animFrames = new byte[][] {
		{1},
		{1},
		{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
		{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
		{13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
		{13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
		{1},
		{1},
		{16, 17, 18, 19, 20, 21, 22, 22, 22},
		{16, 17, 18, 19, 20, 21, 22, 22, 22}
	};
	
	/**
	 * Shared by update and computeJump: it counts waiting updates while charging and sets the jump
	 * strength; wall contact and reset put it back to 0.
	 */
	private static int counter = 0;
	
	Player2() {}
	
	final void reset() {
		counter = 0;
		crashed = false;
		velX = 0;
		velY = 0;
		width = 20;
		height = 60;
		posX = 200;
		frameOffset = 0;
		posY = 100;
		state = 3;
		frame = 0;
	}
	
	static final void loadImage() {
		if (sprite == null)
			sprite = Resources.loadImage(8, "0");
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
	 * The sign of the id is dropped and four consecutive values are copied into a new array, so
	 * ids 3 and -3 both read indices 8 to 11, giving 73, 0, 28, 32.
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
	
	/**
	 * frameOffset doubles as the mirror flag: any nonzero offset gives mode 1.
	 */
	final int getFlipMode() {
		if (frameOffset == 0) return 0;
		else return 1;
	}

	final int getAnimation(int state) {
		switch(state) {
			case 0: return 0;
			case 1: return 4;
			case 2: return 2;
			case 3: return 6;
			case 4: return 8;
			default: return -1;
		}
	}

	/**
	 * For state 2 with frameOffset 0 this reads row 2, which has 14 entries, and returns 13, the
	 * last valid frame index.
	 */
	public final int getFrameCount() {
		return animFrames[getAnimation(state) + frameOffset].length - 1;
	}
	
	/**
	 * Draws the current frame, wraps frame to 0 once it passes the last index of the current row,
	 * then moves; with a 14-entry row, frame 14 becomes 0.
	 */
	final void render(Graphics g) {
		draw(g);
		if (frame > getFrameCount())
			frame = 0;
		move();
	}
	
	final void update() {
		animate();
		switch(state) {
			case 1:
				// Reaching either limit ends the jump: velocity is cleared, the state returns to
				// 3, counter is reset and frameOffset records which side was reached.
				if (posX <= 40) {
					this.frameOffset = 1;
					velX = 0;
					velY = 0;
					this.setState((byte) 3);
					this.posX = 41;
					this.frame = 0;
					counter = 0;
				} else if (posX >= 200) {
					this.frameOffset = 0;
					velX = 0;
					velY = 0;
					this.setState((byte) 3);
					this.posX = 199;
					this.frame = 0;
					counter = 0;
				}
				// While the sprite's screen y is 90 or less, the shared background offset drops by
				// the vertical speed on every update; for example, velY -8 lowers scrollOffset by
				// 8.
				if (Background.toScreenY(posY) <= 90)
					Background.scrollOffset -= Math.abs(velY);
			break;
			case 2:
				posY += 3;
				if (!charging) {
					computeJump();
					// Both branches negate velY after computeJump; velX is negated only when
					// frameOffset is 1, so the horizontal direction follows the side toggled in
					// onKey.
					if (this.frameOffset == 1) {
						this.frameOffset = 1;
						velX = -velX;
						this.setState((byte) 1);
						this.frame = 0;
						velY = -velY;
				 	} else {
				 		this.frameOffset = 0;
				 		this.setState((byte) 1);
				 		this.frame = 0;
				 		velY = -velY;
				 	}
				} else if (++counter > 16) {
					// counter is set to 3 before computeJump, so a delayed jump always gets velY 3
					// and velX 64 / 3 = 21 before the signs change below.
					counter = 3;
					computeJump();
					charging = false;
					if (this.frameOffset == 1) {
						this.frameOffset = 1;
						velX = -velX;
						this.setState((byte) 1);
						this.frame = 0;
						velY = -velY;
				 	} else {
				 		this.frameOffset = 0;
				 		this.setState((byte) 1);
				 		this.frame = 0;
				 		velY = -velY;
				 	}
				}
			break;
			case 3: posY += 3; break;
			case 0: posY += 3; break;
			default: break;
		}
	}
	
	/**
	 * Input only matters in state 3: key code 5, together with a MainCanvas.lastKey of 53 or -5,
	 * starts state 2.
	 */
	final void onKey(int code) {
		switch (this.state) {
			case 3:
				if (code == 5 && (MainCanvas.lastKey == Canvas.KEY_NUM5 || MainCanvas.lastKey == -5)) {
					this.setState((byte) 2);
					if (this.frameOffset == 1) this.frameOffset = 0;
					else this.frameOffset = 1;
				}
			break;
			default: break;
		}
	}
	
	/**
	 * Stores the new state; only state 4 has side effects, resetting frame, setting crashed and
	 * stopping the sprite.
	 */
	final void setState(byte value) {
		state = value;
		switch (this.state) {
			case 0:
			break;
			case 1:
			break;
			case 2:
			break;
			case 3:
			break;
			case 4:
				this.frame = 0;
				crashed = true;
				velX = 0;
				velY = 0;
			break;
		}
	}
	
	/**
	 * Derives the jump speed from counter and then zeroes it. A count of 15 or more gives velY 40
	 * and velX 128 / 40 = 3. Below 15, velY equals counter and velX is 64 divided by it; for
	 * example, counter 8 gives velX 8 and counter 5 gives velX 12.
	 */
	private void computeJump() {
		if (counter >= 15) {
			velY = 40;
			velX = 128 / Math.abs(velY);
			counter = 0;
		} else {
			velY = counter;
			velX = 64 / Math.abs(velY);
			counter = 0;
		}
	}
}
