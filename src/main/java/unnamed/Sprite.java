/*
 * Base for game objects placed by a bottom-centre anchor: getBounds treats posX as the horizontal
 * centre and posY as the bottom edge. move adds the velocity and collidesWith compares boxes. draw
 * looks parts up through the abstract getAnimation, getFrameId, getFrameParts and getPartData,
 * maps the position through Background's scroll, and hands each part to Resources.drawSprite.
 * animate steps frame, which wraps after getFrameCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {
  int  posX;
  int  posY;
  int  width;
  int  height;
  int  type;
  byte state;
  int  velX;
  int  velY;

  /**
   * Extra animate calls each frame is held for: with 1 and frameCounter starting at 0, frame
   * advances on every second call.
   */
  private byte frameTicks = 1;
  private byte frameCounter;


  /**
   * Returns {left, top, width, height}; for example posX 100, posY 50, width 20, height 10 gives
   * {90, 40, 20, 10}.
   */
  final int[] getBounds() {
final int x = posX;
final int y = posY;
    final int w = width;
    final int h = height;

final int[] array = new int[4];
array[0] = x - (w >> 1);
array[1] = y - h;
array[2] = w;
array[3] = h;
return array;
    }


  public boolean collidesWith(final Sprite sprite) {
    final int[] bb1 = getBounds();
    final int[] bb2 = sprite.getBounds();
    // The comparisons use <= and >=, so boxes whose edges only touch count as colliding.
    if (bb1[0] <= bb2[0] + bb2[2] &&
        bb1[0] + bb1[2] >= bb2[0] &&
        bb1[1] <= bb2[1] + bb2[3] &&
        bb1[1] + bb1[3] >= bb2[1]) {
      return true;
    } else {
      return false;
    }
  }

/**
 * ustawia nową wsp-rzędną na podstawie dotychczasowej wsp-rzędnej oraz przypisanej  mu prędkości - do animacji
 */
  public final void move() {
    posX += velX;
    posY += velY;
   }

  // to jest arkusz sprite'ów
  abstract Image getImage();

  abstract int getAnimation(final int n);


  int getFlipMode() {
    return 0;
  }

  abstract short getFrameId(final int n);

  abstract short[] getFrameParts(final int n);

  abstract short[] getPartData(final int n);

  final void animate() {
    if (frameCounter-- <= 0) {
      frameCounter = frameTicks;
      frame++;
    }
    // frame wraps to 0 once it exceeds getFrameCount, so frames 0 to count inclusive play; with
    // the default count of 0, frame stays at 0.
    if (frame > getFrameCount()) {
      frame = 0;
    }
  }

  public int getFrameCount() {
return 0;
  }

  /**
   * Maps the two signs to 0 (both non-negative), 1 (second negative), 2 (first negative) or 3
   * (both negative); draw passes the result as the drawSprite transform.
   */
  private static final int quadrantOf(final int n, final int n2) {
    if (n  >= 0 && n2 >= 0) {
      return 0;
    }
    if (n  >= 0 && n2 < 0) {
      return 1;
    }
    if (n  < 0 && n2 >= 0) {
      return 2;
    }
    return 3;
  }

  final void draw(final Graphics g) {
    try {
      short[] part = null;
      int drawX = 0;
      int drawY = 0;
      int quadrant = 0;
      final short[] frameParts = getFrameParts(getFrameId(getAnimation(state) + type));
      // Each part takes four shorts: two values whose signs choose the transform (the second also
      // indexes getPartData), then x and y offsets from the sprite's screen position.
      for (int i = 0; i < frameParts.length >> 2; ++i) {
        part = getPartData(frameParts[(i << 2) + 1]);
        final Image objectImage = getImage();
        // Flip modes 1 and 3 negate the x offset and subtract the part width, and modes 2 and 3 do
        // the same vertically, mirroring the part about the anchor. For example, in mode 1 with
        // posX 100, offset 5 and width 12, drawX is 83. The matching sign is negated so the
        // transform flips as well.
        switch (getFlipMode()) {
          case 0: {
            quadrant = quadrantOf(frameParts[i << 2], frameParts[(i << 2) + 1]);
            drawX = Background.toScreenX(posX) + frameParts[(i << 2) + 2];
            drawY = Background.toScreenY(posY) + frameParts[(i << 2) + 3];
            break;
          }
          case 1: {
            quadrant = quadrantOf(frameParts[i << 2], -frameParts[(i << 2) + 1]);
            drawX = Background.toScreenX(posX) - frameParts[(i << 2) + 2] - part[2];
            drawY = Background.toScreenY(posY) + frameParts[(i << 2) + 3];
            break;
          }
          case 2: {
            quadrant = quadrantOf(-frameParts[i << 2], frameParts[(i << 2) + 1]);
            drawX = Background.toScreenX(posX) + frameParts[(i << 2) + 2];
            drawY = Background.toScreenY(posY) - frameParts[(i << 2) + 3] - part[3];
            break;
          }
          case 3: {
            quadrant = quadrantOf(-frameParts[i << 2], -frameParts[(i << 2) + 1]);
            drawX = Background.toScreenX(posX) - frameParts[(i << 2) + 2] - part[2];
            drawY = Background.toScreenY(posY) - frameParts[(i << 2) + 3] - part[3];
            break;
          }
        }
        Resources.drawSprite(g, part, drawX, drawY, quadrant, objectImage);
      }
    } catch (Exception e) {
      // The report names the class without its package and hash, plus state and frame; any parts
      // not yet drawn are skipped.
      final String ms = this.toString();
      System.out.println(new StringBuffer().append("MyObject paint err: ").append(e).append("  object = ").append(ms.substring(ms.indexOf(".") + 1, ms.indexOf("@"))).append("  type = ").append(0).append("  status = ").append(state).append("  frame = ").append(this.frame).toString());
    }
  }




int frame;
int frameOffset;
}
