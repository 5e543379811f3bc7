/*
 * Paints the scrolling game backdrop and maps world positions to the screen by subtracting the
 * shared vertical scroll offset, leaving X unchanged. Sprite and Obstacle draw through toScreenX
 * and toScreenY, so changing scrollOffset moves everything positioned in the world.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Background {
  static int scrollOffset;

  static int toScreenX(final int x) {
return x;
  }

  static int toScreenY(final int y) {
return  y - scrollOffset;
  }

  final void paint(final Graphics g) {
    g.setClip(0, 0, 240, 320);
    for (int i = 0; i < 3; i++) {
      g.drawImage(Resources.gameImages[0], 0 + i * Resources.gameImages[0].getWidth(), 0, 20);
    }
    MainCanvas.drawSun(g);
    MainCanvas.drawClouds(g);

    g.setClip(0, 0, 240, 320);
    for (int i = 0; i < 3; i++) {
      // The modulo keeps the shift within one tile height, so three copies cover the screen at any
      // offset.
      g.drawImage(Resources.gameImages[1], 0, ((i - 1) * (-Resources.gameImages[1].getHeight())) - (scrollOffset % Resources.gameImages[1].getHeight()), 20);
      Resources.drawClippedRegion(g, 0, 0, Resources.gameImages[1].getWidth(), Resources.gameImages[1].getHeight(), 240 - Resources.gameImages[1].getWidth(), (((i - 1) * (-Resources.gameImages[1].getHeight())) - (scrollOffset % Resources.gameImages[1].getHeight())) - 150, Resources.gameImages[1], 2);
    }

  }

  static void resetScroll() {
    scrollOffset = 0;
  }
}
