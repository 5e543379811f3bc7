/*
 * Runs the whole game as one canvas-driven state machine. A byte mainState selects which screen
 * paint() draws, how run() interprets keys and what per-frame logic update() performs. The
 * constructor prepares a MIDI player in BackgroundMusic and starts a thread. That thread's run()
 * loop latches key input, dispatches it by state, calls update(), repaints synchronously and then
 * waits, so each frame takes at least 50 ms. setState() is the usual transition: it stores the new
 * state, loads the images that screen needs and nulls Resources arrays it does not need. A few
 * paths assign mainState directly to skip that work. Key callbacks reach the loop only through the
 * shared keyStates array.
 */
package unnamed;

import MR.MIDlet1;

import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Implements Runnable so the constructor can start run() on its own thread, while paint() and the
 * key callbacks arrive from the display system; the two sides share state only through the static
 * fields below.
 */
public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Raw code of the most recent key press; run() checks it during play to tell which physical
     * key produced action 5, since several key codes map to that action.
     */
    static int lastKey;
    /**
     * True until the first key press in play; while set, play shows gameImages[2] and update()
     * skips all game logic, and since nothing here sets it back, the overlay appears only for the
     * first game of a run.
     */
    private static boolean showIntro = true;
    // [0] held action, [1] action pressed this frame, [2] pending pressed action, [3] current held action
    private static int[] keyStates = new int[4];
    /**
     * Screen selector read by paint(), update() and run(); -1 ends the loop. Values without a
     * paint case, such as 9 or 11, draw nothing.
     */
    private static byte mainState;
    /**
     * Single game objects reused for every game; they are reset rather than recreated when a game
     * starts.
     */
    private static Player2 player = new Player2();
    private static Obstacle obstacle = new Obstacle();
    private static Ball ball = new Ball();
    private static Background background = new Background();
    private MenuScreen menu = new MenuScreen();
    /**
     * Supplies saveGame() and loadGame(), called from the result screen, the main menu and the
     * option screen.
     */
    private Loader loader = new Loader(this);
    /**
     * Set on the Graphics at the start of every paint; its height drives help and about line
     * spacing and the positions of the bottom text labels.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Split into display lines by Resources.wrapText() at textWidth pixels, with '@' passed as the
     * separator character.
     */
    private static String helpText = "操作说明：@左软键：确定/弹出菜单；右软键：返回/关闭菜单；方向键和数字2468键：控制方向移动；数字5键/中心键：确定。游戏中按住5键，玩家脚下的光球会变大，当光球越大时放开5键，玩家向上飞行的速度就会越快，每上200层，敌人追赶的速度就会增加。";
    /**
     * Help lines shown per page; together with maxPage it defines paging in states 6 and 19.
     */
    private static byte linesPerPage = 6;
    /**
     * Index of the last help page, recomputed whenever state 6 or 19 is entered.
     */
    private static int maxPage;
    /**
     * Current help page, kept within 0..maxPage by run() and reset to 0 when help is left with the
     * back action.
     */
    private static int pageIndex;
    /**
     * Wrap width for help text; drawHelp() starts each line at (240 - 150) / 2 + 3 = 48 so the
     * block sits roughly centered.
     */
    private static short textWidth = 150;
    private static String[] helpLines;
    /**
     * Drawn centered on the about screen (state 7), one font height plus 1 pixel apart.
     */
    private static String[] aboutLines = {" 运行商：", "示例科技有限公司", "客户电话：00000000", "邮箱地址：",
            "support@company.example", "开发商：示例工作室"};
    /**
     * Its startLoading() is called on entering state 5, where the loading bar waits on
     * Resources.imagesLoaded.
     */
    private Resources resources = new Resources(this);
    /**
     * Second stage of the exit dialog: false shows the yes/no question, true shows the closing
     * message where confirm or back ends the app; only the back action on the first stage resets
     * it.
     */
    private static boolean exitConfirmed;
    /**
     * Scroll offsets for title and in-game clouds, advanced in update() and wrapped back to 0.
     */
    private static int cloudOffsetY;
    private static int cloudOffsetX;
    private static int sunFrame;
    /**
     * Highlighted main-menu row, 0..5; paint() moves it, not run().
     */
    private static int menuIndex;
    /**
     * Set by run() on a direction key in the main menu and cleared by paint() after it moves
     * menuIndex, so each press moves the highlight exactly one row.
     */
    private static boolean leftPressed;
    private static boolean rightPressed;
    /**
     * Vertical distance in pixels between rows on every list screen.
     */
    private static int rowSpacing;
    /**
     * Width in pixels of the loading bar in state 5, from 0 up to 240, grown 5 pixels per paint.
     */
    private static int wipeWidth;
    /**
     * Highlighted row of the three-row option screen (state 10).
     */
    private static int selectedIndex;
    /**
     * Frames left before play begins; resetGame() sets it to 74 and paint() chooses a countdown
     * image from it.
     */
    private static int countdown;
    /**
     * True while the game is in its countdown or its in-game menu; run() ignores play keys while
     * it is set.
     */
    private static boolean paused;
    /**
     * Time accumulated while the in-game menu is open; resetGame() clears it.
     */
    private static long elapsedMillis;
    private static long lastTickMillis;
    /**
     * Frames left while frozen holds the ball still; set to 60 by an obstacle of type 2.
     */
    private static int slowTimer;
    static boolean frozen;
    private static int gameMenuIndex;
    private static boolean openedFromPlay;
    /**
     * State to restore when the interruption screen (state 4) is dismissed; hideNotify() never
     * stores 4 here.
     */
    private static byte lastState;
    /**
     * Climb score in units of 100 pixels, recomputed on every active play frame and inserted into
     * topScores on entering state 12.
     */
    static int height;
    /**
     * Three best heights kept in ascending order: [2] is the best and [0] the third.
     */
    static int[] topScores;
    /**
     * Incremented once per update(); paint uses it for blinking prompts and arrows.
     */
    static int frameCount;

    static {
        // Explicit starting values; topScores starts as three zeros, so any first result enters
        // the table.
        cloudOffsetY = 0;
        cloudOffsetX = 0;
        sunFrame = 0;
        rowSpacing = 24;
        slowTimer = 0;
        lastState = 0;
        topScores = new int[]{0, 0, 0};
    }

    /**
     * Prepares the music player first and logs any failure with the last completed step; the
     * canvas still opens in state 0 and starts its loop when music cannot load.
     */
    public MainCanvas() {
        // Progress marker printed on failure; a message with bug = 2, for example, means the
        // exception came from createPlayer().
        int step = 0;
        try {
            // Drops any earlier player and asks for a collection before the MIDI data is
            // allocated.
            BackgroundMusic.player = null;
            System.gc();
            step = 1;
            if (BackgroundMusic.player == null) {
                // Uses a String's class only to reach getResourceAsStream(); the leading slash
                // resolves the path from the root of the application's resources.
                DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/res/sound/0.mid"));
                step = 2;
                BackgroundMusic.player = Manager.createPlayer(stream, "audio/midi");
                step = 3;
                // realize() then prefetch() move the player to the prefetched state, so a later
                // start has less work to do; the stream is closed only after both succeed.
                BackgroundMusic.player.realize();
                step = 4;
                BackgroundMusic.player.prefetch();
                step = 5;
                stream.close();
                System.gc();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("set music err is ").append(e).append("  bug = ").append(step)
                    .toString());
        }
        // Entered before the thread starts, so the first loop pass already finds the soft-key
        // images that setState(0) loads.
        setState((byte) 0);
        // The layout throughout paint() is drawn in a fixed 240 by 320 area, which full-screen
        // mode gives the whole display to.
        setFullScreenMode(true);
        // The loop runs until mainState becomes -1 and then exits the app.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Draws only the screen for mainState. Some cases also change state here (the main-menu
     * highlight, the loading bar and the switch from loading to play), so the drawing rate sets
     * their speed too.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        switch (mainState) {
            case 0:
                MenuScreen.paint(g);
                break;
            case 1:
                // State 1, the title screen: tiled sky, the sun, two cloud layers drifting
                // diagonally, side columns scrolling downward and a blinking prompt.
                g.setClip(0, 0, 240, 320);

                for (int i = 0; i < 3; ++i) {
                    // Three copies of titleImages[0] side by side from x = 0, anchored top-left
                    // (anchor 20 is TOP | LEFT).
                    g.drawImage(Resources.titleImages[0], 0 + i * Resources.titleImages[0].getWidth(), 0, 20);
                }

                drawSun(g);

                for (int i = 0; i < 4; ++i) {
                    // Each cloud moves left and down by half of cloudOffsetX; at cloudOffsetX =
                    // 100 the first cloud sits at (190 - 50, -200 + 50) = (140, -150).
                    g.drawImage(Resources.cloudImages[0], 190 + i * 40 - cloudOffsetX / 2, i * 60 - 200 + cloudOffsetX / 2, 20);
                }

                for (int i = 0; i < 4; ++i) {
                    int shift = 0;
                    if (i == 1) {
                        // Only the second cloud of this layer is pulled 30 pixels further left.
                        shift = 30;
                    }

                    g.drawImage(Resources.cloudImages[1], 220 + i * 60 - cloudOffsetY / 2 - shift, i * 50 - 220 + cloudOffsetY / 2, 20);
                }

                g.setClip(0, 0, 240, 320);

                for (int i = 0; i < 3; ++i) {
                    // The left column and a second copy flush with the right edge, 80 pixels
                    // lower, both move down with cloudOffsetY; update() wraps that offset at 475,
                    // which restarts the scroll.
                    g.drawImage(Resources.titleImages[1], 0, -555 + i * Resources.titleImages[1].getHeight() + cloudOffsetY, 20);
                    Resources.drawClippedRegion(g, 0, 0, Resources.titleImages[1].getWidth(), Resources.titleImages[1].getHeight(), 240 - Resources.titleImages[1].getWidth(), -475 + i * Resources.titleImages[1].getHeight() + cloudOffsetY, Resources.titleImages[1], 2);
                }

                g.drawImage(Resources.titleImages[3], 5, 2, 20);
                // The ball's position is overwritten before rendering, so on this screen it always
                // sits at x 127 on the bottom edge whatever its game position was.
                ball.posX = 127;
                ball.posY = 320;
                ball.render(g);
                g.setClip(0, 0, 240, 320);
                // Visible while frameCount % 10 is 0..4, so five frames on and five off.
                if (frameCount % 10 < 5) {
                    g.drawImage(Resources.titleImages[2], 120, 295, 17);
                }
                break;
            case 2:
                // State 2, the main menu: six row frames, six labels and the highlight for
                // menuIndex.
                g.setClip(0, 0, 240, 320);
                g.drawImage(Resources.backImages[0], 0, 0, 20);

                for (int i = 0; i < 6; ++i) {
                    // Anchor 17 is TOP | HCENTER, so each row frame is centered on x = 120.
                    g.drawImage(Resources.menuImages[0], 120, 72 + i * rowSpacing, 17);
                }

                for (int i = 0; i < 6; ++i) {
                    // menuImages[1] is a vertical strip of six labels and row i draws slice i;
                    // with a 120-pixel strip the slices are 20 pixels tall at source y 0, 20, ...
                    // 100.
                    Resources.drawClippedImage(g, 0, Resources.menuImages[1].getHeight() / 6 * i, Resources.menuImages[1].getWidth(), Resources.menuImages[1].getHeight() / 6, 94, 75 + i * rowSpacing, Resources.menuImages[1]);
                }

                // The highlight comes from the same six-slice layout in menuImages[2], placed on
                // the row given by menuIndex.
                Resources.drawClippedImage(g, 0, Resources.menuImages[2].getHeight() / 6 * menuIndex, Resources.menuImages[2].getWidth(), Resources.menuImages[2].getHeight() / 6, 61, 68 + menuIndex * rowSpacing, Resources.menuImages[2]);
                drawSoftKeys(g, 2);
                // Moves requested by run() are applied here and cleared, through nextWrapIndex and
                // prevWrapIndex with bounds 0 and 5.
                if (rightPressed) {
                    rightPressed = false;
                    menuIndex = Resources.nextWrapIndex(0, 5, menuIndex);
                }

                if (leftPressed) {
                    leftPressed = false;
                    menuIndex = Resources.prevWrapIndex(0, 5, menuIndex);
                }
                break;
            // State 3, play: background, obstacle, player and ball in that order, then the height
            // readout, countdown, intro overlay and menu label.
            case 3:
                background.paint(g);
                obstacle.paint(g);
                player.render(g);
                ball.draw(g);
                // Right-aligned to end at x = 128: gameImages[8] holds ten digit cells, so a
                // 100-pixel strip gives 10-pixel digits and a three-digit height starts at 128 - 3
                // * 100 / 10 = 98.
                drawNumber(g, height, 128 - new StringBuffer().append(height).append("").toString().length() * Resources.gameImages[8].getWidth() / 10, 6, Resources.gameImages[8].getWidth() / 10, Resources.gameImages[8].getHeight(), Resources.gameImages[8]);
                g.drawImage(Resources.gameImages[9], 140, 5, 20);
                if (countdown != 0) {
                    // Index 7 - countdown / 15 gives image 3 for countdown 60..74, then 4, 5 and 6
                    // for each 15 frames below, and 7 for 1..14; at 0 nothing is drawn.
                    g.drawImage(Resources.gameImages[7 - countdown / 15], 120, 70, 17);
                }

                if (showIntro) {
                    g.drawImage(Resources.gameImages[2], 20, 120, 20);
                }

                // Placed 5 pixels in from the left and bottom edges.
                g.drawImage(Resources.menuImage, 5, 320 - Resources.menuImage.getHeight() - 5, 20);
                break;
            case 4:
                // State 4, shown after hideNotify(): a plain screen where any mapped key resumes.
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(-1);
                g.drawString("按任意键继续", 120, 80, 17);
                break;
            case 5:
                // State 5, the loading bar along y = 280.
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Clipping to the first wipeWidth pixels shows only that much of the full-width
                // bar.
                g.setClip(0, 280, wipeWidth, 320);
                g.setColor(16711680);
                g.fillRect(0, 280, 240, 5);
                // The bar keeps filling until it is full; the game starts only when imagesLoaded is
                // set by the loader, otherwise it stays at 240 and waits.
                if (Resources.imagesLoaded) {
                    wipeWidth += 5;
                    if (wipeWidth >= 240) {
                        wipeWidth = 240;
                        setState((byte) 3);
                    }
                } else if (wipeWidth < 240) {
                    wipeWidth += 5;
                }
                break;
            case 6:
                // State 6, help opened from the main menu; state 19 below draws the same screen
                // for the in-game menu.
                drawHelp(g);
                break;
            case 7:
                // State 7, about: title panel, centered lines and the right soft key only.
                g.setClip(0, 0, 240, 320);
                g.drawImage(Resources.backImages[0], 0, 0, 20);
                g.drawImage(Resources.menuImages[5], 120, 55, 17);
                g.setColor(255, 205, 0);
                g.drawString("游戏关于", 120, 60, 17);
                g.setColor(0);

                for (int i = 0; i < aboutLines.length; ++i) {
                    g.drawString(aboutLines[i], 120, 85 + i * (font.getHeight() + 1), 17);
                }

                drawSoftKeys(g, 1);
                break;
            case 8:
                // State 8, sound settings opened from the main menu; state 18 draws the same
                // screen for the in-game menu.
                drawSoundSettings(g);
                break;
            case 10:
                // State 10, the option screen: the same layout as the main menu with three rows
                // and thirds of the option strips.
                g.setClip(0, 0, 240, 320);
                g.drawImage(Resources.backImages[0], 0, 0, 20);

                for (int i = 0; i < 3; ++i) {
                    g.drawImage(Resources.optionImages[0], 120, 104 + i * rowSpacing, 17);
                }

                for (int i = 0; i < 3; ++i) {
                    Resources.drawClippedImage(g, 0, Resources.optionImages[1].getHeight() / 3 * i, Resources.optionImages[1].getWidth(), Resources.optionImages[1].getHeight() / 3, 95, 107 + i * rowSpacing, Resources.optionImages[1]);
                }

                Resources.drawClippedImage(g, 0, Resources.optionImages[2].getHeight() / 3 * selectedIndex, Resources.optionImages[2].getWidth(), Resources.optionImages[2].getHeight() / 3, 61, 100 + selectedIndex * rowSpacing, Resources.optionImages[2]);
                drawSoftKeys(g, 0);
                break;
            case 12:
                // State 12, the result screen: best height at y 130 and this game's height at y
                // 195, both right-aligned to x = 128.
                g.setClip(0, 0, 240, 320);
                g.drawImage(Resources.scoreImages[0], 0, 0, 20);
                drawNumber(g, topScores[2], 128 - new StringBuffer().append(topScores[2]).append("").toString().length() * Resources.gameImages[8].getWidth() / 10, 130, Resources.gameImages[8].getWidth() / 10, Resources.gameImages[8].getHeight(), Resources.gameImages[8]);
                g.drawImage(Resources.gameImages[9], 140, 130, 20);
                drawNumber(g, height, 128 - new StringBuffer().append(height).append("").toString().length() * Resources.gameImages[8].getWidth() / 10, 195, Resources.gameImages[8].getWidth() / 10, Resources.gameImages[8].getHeight(), Resources.gameImages[8]);
                g.drawImage(Resources.gameImages[9], 140, 195, 20);
                break;
            case 13:
                // State 13, the in-game menu over the game background; gameMenuImages[1] is cut
                // into four slices for the highlight row.
                background.paint(g);
                g.setClip(0, 0, 240, 320);
                g.drawImage(Resources.gameMenuImages[0], 120, 85, 17);
                Resources.drawClippedImage(g, 0, Resources.gameMenuImages[1].getHeight() / 4 * gameMenuIndex, Resources.gameMenuImages[1].getWidth(), Resources.gameMenuImages[1].getHeight() / 4, 61, 122 + gameMenuIndex * rowSpacing, Resources.gameMenuImages[1]);
                break;
            case 14:
                drawTopScores(g);
                break;
            case 15:
                drawExitConfirm(g);
                break;
            case 16:
                drawReturnConfirm(g);
                break;
            case 17:
                // State 17 fills the screen and draws soundImage over it; run() waits there for
                // confirm or back.
                g.setClip(0, 0, 240, 320);
                g.setColor(525320);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(Resources.soundImage, 0, 0, 20);
                break;
            case 18:
                drawSoundSettings(g);
                break;
            case 19:
                drawHelp(g);
                break;
            case 20:
                // State 20: a two-line prompt with confirm and back labels at the bottom corners.
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(-1);
                String[] lines = new String[]{"是否进入游戏频道", "并退出游戏？"};

                for (int i = 0; i < lines.length; ++i) {
                    g.drawString(lines[i], 120, 80 + i * 22, 17);
                }

                // The left label starts at x = 1; the right one ends at the right edge using its
                // measured width.
                g.drawString("确定", 1, 320 - font.getHeight(), 20);
                g.drawString("返回", 240 - font.stringWidth("返回"), 320 - font.getHeight(), 20);
                break;
            default:
                break;
        }

    }

    /**
     * Two-stage exit dialog keyed on exitConfirmed: first a yes/no question, then a closing
     * message with confirm and exit labels.
     */
    private static void drawExitConfirm(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(-1);
        if (exitConfirmed) {
            String[] lines = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.portal.example"};

            for (int i = 0; i < lines.length; ++i) {
                g.drawString(lines[i], 120, 80 + i * 22, 17);
            }

            g.drawString("确定", 1, 320 - font.getHeight(), 20);
            g.drawString("退出", 240 - font.stringWidth("退出"), 320 - font.getHeight(), 20);
            return;
        }
        g.drawString("是否退出游戏？", 120, 160, 17);
        g.drawString("是", 1, 320 - font.getHeight(), 20);
        g.drawString("否", 240 - font.stringWidth("否"), 320 - font.getHeight(), 20);
    }

    /**
     * Relies on menuImages[5], which setState(13) loads; state 16 is entered here only from the
     * in-game menu.
     */
    private static void drawReturnConfirm(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(Resources.menuImages[5], 120, 85, 17);
        g.setColor(255, 205, 0);
        g.drawString("是否返回主菜单", 120, 90, 17);
        g.drawString("是", 51, 320 - font.getHeight() - 60, 20);
        g.drawString("否", 240 - font.stringWidth("否") - 4 - 50, 320 - font.getHeight() - 60, 20);
    }

    /**
     * sunFrame runs 1, 2 and then resets to 0: the first call after a reset draws the 61-wide cell
     * at (90, 40), the next the 56-wide cell at (93, 43), so the two frames alternate on each
     * call.
     */
    public static void drawSun(Graphics g) {
        ++sunFrame;
        if (sunFrame < 2) {
            Resources.drawClippedImage(g, 0, 0, 61, 61, 90, 40, Resources.sunImage);
        } else {
            Resources.drawClippedImage(g, 61, 0, 56, 61, 93, 43, Resources.sunImage);
        }

        if (sunFrame == 2) {
            sunFrame = 0;
        }

    }

    /**
     * Clouds repeat with the height of gameImages[1] and scroll with Background.scrollOffset, so
     * gameImages[1] must be loaded when this runs.
     */
    public static void drawClouds(Graphics g) {
        for (int i = 0; i < 4; ++i) {
            // Each cloud's y is (i - 1) tile heights up, minus the scroll wrapped to one tile,
            // plus a per-row step; with tile height 320, scrollOffset 400 and i = 0 that is 320 -
            // 80 = 240. The second call adds a copy 30 right and 20 lower.
            g.drawImage(Resources.cloudImages[0], 190 + i * 20 - cloudOffsetX / 2, (i - 1) * -Resources.gameImages[1].getHeight() - Background.scrollOffset % Resources.gameImages[1].getHeight() + i * 30, 20);
            g.drawImage(Resources.cloudImages[0], 220 + i * 20 - cloudOffsetX / 2, (i - 1) * -Resources.gameImages[1].getHeight() - Background.scrollOffset % Resources.gameImages[1].getHeight() + i * 30 + 20, 20);
        }

        for (int i = 0; i < 4; ++i) {
            int shift = 0;
            if (i == 1) {
                shift = 30;
            }

            g.drawImage(Resources.cloudImages[1], 220 + i * 30 - cloudOffsetY / 2 - shift, (i - 1) * -Resources.gameImages[1].getHeight() - Background.scrollOffset % Resources.gameImages[1].getHeight() + i * 15, 20);
            // The second layer uses smaller row steps of 15, and its copy sits 10 pixels left and
            // 20 lower.
            g.drawImage(Resources.cloudImages[1], 210 + i * 30 - cloudOffsetY / 2 - shift, (i - 1) * -Resources.gameImages[1].getHeight() - Background.scrollOffset % Resources.gameImages[1].getHeight() + i * 15 + 20, 20);
        }

    }

    /**
     * Draws one page of helpLines with blinking arrows for pages above and below; helpLines must
     * have been built by setState(6) or setState(19).
     */
    private static void drawHelp(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(Resources.backImages[0], 0, 0, 20);
        g.drawImage(Resources.menuImages[5], 120, 55, 17);
        g.setColor(255, 205, 0);
        g.drawString("游戏帮助", 120, 60, 17);
        g.setColor(0);

        // Stops at linesPerPage or at the last line; with 13 lines and pageIndex 2 only
        // helpLines[12] is drawn.
        for (int i = 0; i < linesPerPage && i + pageIndex * linesPerPage <= helpLines.length - 1; ++i) {
            g.drawString(helpLines[i + pageIndex * linesPerPage], (240 - textWidth) / 2 + 3, 88 + i * font.getHeight(), 20);
        }

        // The down arrow blinks unless on the last page and the up arrow unless on the first, each
        // visible 10 of every 20 frames.
        if (pageIndex != maxPage && frameCount % 20 < 10) {
            drawArrow(g, 120, 225, 1, 15209984, 4);
        }

        if (pageIndex != 0 && frameCount % 20 < 10) {
            drawArrow(g, 120, 83, 0, 15209984, 4);
        }

        drawSoftKeys(g, 1);
    }

    /**
     * Shared by states 8 and 18: the full bar image is clipped to a width that grows with
     * BackgroundMusic.volume.
     */
    private static void drawSoundSettings(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(Resources.backImages[0], 0, 0, 20);
        g.drawImage(Resources.menuImages[5], 120, 55, 17);
        g.setColor(255, 205, 0);
        g.drawString("音乐设置", 120, 60, 17);
        g.drawImage(Resources.menuImages[3], 120, 135, 17);
        int extra = 1;
        // Volume 60 gives a clip 60 / 3 + 1 = 21 pixels wide and 100 gives 34; at 0 the width is
        // 0, so none of the bar shows.
        if (BackgroundMusic.volume == 0) {
            extra = 0;
        }

        // the volume bar is revealed in proportion to the current volume
        g.setClip(103, 135, BackgroundMusic.volume / 3 + extra, Resources.menuImages[3].getHeight());
        g.drawImage(Resources.menuImages[4], 120, 135, 17);
        drawSoftKeys(g, 1);
    }

    /**
     * Lists the best height at y 93 down to the third at y 189, 48 pixels apart, each followed by
     * a unit character.
     */
    private static void drawTopScores(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(Resources.topScoreImages[0], 120, 143, 3);
        g.setColor(16397873);
        g.drawString(new StringBuffer().append(topScores[2]).append("层").toString(), 70, 93, 20);
        g.drawString(new StringBuffer().append(topScores[1]).append("层").toString(), 70, 141, 20);
        g.drawString(new StringBuffer().append(topScores[0]).append("层").toString(), 70, 189, 20);
    }

    /**
     * Hands a link to the platform through MIDlet1.instance; a ConnectionNotFoundException is only
     * printed.
     */
    private static void openWebsite() {
        try {
            MIDlet1.instance.platformRequest("http://portal.example");
        } catch (ConnectionNotFoundException e) {
            System.out.println(new StringBuffer().append("访问网站出错").append(e).toString());
        }

    }

    /**
     * Answers the return-to-menu question: confirm drops the in-game menu and game images and goes
     * to the main menu; back returns to the in-game menu.
     */
    private void handleReturnConfirm(int action) {
        switch (action) {
            case 5:
                for (int i = 0; i < Resources.gameMenuImages.length; ++i) {
                    Resources.gameMenuImages[i] = null;
                }

                for (int i = 0; i < Resources.gameImages.length; ++i) {
                    Resources.gameImages[i] = null;
                }

                Ball.releaseImage();
                Player2.releaseImage();
                setState((byte) 2);
                break;
            case 6:
                setState((byte) 13);
                break;
            default:
                break;
        }

    }

    /**
     * Answers the result screen; both confirm and back save first through the loader.
     */
    private void handleResult(int action) {
        switch (action) {
            case 5:
                loader.saveGame();
                paused = true;
                // Restarts at once: resetGame() assigns mainState = 3 directly, so the game images
                // stay loaded and no loading screen appears.
                resetGame();
                break;
            case 6:
                loader.saveGame();
                // Going to the main menu frees game and score images and reloads any missing menu
                // and background images before setState(2).
                for (int i = 0; i < Resources.gameImages.length; ++i) {
                    Resources.gameImages[i] = null;
                }

                for (int i = 0; i < Resources.scoreImages.length; ++i) {
                    Resources.scoreImages[i] = null;
                }

                for (int i = 0; i < Resources.menuImages.length; ++i) {
                    if (Resources.menuImages[i] == null) {
                        Resources.menuImages[i] = Resources.loadImage(2, new StringBuffer().append("").append(i).toString());
                    }
                }

                for (int i = 0; i < Resources.backImages.length; ++i) {
                    if (Resources.backImages[i] == null) {
                        Resources.backImages[i] = Resources.loadImage(0, new StringBuffer().append("back").append(i).toString());
                    }
                }

                setState((byte) 2);
                break;
            default:
                break;
        }

    }

    /**
     * Moves the highlight over four rows (0..3) and acts on confirm or back.
     */
    private void handleInGameMenu(int action) {
        switch (action) {
            case 1:
                gameMenuIndex = Resources.prevWrapIndex(0, 3, gameMenuIndex);
                break;
            case 2:
                gameMenuIndex = Resources.nextWrapIndex(0, 3, gameMenuIndex);
                break;
            case 5:
                switch (gameMenuIndex) {
                    case 0:
                        // Resumes only when the menu was opened during play. mainState is assigned
                        // directly because setState(3) would call resetGame() and lose the game.
                        // The volume is reapplied after play() starts.
                        if (openedFromPlay) {
                            for (int i = 0; i < Resources.gameMenuImages.length; ++i) {
                                Resources.gameMenuImages[i] = null;
                            }

                            for (int i = 0; i < Resources.backImages.length; ++i) {
                                Resources.backImages[i] = null;
                            }

                            for (int i = 0; i < Resources.menuImages.length; ++i) {
                                Resources.menuImages[i] = null;
                            }

                            paused = false;
                            BackgroundMusic.play();
                            mainState = 3;
                            BackgroundMusic.volumeControl.setLevel(BackgroundMusic.volume);
                        }

                        openedFromPlay = false;
                        break;
                    case 1:
                        // Rows 1, 2 and 3 open sound settings, help and the return-to-menu
                        // question, all variants that lead back to state 13.
                        setState((byte) 18);
                        break;
                    case 2:
                        setState((byte) 19);
                        break;
                    case 3:
                        setState((byte) 16);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                // Back frees the menu images and returns to play directly without reapplying the
                // volume.
                for (int i = 0; i < Resources.gameMenuImages.length; ++i) {
                    Resources.gameMenuImages[i] = null;
                }

                for (int i = 0; i < Resources.backImages.length; ++i) {
                    Resources.backImages[i] = null;
                }

                for (int i = 0; i < Resources.menuImages.length; ++i) {
                    Resources.menuImages[i] = null;
                }

                BackgroundMusic.play();
                mainState = 3;
                break;
            default:
                break;
        }

    }

    // Maps key codes to actions: 1 up, 2 down, 3 left, 4 right, 5 confirm, 6 back
    public final void keyPressed(int keyCode) {
        // Stored before mapping so run() can still tell apart keys that share an action.
        lastKey = keyCode;
        int action;
        switch (keyCode) {
            case -7:
                action = 6;
                break;
            case -6:
            case -5:
            case KEY_NUM5:
                action = 5;
                break;
            case -4:
            case KEY_NUM6:
                action = 4;
                break;
            case -3:
            case KEY_NUM4:
                action = 3;
                break;
            case -2:
            case KEY_NUM8:
                action = 2;
                break;
            case -1:
            case KEY_NUM2:
                action = 1;
                break;
            // Pound, star and digits 0, 1, 3, 7 and 9 give actions 7-14, which still count as a
            // press on screens that accept any nonzero action, such as the title and interruption
            // screens.
            case KEY_POUND:
                action = 11;
                break;
            case KEY_STAR:
                action = 12;
                break;
            case KEY_NUM0:
                action = 7;
                break;
            case KEY_NUM1:
                action = 8;
                break;
            case KEY_NUM3:
                action = 9;
                break;
            case KEY_NUM7:
                action = 13;
                break;
            case KEY_NUM9:
                action = 14;
                break;
            default:
                // Unmapped keys give 0, which even the any-key screens ignore because they test
                // for a nonzero action.
                action = 0;
                break;
        }

        // Writes both slots: [3] stays as the held action until a release, [2] is a one-shot taken
        // by the next loop pass; a second press within one frame replaces the first.
        keyStates[3] = action;
        keyStates[2] = action;
    }


    /**
     * Clears only the held slot, so a press released before the next frame still delivers its
     * one-shot action; the release is not matched to a key, so any release ends the hold.
     */
    public final void keyReleased(int keyCode) {
        keyStates[3] = 0;
    }


    /**
     * Stops the music and switches to the interruption screen, remembering the state to restore.
     */
    public final void hideNotify() {
        BackgroundMusic.stop(false);
        // Skipped when already in state 4, so a second hide does not overwrite the state to return
        // to.
        if (mainState != 4) {
            lastState = mainState;
        }

        setState((byte) 4);
        System.out.println("<hideNotify>");
    }

    /**
     * Stores the state first, then loads or frees the images the new screen needs; callers that
     * must not trigger this work, such as resuming play, assign mainState directly.
     */
    final void setState(byte state) {
        mainState = state;
        switch (state) {
            case 0:
                Resources.rightSoftKey = Resources.loadImage(0, "button");
                Resources.leftSoftKey = Resources.loadImage(0, "button1");
                break;
            case 1:
                // Entering the title frees the sound prompt image and scene images, loads any
                // missing clouds and title images, and loads the ball image for the title ball.
                Resources.soundImage = null;

                for (int i = 0; i < Resources.sceneImages.length; ++i) {
                    Resources.sceneImages[i] = null;
                }

                for (int i = 0; i < Resources.cloudImages.length; ++i) {
                    if (Resources.cloudImages[i] == null) {
                        Resources.cloudImages[i] = Resources.loadImage(0, new StringBuffer().append("yun").append(i).toString());
                    }
                }

                Resources.sunImage = Resources.loadImage(0, "sun");
                Resources.menuImage = Resources.loadImage(0, "menu");

                for (int i = 0; i < Resources.titleImages.length; ++i) {
                    if (Resources.titleImages[i] == null) {
                        Resources.titleImages[i] = Resources.loadImage(1, new StringBuffer().append("").append(i).toString());
                    }
                }

                Ball.loadImage();
                break;
            case 2:
                // Entering the main menu frees the title images and ball image and loads any
                // missing background and menu images.
                for (int i = 0; i < Resources.titleImages.length; ++i) {
                    Resources.titleImages[i] = null;
                }

                Ball.releaseImage();

                for (int i = 0; i < Resources.backImages.length; ++i) {
                    if (Resources.backImages[i] == null) {
                        Resources.backImages[i] = Resources.loadImage(0, new StringBuffer().append("back").append(i).toString());
                    }
                }

                for (int i = 0; i < Resources.menuImages.length; ++i) {
                    if (Resources.menuImages[i] == null) {
                        Resources.menuImages[i] = Resources.loadImage(2, new StringBuffer().append("").append(i).toString());
                    }
                }
                break;
            case 3:
                resetGame();
                break;
            case 5:
                // Entering loading frees menu backgrounds and option images, loads and resets
                // obstacle, player and ball, restarts the bar at 0 and starts the background load.
                for (int i = 0; i < Resources.backImages.length; ++i) {
                    Resources.backImages[i] = null;
                }

                for (int i = 0; i < Resources.optionImages.length; ++i) {
                    Resources.optionImages[i] = null;
                }

                Obstacle.loadImages();
                obstacle.respawn();
                Player2.loadImage();
                player.reset();
                Ball.loadImage();
                ball.reset();
                wipeWidth = 0;
                resources.startLoading();
                break;
            case 6:
                // Pages are rounded up: 12 lines give 12 % 6 == 0 and maxPage 1 (two pages); 13
                // lines give 13 / 6 = 2 and maxPage 2 (three pages).
                helpLines = Resources.wrapText(helpText, font, textWidth, '@');
                if (helpLines.length % linesPerPage == 0) {
                    maxPage = helpLines.length / linesPerPage - 1;
                } else {
                    maxPage = helpLines.length / linesPerPage;
                }
                break;
            case 7:
            // About and sound settings need nothing new; they reuse images loaded on entering
            // state 2.
            case 8:
                break;
            case 10:
                // Entering the option screen frees the menu images and loads any missing option
                // images.
                for (int i = 0; i < Resources.menuImages.length; ++i) {
                    Resources.menuImages[i] = null;
                }

                for (int i = 0; i < Resources.optionImages.length; ++i) {
                    if (Resources.optionImages[i] == null) {
                        Resources.optionImages[i] = Resources.loadImage(4, new StringBuffer().append("").append(i).toString());
                    }
                }
                break;
            case 12:
                for (int i = 0; i < Resources.scoreImages.length; ++i) {
                    if (Resources.scoreImages[i] == null) {
                        Resources.scoreImages[i] = Resources.loadImage(10, new StringBuffer().append("").append(i).toString());
                    }
                }

                // Inserts height into the ascending table, shifting lower entries down; {5, 10,
                // 20} with height 15 becomes {10, 15, 20}. A tie counts as higher, so it still
                // shifts the table.
                if (height >= topScores[2]) {
                    topScores[0] = topScores[1];
                    topScores[1] = topScores[2];
                    topScores[2] = height;
                } else if (height >= topScores[1]) {
                    topScores[0] = topScores[1];
                    topScores[1] = height;
                } else if (height >= topScores[0]) {
                    topScores[0] = height;
                }
                break;
            case 13:
                // Starts the clock that update() uses to add time to elapsedMillis while this menu
                // is open.
                lastTickMillis = System.currentTimeMillis();

                for (int i = 0; i < Resources.gameMenuImages.length; ++i) {
                    if (Resources.gameMenuImages[i] == null) {
                        Resources.gameMenuImages[i] = Resources.loadImage(11, new StringBuffer().append("").append(i).toString());
                    }
                }

                for (int i = 0; i < Resources.backImages.length; ++i) {
                    if (Resources.backImages[i] == null) {
                        Resources.backImages[i] = Resources.loadImage(0, new StringBuffer().append("back").append(i).toString());
                    }
                }

                for (int i = 0; i < Resources.menuImages.length; ++i) {
                    if (Resources.menuImages[i] == null) {
                        Resources.menuImages[i] = Resources.loadImage(2, new StringBuffer().append("").append(i).toString());
                    }
                }
                break;
            case 14:
                for (int i = 0; i < Resources.topScoreImages.length; ++i) {
                    if (Resources.topScoreImages[i] == null) {
                        Resources.topScoreImages[i] = Resources.loadImage(12, new StringBuffer().append("").append(i).toString());
                    }
                }
                break;
            case 17:
                // The sound prompt image is freed again by setState(1).
                Resources.soundImage = Resources.loadImage(0, "soundImage0");
                break;
            case 19:
                // Same wrapping and page count as state 6, for help opened from the in-game menu.
                helpLines = Resources.wrapText(helpText, font, textWidth, '@');
                if (helpLines.length % linesPerPage == 0) {
                    maxPage = helpLines.length / linesPerPage - 1;
                } else {
                    maxPage = helpLines.length / linesPerPage;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Puts a new game into its countdown: paused, 74 frames of countdown, objects and scroll
     * reset. It assigns mainState directly, so setState(3) calling it does not recurse.
     */
    private static void resetGame() {
        elapsedMillis = 0L;
        lastTickMillis = 0L;
        paused = true;
        countdown = 74;
        mainState = 3;
        player.reset();
        ball.reset();
        Background.resetScroll();
        obstacle.respawn();
    }

    /**
     * Advances per-frame logic for the current state; it runs on the loop thread after input
     * handling and before repaint().
     */
    private void update() {
        ++frameCount;
        switch (mainState) {
            case 0:
                MenuScreen.update();
                break;
            case 1:
                // The title clouds move 5 per frame; X wraps once it passes 700 and Y at 475.
                cloudOffsetY += 5;
                cloudOffsetX += 5;
                if (cloudOffsetX > 700) {
                    cloudOffsetX = 0;
                }

                if (cloudOffsetY >= 475) {
                    cloudOffsetY = 0;
                }
                break;
            case 3:
                // While frozen the ball is held still; when slowTimer runs out it gets velY = -3 -
                // height / 200, so at height 450 that is -3 - 2 = -5.
                if (frozen) {
                    --slowTimer;
                    ball.velY = 0;
                    if (slowTimer <= 0) {
                        frozen = false;
                        ball.velY = -3 - height / 200;
                    }
                }

                if (!showIntro) {
                    // After a crash the player animates until its last frame, then the result
                    // screen is requested through MIDlet1.gameView.
                    if (Player2.crashed) {
                        player.animate();
                        if (player.frame == player.getFrameCount() - 1) {
                            try {
                                // The sleep runs on the loop thread, so input and drawing stop for
                                // that second.
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                            }

                            MIDlet1.gameView.setState((byte) 12);
                        }
                    } else {
                        // Height is the climb from y=120 in hundreds of pixels (posY falls as the
                        // player rises).
                        height = Math.abs(player.posY - 120) / 100;
                        // The countdown ticks only while the player has not crashed; game motion
                        // starts only once it reaches 0.
                        --countdown;
                        if (countdown <= 0) {
                            countdown = 0;
                            // From here clouds scroll 3 and 4 per frame, both wrapping at 475.
                            if (paused) {
                                paused = false;
                            }

                            cloudOffsetY += 3;
                            if (cloudOffsetY >= 475) {
                                cloudOffsetY = 0;
                            }

                            cloudOffsetX += 4;
                            if (cloudOffsetX >= 475) {
                                cloudOffsetX = 0;
                            }

                            // Objects move before collisions are tested, so hits use this frame's
                            // positions.
                            player.update();
                            ball.update();
                            obstacle.updateSpawn();
                            // Touching the ball puts the player into its state 4.
                            if (player.collidesWith(ball)) {
                                player.setState((byte) 4);
                            }

                            if (obstacle.collidesWith(player)) {
                                // The obstacle's effect depends on Obstacle.imageIndex; types 0, 1
                                // and 3 also move the obstacle to y = 320.
                                switch (Obstacle.imageIndex) {
                                    case 0:
                                        // Type 0 launches strongly up: velY -40 and velX 128 / 40
                                        // = 3, negated when frameOffset is 1.
                                        player.velY = -40;
                                        if (player.frameOffset == 1) {
                                            player.velX = -128 / Math.abs(player.velY);
                                        } else {
                                            player.velX = 128 / Math.abs(player.velY);
                                        }

                                        obstacle.posY = 320;
                                        break;
                                    case 1:
                                        // Type 1 launches weakly: velY -3 and velX 64 / 3 = 21,
                                        // with the same sign rule.
                                        player.velY = -3;
                                        if (player.frameOffset == 1) {
                                            player.velX = -64 / Math.abs(player.velY);
                                        } else {
                                            player.velX = 64 / Math.abs(player.velY);
                                        }

                                        obstacle.posY = 320;
                                        break;
                                    case 2:
                                        // Type 2 sets the obstacle's velY to 30 and freezes the
                                        // ball for 60 frames.
                                        obstacle.velY = 30;
                                        frozen = true;
                                        slowTimer = 60;
                                        break;
                                    case 3:
                                        // Type 3 rewinds the player's animation, parks the
                                        // obstacle and switches the player to state 4; the result
                                        // screen is requested here only if that leaves frame on
                                        // the last animation frame.
                                        player.frame = 0;
                                        obstacle.posY = 320;
                                        player.setState((byte) 4);
                                        if (player.frame == player.getFrameCount() - 1) {
                                            try {
                                                Thread.sleep(1000L);
                                            } catch (InterruptedException e) {
                                            }

                                            MIDlet1.gameView.setState((byte) 12);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
            case 11:
                break;
            case 13:
                // Adds the time since the previous frame, so elapsedMillis counts only frames
                // spent in this state.
                elapsedMillis += System.currentTimeMillis() - lastTickMillis;
                lastTickMillis = System.currentTimeMillis();
                break;
            default:
                break;
        }

    }

    /**
     * Mode 0 draws both soft-key images, 1 only the right one, 2 only the left one, each 10 pixels
     * in from its side and 12 above the bottom.
     */
    private static void drawSoftKeys(Graphics g, int mode) {
        g.setClip(0, 0, 240, 320);
        if (mode == 0) {
            g.drawImage(Resources.leftSoftKey, 10, 320 - Resources.leftSoftKey.getHeight() - 12, 20);
            g.drawImage(Resources.rightSoftKey, 240 - Resources.rightSoftKey.getWidth() - 10, 320 - Resources.rightSoftKey.getHeight() - 12, 20);
        }

        if (mode == 1) {
            g.drawImage(Resources.rightSoftKey, 240 - Resources.rightSoftKey.getWidth() - 10, 320 - Resources.rightSoftKey.getHeight() - 12, 20);
        }

        if (mode == 2) {
            g.drawImage(Resources.leftSoftKey, 10, 320 - Resources.leftSoftKey.getHeight() - 12, 20);
        }

    }

    /**
     * Builds a small triangle from four lines, each one pixel wider than the last, centered on
     * column 120 in a fixed color. Direction 0 widens downward from y (pointing up), 1 widens
     * upward (pointing down), 2 and 3 use vertical lines to the right or left.
     */
    private static void drawArrow(Graphics g, int x, int y, int direction, int color, int size) {
        g.setColor(15209984);
        switch (direction) {
            case 0:
                for (int i = 0; i < 4; ++i) {
                    g.drawLine(120 - i, y + i, i + 120, y + i);
                }
                break;
            case 1:
                for (int i = 0; i < 4; ++i) {
                    g.drawLine(120 - i, y - i, i + 120, y - i);
                }
                break;
            case 2:
                g.setColor(15209984);

                for (int i = 0; i < 4; ++i) {
                    g.drawLine(i + 120, y - i, i + 120, y + i);
                }
                break;
            case 3:
                g.setColor(15209984);

                for (int i = 0; i < 4; ++i) {
                    g.drawLine(120 - i, y - i, 120 - i, y + i);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Draws value as decimal digits left to right, digitWidth apart, each digit's value choosing a
     * tile of the digits image; negative values draw nothing.
     */
    private static void drawNumber(Graphics g, int value, int x, int y, int digitWidth, int digitHeight, Image digits) {
        if (value >= 0) {
            String s = String.valueOf(value);

            for (int i = 0; i < s.length(); ++i) {
                Resources.drawTiled(g, i * digitWidth + x, y, digitWidth, digitHeight, Integer.parseInt(s.substring(i, i + 1)), digits);
            }

        }
    }

    /**
     * The game loop: one pass per frame of at least 50 ms.
     */
    public final void run() {
        // The loop runs until some handler sets mainState to -1; only then does it fall through to
        // MIDlet1.exitApp(), so every exit path must set -1 rather than call exit directly.
        while (mainState != -1) {
            try {
                // The frame deadline is taken before any work, so input, update and paint time
                // count toward the 50 ms.
                long frameEnd = System.currentTimeMillis() + 50L;
                // Latches input for this frame: [1] gets the one-shot press and [0] the held
                // action, then the pending slot is cleared so a press is seen once.
                keyStates[1] = keyStates[2];
                keyStates[0] = keyStates[3];
                keyStates[2] = 0;
                try {
                    // The label lets the exit dialog leave the whole state switch early.
                    input:
                    switch (mainState) {
                        case 0:
                            // The main screen of state 0 receives each press through
                            // MenuScreen.setMusicState().
                            MenuScreen.setMusicState(keyStates[1]);
                            break;
                        case 1:
                            // Any mapped key leaves the title for the main menu.
                            if (keyStates[1] != 0) {
                                setState((byte) 2);
                            }
                            break;
                        case 2:
                            switch (keyStates[1]) {
                                case 1:
                                case 3:
                                    leftPressed = true;
                                    break;
                                case 2:
                                case 4:
                                    rightPressed = true;
                                    break;
                                case 5:
                                    // Confirm is ignored while a move is still pending, so the row
                                    // chosen is the one paint() last drew.
                                    if (!leftPressed && !rightPressed) {
                                        switch (menuIndex) {
                                            case 0:
                                                // Start opens the option screen and loads saved data
                                                // at once.
                                                setState((byte) 10);
                                                loader.loadGame();
                                                break;
                                            case 1:
                                                setState((byte) 8);
                                                break;
                                            case 2:
                                                setState((byte) 6);
                                                break;
                                            case 3:
                                                setState((byte) 7);
                                                break;
                                            case 4:
                                                setState((byte) 20);
                                                break;
                                            case 5:
                                                setState((byte) 15);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3: {
                            int held = keyStates[0];
                            int pressed = keyStates[1];
                            // The first key press in play only dismisses the intro overlay.
                            if (showIntro) {
                                if (keyStates[1] != 0) {
                                    showIntro = false;
                                }
                                break;
                            }
                            if (!paused) {
                                // charging is cleared every frame and set again only while confirm
                                // is held from key 5 or code -5.
                                Player2.charging = false;
                                // Confirm from code -6 opens the in-game menu instead of acting in
                                // the game.
                                if (pressed == 5 && lastKey == -6) {
                                    // openedFromPlay lets handleInGameMenu know the menu was opened
                                    // from a running game, so choosing resume restores play
                                    // without a reset.
                                    openedFromPlay = true;
                                    setState((byte) 13);
                                    paused = true;
                                }

                                if (held == 5 && (lastKey == KEY_NUM5 || lastKey == -5)) {
                                    Player2.charging = true;
                                }

                                // The held action, not the one-shot, steers the player, so
                                // movement continues while a key stays down.
                                player.onKey(held);
                            }
                            break;
                        }
                        case 4:
                            // Any mapped key resumes, restarting music only if the volume is above
                            // 0.
                            if (keyStates[1] != 0) {
                                if (BackgroundMusic.volume <= 0) {
                                    BackgroundMusic.stop(false);
                                } else {
                                    BackgroundMusic.playLooping();
                                }

                                // Play is restored by assigning mainState, because setState(3)
                                // would call resetGame() and discard the game.
                                if (lastState == 3) {
                                    mainState = 3;
                                    break;
                                }
                                setState(lastState);
                            }
                            break;
                        case 6:
                            switch (keyStates[1]) {
                                case 1:
                                case 3:
                                    // Up and left go back a page and down and right go forward,
                                    // clamped to 0..maxPage.
                                    --pageIndex;
                                    if (pageIndex < 0) {
                                        pageIndex = 0;
                                    }
                                    break;
                                case 2:
                                case 4:
                                    ++pageIndex;
                                    if (pageIndex > maxPage) {
                                        pageIndex = maxPage;
                                    }
                                    break;
                                case 6:
                                    pageIndex = 0;
                                    setState((byte) 2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 7:
                            if (keyStates[1] == 6) {
                                setState((byte) 2);
                            }
                            break;
                        case 8:
                            switch (keyStates[1]) {
                                case 3:
                                    // Volume moves in steps of 20; reaching 0 stops the music, so
                                    // 20 minus 20 leaves it stopped at 0.
                                    BackgroundMusic.adjustVolume(-20);
                                    if (BackgroundMusic.volume <= 0) {
                                        BackgroundMusic.volume = 0;
                                        BackgroundMusic.stop(false);
                                    }
                                    break;
                                case 4:
                                    // From silence, a right press restarts looping play and sets
                                    // level 20; otherwise it adds 20, and the value is capped at
                                    // 100.
                                    if (BackgroundMusic.volume == 0) {
                                        BackgroundMusic.playLooping();
                                        BackgroundMusic.volumeControl.setLevel(20);
                                        BackgroundMusic.volume = 20;
                                    } else {
                                        BackgroundMusic.adjustVolume(20);
                                    }

                                    if (BackgroundMusic.volume >= 100) {
                                        BackgroundMusic.volume = 100;
                                    }
                                    break;
                                case 5:
                                case 6:
                                    setState((byte) 2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            switch (keyStates[1]) {
                                case 1:
                                    // Up and down move the option highlight, with 0 and 2 passed
                                    // as the bounds.
                                    selectedIndex = Resources.prevIndex(0, selectedIndex);
                                    break;
                                case 2:
                                    selectedIndex = Resources.nextIndex(2, selectedIndex);
                                    break;
                                case 5:
                                    switch (selectedIndex) {
                                        case 0:
                                            // Start loads saved data, resets player, ball and
                                            // scroll, then goes to the loading screen, which
                                            // starts play when its bar is full.
                                            loader.loadGame();
                                            player.reset();
                                            ball.reset();
                                            Background.resetScroll();
                                            setState((byte) 5);
                                            break;
                                        case 1:
                                            // Row 1 opens the top-scores screen and row 2 returns
                                            // to the main menu.
                                            setState((byte) 14);
                                            break;
                                        case 2:
                                            setState((byte) 2);

                                            for (int i = 0; i < Resources.menuImages.length; ++i) {
                                                if (Resources.menuImages[i] == null) {
                                                    Resources.menuImages[i] = Resources.loadImage(2, new StringBuffer().append("").append(i).toString());
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 6:
                                    // Back also makes sure the menu images are present before
                                    // returning to the main menu.
                                    for (int i = 0; i < Resources.menuImages.length; ++i) {
                                        if (Resources.menuImages[i] == null) {
                                            Resources.menuImages[i] = Resources.loadImage(2, new StringBuffer().append("").append(i).toString());
                                        }
                                    }

                                    setState((byte) 2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 12:
                            // The result, in-game menu and return-question screens pass the
                            // one-shot action to their handlers.
                            handleResult(keyStates[1]);
                            break;
                        case 13:
                            handleInGameMenu(keyStates[1]);
                            break;
                        case 14:
                            if (keyStates[1] == 6) {
                                setState((byte) 10);
                            }
                            break;
                        case 15: {
                            int pressed = keyStates[1];
                            // On the closing message, confirm opens the link and back just falls
                            // through; both then stop the music and set -1 to end the loop.
                            if (exitConfirmed) {
                                switch (pressed) {
                                    case 5:
                                        openWebsite();
                                        break;
                                    case 6:
                                        break;
                                    default:
                                        // Any other key leaves the outer switch, so the app does
                                        // not exit.
                                        break input;
                                }
                                BackgroundMusic.stop(true);
                                mainState = -1;
                                break;
                            }
                            switch (pressed) {
                                case 5:
                                    // Confirming the question only advances to the closing
                                    // message; back returns to the main menu and resets the
                                    // dialog.
                                    exitConfirmed = true;
                                    break;
                                case 6:
                                    setState((byte) 2);
                                    exitConfirmed = false;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 16:
                            handleReturnConfirm(keyStates[1]);
                            break;
                        case 17: {
                            int pressed = keyStates[1];
                            // The sound prompt: confirm starts music at volume 60, back sets
                            // volume 0; both go to the title.
                            if (pressed == 5) {
                                BackgroundMusic.volume = 60;
                                BackgroundMusic.playLooping();
                                setState((byte) 1);
                            }

                            if (pressed == 6) {
                                BackgroundMusic.volume = 0;
                                setState((byte) 1);
                            }
                            break;
                        }
                        case 18:
                            // Same volume handling as state 8, but confirm or back returns to the
                            // in-game menu.
                            switch (keyStates[1]) {
                                case 3:
                                    BackgroundMusic.adjustVolume(-20);
                                    if (BackgroundMusic.volume <= 0) {
                                        BackgroundMusic.volume = 0;
                                        BackgroundMusic.stop(false);
                                    }
                                    break;
                                case 4:
                                    if (BackgroundMusic.volume == 0) {
                                        BackgroundMusic.playLooping();
                                        BackgroundMusic.volume = 20;
                                        BackgroundMusic.volumeControl.setLevel(20);
                                    } else {
                                        BackgroundMusic.adjustVolume(20);
                                    }

                                    if (BackgroundMusic.volume >= 100) {
                                        BackgroundMusic.volume = 100;
                                    }
                                    break;
                                case 5:
                                case 6:
                                    setState((byte) 13);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 19:
                            // Same paging as state 6, but back returns to the in-game menu.
                            switch (keyStates[1]) {
                                case 1:
                                case 3:
                                    --pageIndex;
                                    if (pageIndex < 0) {
                                        pageIndex = 0;
                                    }
                                    break;
                                case 2:
                                case 4:
                                    ++pageIndex;
                                    if (pageIndex > maxPage) {
                                        pageIndex = maxPage;
                                    }
                                    break;
                                case 6:
                                    pageIndex = 0;
                                    setState((byte) 13);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20:
                            // Confirm opens the link and ends the app; back returns to the main
                            // menu.
                            switch (keyStates[1]) {
                                case 5:
                                    openWebsite();
                                    BackgroundMusic.stop(true);
                                    mainState = -1;
                                    break;
                                case 6:
                                    setState((byte) 2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("input error , ex = ").append(e).append(" mainState = ").append(mainState).toString());
                }

                update();
                // serviceRepaints() makes paint() finish before the loop goes on, so paint-side
                // changes such as menu moves are done before the next input pass.
                repaint();
                serviceRepaints();

                // Busy-waits until the deadline, giving each pass a minimum length of 50 ms.
                while (frameEnd > System.currentTimeMillis()) {
                }
            } catch (Exception e) {
                // Any other exception in the frame is printed and the loop continues with the next
                // frame.
                System.out.println(new StringBuffer().append(" run er : ").append(e).toString());
            }
        }

        // Reached only after a handler sets mainState to -1.
        MIDlet1.exitApp();
    }

}
