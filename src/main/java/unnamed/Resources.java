/*
 * Holds the shared image arrays and loads PNGs from /res/<folder>/<name>.png, with the folder
 * chosen by index. The ten game images load on a separate thread, which sets imagesLoaded at the
 * end. Also provides '@'-marked text wrapping, clipped and tiled drawing helpers, and menu index
 * stepping. drawClippedRegion, drawClippedImage and drawTiled reset the clip to the full 240x320
 * screen afterwards.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Resources implements Runnable {
  static Image[] cloudImages = new Image[2];

  static Image[] titleImages = new Image[4];
  static Image[] menuImages = new Image[6];
  static Image[] optionImages = new Image[3];
  static Image[] gameImages = new Image[10];   // to bedzie tlo poziomu
  static Image[] backImages = new Image[1];
  static Image[] scoreImages = new Image[1];
  static Image[] topScoreImages = new Image[2];
  static Image[] sceneImages = new Image[1];
  static Image[] gameMenuImages = new Image[2];

  static Image sunImage;
  static Image menuImage;
  static Image soundImage;
  static Image rightSoftKey;
  static Image leftSoftKey;

  /**
   * Set only when run finishes, after all ten game slots were attempted; an image that failed to
   * load stays null.
   */
  static boolean imagesLoaded;

  public Resources(final MainCanvas canvas) {
  }

  /**
   * run executes on its own thread, so gameImages can still hold nulls until imagesLoaded becomes
   * true.
   */
  public final void startLoading() {
    new Thread(this).start();
  }

  public final void run() {
    for (int i = 0; i < gameImages.length; i++) {
      if (gameImages[i] == null) {
      gameImages[i] = loadImage(6, new StringBuffer().append("").append(i).toString());
      }
    }
    imagesLoaded = true;
    System.gc();
  }

  static Image loadImage(final int i, final String str) {
    String name = null;
    try {
      final String[] folders = new String[]{
        "",
        "anykey/",
        "mainmenu/",
        "enemy/",
        "secondmenu/",
        "goods/",
        "game/",
        "loading/",
        "role/",
        "level/",
        "fail/",
        "gamemenu/",
        "result/",
        "backCartoon/"};
      // For example, loadImage(5, "2") builds /res/goods/2.png. An index outside the table throws
      // ArrayIndexOutOfBoundsException, which this catch does not handle.
      name = folders[i];
      name = new StringBuffer().append("/res/").append(name).append(str).append(".png").toString();
      return Image.createImage(name);
    } catch (IOException e) {
      System.out.println(new StringBuffer().append("createImage er name = ").append(name).append(" ex = ").append(e).toString());
      return null;
    }
  }

  /**
   * Splits text into lines that fit width, breaking early at '@' and dropping the marker. For
   * example, "ab@cd" gives measureLine 3 for "ab@", so the line is "ab"; "cd" then fits, and the
   * result is {"ab", "cd"}. Empty or fitting text comes back as a single line.
   */
  static String[] wrapText(String remaining, final Font font, final int width, final char sep) {
    final Vector vector = new Vector();
    while (true) {
      int measure;
      if ((measure = measureLine(remaining, font, width, '@', false)) == 0) {
        vector.addElement(remaining);
        final String[] strArray = new String[vector.size()];
        vector.copyInto(strArray);
        vector.removeAllElements();
        return strArray;
      }
      String str;
      if (remaining.charAt(measure - 1) == '@') {
        str = remaining.substring(0, measure - 1);
      } else {
        str = remaining.substring(0, measure);
      }
      vector.addElement(str);
      remaining = remaining.substring(measure, remaining.length());
    }
  }

  /**
   * Returns how many characters the next line takes, or 0 when the whole text fits with no marker.
   * At a marker at index i it returns i+1, so the marker is included. At a width overflow at index
   * i it returns i, but at least 1, so wrapText always moves forward even when one character is
   * wider than width.
   */
  private static int measureLine(final String text, final Font font, final int width, final char sep, final boolean option) {
    int lastIndex = 0;
    int w = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == sep) {
        if (i == 0) {
          return lastIndex + 1;
        }
        return lastIndex + 2;
      }
      if ((w += font.charWidth(text.charAt(i))) > width) {
        return lastIndex + 1;
      }
      lastIndex = i;
    }
    return 0;
  }

  /**
   * Draws the width by height region at the image's top-left corner, mirrored horizontally
   * (drawRegion transform 2), with its top-left at dstX, dstY.
   */
  static void drawClippedRegion(final Graphics g, final int x, final int y, final int width, final int height, final int dstX, final int dstY, final Image image, final int transform) {
    g.setClip(dstX, dstY, width, height);
    g.clipRect(dstX, dstY, width, height);
    g.drawRegion(image, 0, 0, width, height, 2, dstX, dstY, 20);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * src is {x, y, w, h} in the sheet. Transform 0 draws through the clip, 1 mirrors
   * (TRANS_MIRROR), 2 flips vertically (TRANS_MIRROR_ROT180), and 3 rotates 180; other values draw
   * nothing. The clip is left set for the caller.
   */
  static void drawSprite(final Graphics g, final short[] src, final int x, final int y, final int transform, final Image image) {
    final short srcX = src[0];
    final short srcY = src[1];
    final short srcW = src[2];
    final short srcH = src[3];
    g.setClip(x, y, srcW, srcH);
    switch (transform) {
      case 0: {
        g.drawImage(image, x - srcX, y - srcY, 20);
        break;
      }
      case 1: {
        g.clipRect(x, y, srcW, srcH);
        g.drawRegion(image, srcX, srcY, srcW, srcH, 2, x, y, 20);
        break;
      }
      case 2: {
        g.clipRect(x, y, srcW, srcH);
        g.drawRegion(image, srcX, srcY, srcW, srcH, 1, x, y, 20);
        break;
      }
      case 3: {
        g.clipRect(x, y, srcW, srcH);
        g.drawRegion(image, srcX, srcY, srcW, srcH, 3, x, y, 20);
        break;
      }
    }
  }

  /**
   * Shifts the whole image so that its point x, y lands on dstX, dstY, and the clip keeps only a
   * width by height window.
   */
  static void drawClippedImage(final Graphics g, final int x, final int y, final int width, final int height, final int dstX, final int dstY, final Image image) {
    g.setClip(dstX, dstY, width, height);
    g.drawImage(image, dstX - x, dstY - y, 20);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * The sheet holds n = imageWidth / tileW tiles per row, and the tile index picks column index %
   * n and row index / n. For example, a 100 px sheet with 20 px tiles gives n 5, and index 7 draws
   * column 2, row 1.
   */
  static void drawTiled(final Graphics g, final int tileX, final int tileY, final int tileW, final int tileH, final int frameIndex, final Image tileImg) {
    final int n = tileImg.getWidth() / tileW;
    g.setClip(tileX, tileY, tileW, tileH);
    g.drawImage(tileImg, tileX - (frameIndex % n) * tileW, tileY - (frameIndex / n) * tileH, 20);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * Steps up but stops at 2 whatever count is, so 0 gives 1 and 2 stays 2; prevIndex likewise
   * stops at 0.
   */
  static int nextIndex(final int count, final int index) {
return (index != 2) ? (index + 1) : 2;
  }

  static int prevIndex(final int count, final int index) {
return (index != 0) ? (index - 1) : 0;
  }




  /**
   * Steps from max back to 0, and prevWrapIndex steps from 0 to max, so a menu cycles through 0 to
   * max inclusive.
   */
  static int nextWrapIndex(final int count, final int max, final int index) {
return (index != max) ? (index + 1) : 0;
  }

  static int prevWrapIndex(final int count, final int max, final int index) {
return (index != 0) ? (index - 1) : max;
  }
}
