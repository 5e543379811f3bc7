/*
 * A falling obstacle sprite that takes one of four images, starts at the top and moves down 5 px
 * each time it is painted, then parks at y 320 once it passes 240. updateSpawn uses
 * MainCanvas.frameCount to decide when it falls again, and collidesWith tests it against another
 * sprite. onScreen, imageIndex and randomValue are static, so every instance shares them.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Obstacle extends Sprite {
  private static Random random = new Random();
  private static boolean onScreen;
static int imageIndex;
  private static int randomValue;
  private static Image[] images;

  static {
    images = new Image[4];
  }

  /**
   * Only empty slots are loaded, so repeated calls reuse the images in /res/goods/0.png to 3.png.
   */
  static void loadImages() {
    for (int i = 0; i < images.length; i++) {
      if (images[i] == null) {
        images[i] = Resources.loadImage(5, new StringBuffer().append("").append(i).toString());
      }
    }
  }

  final void respawn() {
    imageIndex = randomBetween( 0,  3);
    posX = randomBetween( 80,  140);
    posY = 0;
    width = 20;
    height = 10;
    velY = 5;
  }

  final void paint(final Graphics g) {
    move();
    // On frame zero the obstacle is parked below the visible area, so nothing shows before the
    // first respawn.
    if (MainCanvas.frameCount == 0) {
      posY = 320;
    }
    if (posY > 240) {
      posY = 320;
    }
    g.drawImage(images[imageIndex], posX, posY, 20);
  }

  final void updateSpawn() {
    if ((posY > 0) && (posY < 240)){
      onScreen = true;
    } else {
      onScreen = false;
    }
    // Draws 99 random values from 10 to 100 and respawns if frameCount equals value times i for
    // any of them while the obstacle is off screen. For example, frameCount 60 matches value 60 at
    // i 1 or value 30 at i 2.
    for (int i = 1; i < 100; i++){
      randomValue = randomBetween( 10, 100);
      if (MainCanvas.frameCount == (randomValue*i) && !onScreen) {
        respawn();
      }
    }
  }

  public final boolean collidesWith(final Sprite sprite) {
    final int[] bb1 = getBounds();
    // prostokąt drugiego obiektu liczony we współrzędnych ekranu
    final int screenX = Background.toScreenX(sprite.posX);
    // Only the other sprite goes through Background's scroll mapping, so its box is in screen
    // pixels, while this obstacle's own position is used as painted, without scrolling.
    final int screenY = Background.toScreenY(sprite.posY);
    final int[] bb2 = new int[4];
    bb2[0] = screenX - (sprite.width >> 1);
    bb2[1] = screenY - sprite.height;
    bb2[2] = sprite.width;
    bb2[3] = sprite.height;
    if (bb1[0] <= bb2[0] + bb2[2] &&
        bb1[0] + bb1[2] >= bb2[0] &&
        bb1[1] <= bb2[1] + bb2[3] &&
        bb1[1] + bb1[3] >= bb2[1]) {
      return true;
    } else {
      return false;
    }
  }

  private static int randomBetween(final int min, final int max) {
    // Math.abs makes the remainder non-negative, giving a value from min to max inclusive; for 80
    // and 140 the value is taken mod 61.
    return min + Math.abs(random.nextInt()) % (max - min + 1);
  }

/**
 * Obstacle draws itself in paint, so Sprite's frame-table hooks return empty values here.
 */
final short getFrameId(final int i) {
return 0;
}

final short[] getFrameParts(final int i) {
return null;
}

final short[] getPartData(final int i) {
return null;
}

final Image getImage() {
return null;
}

final int getAnimation(final int i) {
return 0;
}
}
