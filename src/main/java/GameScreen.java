/*
 * Runs the game's canvas, a full-screen GameCanvas that passes each key press to a GameScreen2
 * scene and keeps a bitmask of held keys that isKeyDown reads. A loop meant for its own thread
 * requests a repaint, then pads each frame to at least 100 ms. Painting clears the canvas and
 * hands the Graphics to the scene. When the platform hides the canvas, the scene and the sound are
 * paused. The font, canvas size and key tables are static and set once in the static block, so
 * run, the key callbacks and isKeyDown all share one set of tables.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Loop condition for run. Because it is static, setting it to false ends the loop in any
     * thread running run on any instance.
     */
    public static boolean running = true;
    /**
     * Graphics last handed to paint, kept in a static field and replaced whenever paint receives a
     * different object.
     */
    private static Graphics screenGraphics;
    public Display display;
    public static Font font;
    public static int fontHeight;

    public GameScreen2 scene;

    public static int designWidth;
    public static int designHeight;
    public static int canvasWidth;
    private static int canvasHeight;
    /**
     * Bits of the keys held now. Bit n belongs to the key whose slot in keyValues is n, so
     * isKeyDown(n, ...) tests that same key.
     */
    private static int keyMask;
    /**
     * Per-key slots 0 to 18, indexed like the bits of keyMask. keyReleased zeroes the slot of the
     * released key.
     */
    private static int[] keyValues;
    private static int[] keyStates;
    /**
     * Per-key frame countdowns. run lowers each positive entry once per frame and clears the
     * matching keyStates entry when it reaches zero.
     */
    private static int[] keyHoldFrames;
    /**
     * Frame timing for run. frameStart is when the pass began, frameTime is how long the repaint
     * request took, and frameCount counts the frames since lastFpsTime.
     */
    private long frameTime;
    private long frameStart;
    private int frameCount;
    private long lastFpsTime;
    private long totalFrames;

    protected GameScreen() {
        // false keeps key events coming to keyPressed and keyReleased instead of suppressing them.
        super(false);
        totalFrames = 0L;
        setFullScreenMode(true);
        scene = new GameScreen2();
    }

    /**
     * The display field must be assigned by the caller before this runs, because nothing in this
     * class sets it.
     */
    public final void show() {
        display.setCurrent(this);
    }

    protected final void keyPressed(int keyCode) {
        // The bit is set before the scene sees the press, so a handler that calls isKeyDown
        // already finds the key held. Codes that keyToMask does not map add no bit.
        keyMask |= keyToMask(keyCode);
        this.scene.handleKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // Only this key's bit is cleared, so other held keys stay down. The switch then zeroes the
        // slot whose index matches that bit.
        keyMask &= ~keyToMask(keyCode);
        switch (keyCode) {
            case KEY_POUND:
                keyValues[18] = 0;
                break;
            case -7:
                keyValues[6] = 0;
                break;
            case -6:
                keyValues[5] = 0;
                break;
            case -5:
                keyValues[4] = 0;
                break;
            case -4:
                keyValues[3] = 0;
                break;
            case -3:
                keyValues[2] = 0;
                break;
            case -2:
                keyValues[1] = 0;
                break;
            case -1:
                keyValues[0] = 0;
                break;
            case KEY_STAR:
                keyValues[17] = 0;
                break;
            case KEY_NUM0:
                keyValues[7] = 0;
                break;
            case KEY_NUM1:
                keyValues[8] = 0;
                break;
            case KEY_NUM2:
                keyValues[9] = 0;
                break;
            case KEY_NUM3:
                keyValues[10] = 0;
                break;
            case KEY_NUM4:
                keyValues[11] = 0;
                break;
            case KEY_NUM5:
                keyValues[12] = 0;
                break;
            case KEY_NUM6:
                keyValues[13] = 0;
                break;
            case KEY_NUM7:
                keyValues[14] = 0;
                break;
            case KEY_NUM8:
                keyValues[15] = 0;
                break;
            case KEY_NUM9:
                keyValues[16] = 0;
        }

    }

    /**
     * Codes -1 to -7 map to bits 0 to 6, KEY_NUM0 to KEY_NUM9 to bits 7 to 16, KEY_STAR to bit 17
     * and KEY_POUND to bit 18. Any other code gives 0. For example, KEY_NUM5 gives 4096, which is
     * 1 << 12.
     */
    private static int keyToMask(int keyCode) {
        int result = 0;

        switch (keyCode) {
            case -1:
                result = 1;
                break;
            case -2:
                result = 2;
                break;
            case -3:
                result = 4;
                break;
            case -4:
                result = 8;
                break;
            case -5:
                result = 16;
                break;
            case -6:
                result = 32;
                break;
            case -7:
                result = 64;
                break;
            case KEY_POUND:
                result = 262144;
                break;
            case KEY_STAR:
                result = 131072;
                break;
            case KEY_NUM0:
                result = 128;
                break;
            case KEY_NUM1:
                result = 256;
                break;
            case KEY_NUM2:
                result = 512;
                break;
            case KEY_NUM3:
                result = 1024;
                break;
            case KEY_NUM4:
                result = 2048;
                break;
            case KEY_NUM5:
                result = 4096;
                break;
            case KEY_NUM6:
                result = 8192;
                break;
            case KEY_NUM7:
                result = 16384;
                break;
            case KEY_NUM8:
                result = 32768;
                break;
            case KEY_NUM9:
                result = 65536;
        }

        return result;
    }

    /**
     * Bits are numbered as in keyToMask, so isKeyDown(12, 0) is true while KEY_NUM5 is held.
     */
    public static boolean isKeyDown(int keyBit, int reserved) {
        int checkMask = 1 << keyBit;
        return (keyMask & checkMask) == checkMask;
    }

    /**
     * The platform calls this when the canvas leaves the screen. It stops the background player
     * only when AudioManager.state is 0, and a MediaException from stop is printed and then
     * ignored.
     */
    protected final void hideNotify() {
        System.gc();
        scene.paused = true;
        GameScreen2.sound.pause(GameScreen2.sound.currentTrack);
        if (AudioManager.state == 0) {
            try {
                AudioManager.bgmPlayer.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }

    }

    public final void paint(Graphics g) {
        if (screenGraphics != g) {
            screenGraphics = g;
        }

        // The font is reset only when it differs, so the scene always starts with the shared small
        // system font.
        if (g.getFont() != font) {
            g.setFont(font);
        }

        // Fills the whole canvas with a fixed colour before the scene draws, so anything the scene
        // leaves untouched shows that colour rather than the last frame.
        screenGraphics.setColor(16711680);
        screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        scene.paint(screenGraphics);
    }

    public final void run() {
        while (running) {
            totalFrames++;
            frameStart = System.currentTimeMillis();
            // repaint only queues a paint request, so frameTime measures the request rather than
            // the drawing.
            repaint(0, 0, canvasWidth, canvasHeight);
            frameTime = System.currentTimeMillis() - frameStart;

            // Counts down key hold timers once per frame, whatever the frame took.
            for (int keyIdx = 0; keyIdx < keyValues.length; keyIdx++) {
                if (keyHoldFrames[keyIdx] > 0) {
                    keyHoldFrames[keyIdx]--;
                    if (keyHoldFrames[keyIdx] == 0) {
                        keyStates[keyIdx] = 0;
                    }
                }
            }

            // A request that took 30 ms leads to a 70 ms sleep, and one that took 100 ms or more
            // leads to no sleep. Any exception from sleep is ignored.
            if (frameTime < 100L) {
                try {
                    Thread.sleep(100L - frameTime);
                } catch (Exception e) {
                }
            }

            // After more than 1000 ms since lastFpsTime, the counter restarts from zero at this
            // frame's start time.
            if (frameStart - lastFpsTime > 1000L) {
                lastFpsTime = frameStart;
                frameCount = 0;
            } else {
                frameCount++;
            }
        }

    }

    static {
        // Sets the small plain system font and a 240 by 320 design and canvas size. It also
        // creates 19 key slots, one for each bit that keyToMask can set.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        designWidth = 240;
        designHeight = 320;
        canvasWidth = 240;
        canvasHeight = 320;
        keyValues = new int[19];
        keyStates = new int[19];
        keyHoldFrames = new int[19];
    }
}
