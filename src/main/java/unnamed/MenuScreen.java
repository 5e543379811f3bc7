/*
 * Runs the startup sequence: a logo splash, a sound on or off prompt, then a scripted logo
 * animation, after which control passes to the game view and the menu's images and player are
 * released. All state is static and is driven from outside. update counts down the splash and
 * steps the animation, setMusicState takes the prompt answer, and paint draws whichever phase
 * starting, soundPrompt and animating select. The animation ends only after its last row has
 * played, and the answer decides whether BackgroundMusic loops at volume 60 or is set to 0.
 */
package unnamed;

import MR.MIDlet1;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MenuScreen {
    /**
     * Set by setMusicState: state 5 makes it true and state 6 makes it false.
     */
    private static boolean musicOn = false;
    private static boolean animating = false;
    /**
     * True during the splash; update clears it after twenty calls, and setMusicState ignores all
     * input until then.
     */
    private static boolean starting = true;
    /**
     * True until setMusicState receives 5 or 6; while it is set, paint shows the sound question.
     */
    private static boolean soundPrompt = true;
    private static Image logoImage;
    private static Image soundAskImage;
    /**
     * Set together with animating when the prompt is answered; update does not leave the animation
     * without it.
     */
    private static boolean ready;
    /**
     * 0 when sound was accepted and 1 when declined; at the end update turns this into
     * BackgroundMusic volume 60 or 0.
     */
    private static int mode;
    private static long lastFrameTime;
    /**
     * Minimum gap in milliseconds between animation steps, and the hold time stored in most rows
     * of frames.
     */
    private static int frameDelay;
    private static int startCounter;
    private static Image logo51Image;
    private static Image logo52Image;
    private static Player musicPlayer;
    private static Image background;
    private static Image[] logoImages;
    /**
     * Current row of frames; setMusicState resets it to 0 so the animation always starts from the
     * first row.
     */
    private static int frameIndex;
    /**
     * Horizontal centres of the three logo slots that paint uses.
     */
    private static int[] xPositions;
    private static int[] frameValues;
    private static int[] yValues;
    private static int[][] frames;

    static {
        mode = 0;
        lastFrameTime = 0L;
        frameDelay = 40;
        logo51Image = null;
        logo52Image = null;
        background = null;
        frameIndex = 0;
        xPositions = new int[]{67, 120, 172};
        frameValues = new int[]{16, 14, 5, 1, -3, -2, 2};
        // yValues are offsets for image 5, and paint also reads each value as a selector for which
        // picture to draw, so the four entries must stay distinct.
        yValues = new int[]{18, 15, -2, 0};

        // każda klatka: (obraz, przesunięcie y) dla trzech pozycji, potem opóźnienie w ms
        frames = new int[][]{{2, frameValues[6], 0, frameValues[6], 1, frameValues[6], frameDelay},
                {2, frameValues[2], 0, frameValues[2], 1, frameValues[2], 800},
                {2, frameValues[1], 0, frameValues[1], 1, frameValues[1], frameDelay},
                {2, frameValues[0], 0, frameValues[0], 1, frameValues[0], frameDelay, 2},
                {-1, yValues[0], -1, yValues[0], -1, yValues[0], frameDelay},
                {-1, yValues[0], 5, yValues[0], -1, yValues[0], frameDelay},
                {-1, yValues[0], 5, yValues[1], -1, yValues[0], frameDelay},
                {-1, yValues[0], 5, yValues[2], -1, yValues[0], frameDelay},
                {-1, yValues[0], 5, yValues[3], -1, yValues[0], frameDelay},
                {-1, yValues[0], 5, yValues[0], -1, yValues[0], frameDelay},
                {-1, yValues[0], 5, yValues[1], 5, yValues[0], frameDelay, 1},
                {-1, yValues[0], 5, yValues[2], 5, yValues[1], frameDelay},
                {5, yValues[0], 5, yValues[3], 5, yValues[2], frameDelay},
                {5, yValues[1], 5, yValues[0], 5, yValues[3], frameDelay},
                {5, yValues[2], 5, yValues[1], 5, yValues[0], frameDelay},
                {5, yValues[3], 5, yValues[2], 5, yValues[1], frameDelay},
                {5, yValues[0], 5, yValues[3], 5, yValues[2], frameDelay},
                {5, yValues[1], 5, yValues[0], 5, yValues[3], frameDelay},
                {5, yValues[2], 2, frameValues[0], 5, yValues[0], frameDelay},
                {5, yValues[3], 2, frameValues[1], 5, yValues[1], frameDelay},
                {5, yValues[0], 2, frameValues[2], 5, yValues[2], frameDelay},
                {5, yValues[1], 2, frameValues[3], 5, yValues[3], frameDelay},
                {5, yValues[2], 2, frameValues[4], 5, yValues[0], frameDelay},
                {5, yValues[3], 2, frameValues[5], 5, yValues[1], frameDelay},
                {3, frameValues[0], 2, frameValues[6], 5, yValues[2], frameDelay},
                {3, frameValues[1], 2, frameValues[6], 5, yValues[3], frameDelay},
                {3, frameValues[2], 2, frameValues[6], 5, yValues[0], frameDelay},
                {3, frameValues[3], 2, frameValues[6], 5, yValues[1], frameDelay},
                {3, frameValues[4], 2, frameValues[6], 5, yValues[2], frameDelay},
                {3, frameValues[5], 2, frameValues[6], 5, yValues[3], frameDelay},
                {4, frameValues[0], 2, frameValues[6], 3, frameValues[6], frameDelay},
                {4, frameValues[1], 2, frameValues[6], 3, frameValues[6], frameDelay},
                {4, frameValues[2], 2, frameValues[6], 3, frameValues[6], frameDelay},
                {4, frameValues[6], 2, frameValues[6], 3, frameValues[6], 1000}};
    }

    public MenuScreen() {
        loadImages();
        try {
            DataInputStream dis = new DataInputStream(
                    "".getClass().getResourceAsStream("/res/logo/sound1.mid"));
            // Realizing and prefetching here lets setMusicState start playback at once; the input
            // stream is closed once the player has prefetched.
            musicPlayer = Manager.createPlayer(dis, "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            dis.close();

            System.gc();
        } catch (Exception e) {
            System.out.println("load Nova music ex = " + e);
            // On any failure the player is discarded, and a null player makes setMusicState record
            // the answer without playing.
            if (musicPlayer != null) {
                musicPlayer.close();
                musicPlayer = null;
            }
        }
    }


    public static void setMusicState(int state) {

        if (starting) {
            return;
        }
        // Only the first answer counts: both branches clear soundPrompt, so later calls do
        // nothing, and values other than 5 or 6 are ignored.
        if (soundPrompt) {
            if (state == 5) {
                mode = 0;
                ready = true;
                musicOn = true;
                animating = true;
                soundPrompt = false;
                frameIndex = 0;
                try {
                    if (musicOn) {
                        // A player that failed to load leaves the answer recorded but starts no
                        // music.
                        if (musicPlayer == null) {
                            return;
                        }
                        musicPlayer.start();
                    } else {
                        musicPlayer.close();
                        musicPlayer = null;
                    }
                } catch (Exception e) {
                    System.out.println("play Nova music ex = " + e);
                }
            } else if (state == 6) {
                ready = true;
                musicOn = false;
                animating = true;
                soundPrompt = false;
                frameIndex = 0;
                mode = 1;
            }
        }
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // The splash and the prompt share a black screen with the game logo and logoImages[2]; the
        // prompt adds soundAskImage, drawn with BOTTOM|LEFT (36) against the bottom edge at y 320.
        if (starting) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2, 25, 20);

            g.drawImage(logoImages[2], (240 - logoImages[2].getWidth()) / 2, 125, 20);
            return;
        }
        if (soundPrompt) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2, 25, 20);
            g.drawImage(logoImages[2], (240 - logoImages[2].getWidth()) / 2, 125, 20);
            g.drawImage(soundAskImage, 0, 320, 36);
            return;
        }
        if (animating) {
            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(16777215);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(background, 0, 0, 0);

            for (int i = 0; i < 3; ++i) {
                // For slot i the row holds the image index at 2i and a vertical offset at 2i+1,
                // and -1 leaves the slot empty. Images 3 and 4 are drawn at the first and third
                // slot x, whichever slot names them.
                if (frames[frameIndex][i << 1] != -1) {
                    int x = xPositions[i];
                    if (frames[frameIndex][i << 1] == 3) {
                        x = xPositions[0];
                    } else if (frames[frameIndex][i << 1] == 4) {
                        x = xPositions[2];
                    }
                    // Image 5 picks its picture from the offset: yValues[0] draws logo51 at y 129,
                    // yValues[1] draws logoImages[5] centred at y 156, yValues[2] draws logo52 at
                    // y 128, and yValues[3] draws nothing. This gives a four-step cycle, and
                    // offset moves the second and third slots 1 px left.
                    if (frames[frameIndex][i << 1] == 5) {
                        int[] offset = {0, -1, -1};
                        if (frames[frameIndex][(i << 1) + 1] == yValues[0]) {
                            g.drawImage(logo51Image, x + offset[i], 129, 17);
                            continue;
                        }
                        if (frames[frameIndex][(i << 1) + 1] == yValues[1]) {
                            g.drawImage(logoImages[frames[frameIndex][i << 1]], x, 156, 3);
                            continue;
                        }
                        if (frames[frameIndex][(i << 1) + 1] == yValues[2]) {
                            g.drawImage(logo52Image, x + offset[i], 128, 17);
                        }
                        continue;
                    }
                    Image image = logoImages[frames[frameIndex][i << 1]];
                    // Other images are centred (HCENTER|VCENTER, 3) at y 156 plus the row's
                    // offset; for example frameValues[0] of 16 puts the centre at 172, and
                    // frameValues[4] of -3 puts it at 153.
                    int y = frames[frameIndex][(i << 1) + 1] + 100 + 56;
                    g.drawImage(image, x, y, 3);
                }
            }
            return;
        }
        // After the animation the screen is only cleared to black, so paint never touches the
        // images that releaseImages drops.
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    static void update() {
        try {
            // startCounter only grows while starting is true, so the splash lasts exactly twenty
            // update calls.
            if (starting && ++startCounter >= 20) {
                starting = false;
            }
            if (!animating) {
                return;
            }
            // The row's seventh value is slept before advancing, so the rows holding 800 and 1000
            // ms keep their picture longer. A second sleep then makes up any shortfall against
            // frameDelay since the previous step.
            Thread.sleep(frames[frameIndex][6]);
            ++frameIndex;

            long currentTime;
            if (lastFrameTime != 0L && (currentTime = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
                Thread.sleep(frameDelay - currentTime);
            }
            lastFrameTime = System.currentTimeMillis();

            // The animation keeps running until frameIndex passes the last row; for 34 rows that
            // happens when it reaches 34.
            if (frameIndex < frames.length) {
                return;
            }
            if (!ready) {
                return;
            }
            animating = false;
            // The switch to game state 1 comes before the images are released, and looping music
            // starts only when the player chose sound.
            MIDlet1.gameView.setState((byte) 1);
            if (mode == 0) {
                BackgroundMusic.volume = 60;
                BackgroundMusic.playLooping();
            } else {
                BackgroundMusic.volume = 0;
            }

            releaseImages();
        } catch (Exception e) {
        }
    }

    /**
     * Resources.loadImage returns null on I/O errors rather than throwing, so a missing file
     * leaves a null field instead of reaching this catch; files are read from /res/logo/.
     */
    private static void loadImages() {
        try {
            logoImage = Resources.loadImage(0, "logo/gameLogo");
            soundAskImage = Resources.loadImage(0, "logo/soundAsk");
            background = Resources.loadImage(0, "logo/bg");
            logoImages = new Image[6];
            for (int i = 0; i < 6; ++i) {
                logoImages[i] = Resources.loadImage(0, new StringBuffer().append("logo/logo").append(i).toString());
            }
            logo51Image = Resources.loadImage(0, "logo/logo51");
            logo52Image = Resources.loadImage(0, "logo/logo52");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    /**
     * Runs once, when the animation ends: it drops every menu image and closes the player so the
     * memory can be reclaimed before the game starts.
     */
    private static void releaseImages() {
        logoImage = null;
        soundAskImage = null;
        background = null;
        logoImages = null;
        logo51Image = null;
        logo52Image = null;
        if (musicPlayer != null) {
            musicPlayer.close();
        }
        musicPlayer = null;
        System.gc();
    }
}
