import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

public final class GameScreen extends GameCanvas implements Runnable {
    public static boolean running = true;
    private static Graphics screenGraphics;
    public Display display;
    public static Font font;
    public static int fontHeight;

    public GameScreen2 scene;

    public static int designWidth;
    public static int designHeight;
    public static int canvasWidth;
    private static int canvasHeight;
    private static int keyMask;
    private static int[] keyValues;
    private static int[] keyStates;
    private static int[] keyHoldFrames;
    private long frameTime;
    private long frameStart;
    private int frameCount;
    private long lastFpsTime;
    private long totalFrames;

    protected GameScreen() {
        super(false);
        totalFrames = 0L;
        setFullScreenMode(true);
        scene = new GameScreen2();
    }

    public final void show() {
        display.setCurrent(this);
    }

    protected final void keyPressed(int keyCode) {
        keyMask |= keyToMask(keyCode);
        this.scene.handleKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        keyMask &= ~keyToMask(keyCode);
        switch (keyCode) {
            case 35:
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
            case 42:
                keyValues[17] = 0;
                break;
            case 48:
                keyValues[7] = 0;
                break;
            case 49:
                keyValues[8] = 0;
                break;
            case 50:
                keyValues[9] = 0;
                break;
            case 51:
                keyValues[10] = 0;
                break;
            case 52:
                keyValues[11] = 0;
                break;
            case 53:
                keyValues[12] = 0;
                break;
            case 54:
                keyValues[13] = 0;
                break;
            case 55:
                keyValues[14] = 0;
                break;
            case 56:
                keyValues[15] = 0;
                break;
            case 57:
                keyValues[16] = 0;
        }

    }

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
            case 35:
                result = 262144;
                break;
            case 42:
                result = 131072;
                break;
            case 48:
                result = 128;
                break;
            case 49:
                result = 256;
                break;
            case 50:
                result = 512;
                break;
            case 51:
                result = 1024;
                break;
            case 52:
                result = 2048;
                break;
            case 53:
                result = 4096;
                break;
            case 54:
                result = 8192;
                break;
            case 55:
                result = 16384;
                break;
            case 56:
                result = 32768;
                break;
            case 57:
                result = 65536;
        }

        return result;
    }

    public static boolean isKeyDown(int keyBit, int reserved) {
        int checkMask = 1 << keyBit;
        return (keyMask & checkMask) == checkMask;
    }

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

        if (g.getFont() != font) {
            g.setFont(font);
        }

        screenGraphics.setColor(16711680);
        screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        scene.paint(screenGraphics);
    }

    public final void run() {
        while (running) {
            totalFrames++;
            frameStart = System.currentTimeMillis();
            repaint(0, 0, canvasWidth, canvasHeight);
            frameTime = System.currentTimeMillis() - frameStart;

            for (int keyIdx = 0; keyIdx < keyValues.length; keyIdx++) {
                if (keyHoldFrames[keyIdx] > 0) {
                    keyHoldFrames[keyIdx]--;
                    if (keyHoldFrames[keyIdx] == 0) {
                        keyStates[keyIdx] = 0;
                    }
                }
            }

            if (frameTime < 100L) {
                try {
                    Thread.sleep(100L - frameTime);
                } catch (Exception e) {
                }
            }

            if (frameStart - lastFpsTime > 1000L) {
                lastFpsTime = frameStart;
                frameCount = 0;
            } else {
                frameCount++;
            }
        }

    }

    static {
        fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
        designWidth = 240;
        designHeight = 320;
        canvasWidth = 240;
        canvasHeight = 320;
        keyValues = new int[19];
        keyStates = new int[19];
        keyHoldFrames = new int[19];
    }
}
