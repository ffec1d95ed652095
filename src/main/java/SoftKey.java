/*
 * Draws everything laid over the play area from static state shared across calls. The box and the
 * banner each keep a phase and a step from 0 to OPEN_STEPS; every paint call moves both on once,
 * so a caller sets phase 1 or 3, paints each frame, and reads the phase back to learn when the box
 * or banner has finished opening or closing. Images come in through the load methods and go
 * through the release ones. The fog keeps one built image and a pixel buffer that is refilled
 * whenever the circle's size changes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// what is drawn over the game: the framed box of prompts and menus, the soft keys,
// the level banner, the HUD, the item column and the fog around Jack
public final class SoftKey {
    // phases of the box and the banner: 1 opening, 0 open, 3 closing, 2 closed
    private static final int OPEN_STEPS = 4;
    /**
     * Indexed by the label byte of paintSoftKey; entry 4 is empty and draws no text.
     */
    private static final String[] LABELS = {"确定", "返回", "取消", "菜单", "", "道具", "切换"};
    private static final int[] LIGHT_RADII = {110, 85, 60};

    /**
     * Horizontal centre of the box, not its left edge: paintFrame centres the width on it.
     */
    private static int frameX;
    /**
     * Top of the fully open box; a box that is still growing is centred within frameHeight below
     * this.
     */
    private static int frameY;
    private static int frameWidth;
    private static int frameHeight;
    private static byte framePhase = 2;
    private static int frameStep;
    private static Image panel;

    private static int bannerX;
    private static int bannerY;
    private static byte bannerPhase = 2;
    private static int bannerStep;
    private static Image banner;

    private static Image candleIcon;
    private static Image clockIcon;
    private static Image itemIcons;

    private static byte lightType;
    private static Image light;
    private static int[] lightMask;

    public static void setFrame(int centerX, int y, int width, int height) {
        frameX = centerX;
        // y is taken below the bar at the top of the screen: what the boxes hold starts at y 40
        frameY = y + 22;
        frameWidth = width;
        frameHeight = height;
    }

    public static void setPhase(byte phase) {
        framePhase = phase;
    }

    public static byte getPhase() {
        return framePhase;
    }

    public static void resetFrame() {
        framePhase = 2;
        frameStep = 0;
    }

    public static void loadPanel() {
        panel = Res.loadImage("kuang");
    }

    public static void releasePanel() {
        panel = null;
    }

    // the box opens and closes over a few frames
    public static void paintFrame(Graphics g) {
        // The step moves first and the phase is judged on the new step. From closed, setPhase(1)
        // and four paints give steps 1, 2, 3 and 4, and the fourth leaves the phase at 0. Closing
        // takes four paints down to step 0 and phase 2.
        frameStep = nextStep(framePhase, frameStep);
        framePhase = nextPhase(framePhase, frameStep);
        // A 200 by 100 box at step 2 is 100 by 50, with its left at frameX minus 50 and its top at
        // frameY plus 25, so it grows from its centre.
        int w = frameWidth * frameStep / OPEN_STEPS;
        int h = frameHeight * frameStep / OPEN_STEPS;
        int left = frameX - w / 2;
        int top = frameY + (frameHeight - h) / 2;
        if (w > 0 && h > 0) {
            TileMap.fillRect(g, left, top, w, h, 6913892);
            TileMap.fillRect(g, left + 2, top + 2, w - 4, h - 4, 2691585);
        }
        // The corner image goes on all four corners, and only once the box is fully open.
        if (framePhase == 0 && panel != null) {
            TileMap.drawImage(g, panel, left, top);
            TileMap.drawImage(g, panel, left + w - panel.getWidth(), top);
            TileMap.drawImage(g, panel, left, top + h - panel.getHeight());
            TileMap.drawImage(g, panel, left + w - panel.getWidth(), top + h - panel.getHeight());
        }
    }

    // side 0 is the left soft key, 1 the right one
    public static void paintSoftKey(Graphics g, byte side, byte label) {
        int x = side == 0 ? 4 : GameScreen.designWidth - 4;
        TileMap.drawOutlinedText(g, LABELS[label], x, GameScreen.designHeight - 2, 16777215, 0,
                Graphics.BOTTOM | (side == 0 ? Graphics.LEFT : Graphics.RIGHT));
    }

    public static void setBannerPosition(int centerX, int y) {
        bannerX = centerX;
        bannerY = y;
    }

    public static void setBannerPhase(byte phase) {
        bannerPhase = phase;
    }

    public static byte getBannerPhase() {
        return bannerPhase;
    }

    public static void loadBanner() {
        banner = Res.loadImage("guanka");
    }

    public static void releaseBanner() {
        banner = null;
    }

    public static void resetBanner() {
        bannerPhase = 2;
        bannerStep = 0;
    }

    public static void paintBanner(Graphics g) {
        bannerStep = nextStep(bannerPhase, bannerStep);
        bannerPhase = nextPhase(bannerPhase, bannerStep);
        // The banner is revealed from its middle outward. For a 120-pixel banner at step 1, w is
        // 30, the clip starts 45 pixels into the image, and it is drawn at bannerX minus 15.
        if (banner != null && bannerStep > 0) {
            int w = banner.getWidth() * bannerStep / OPEN_STEPS;
            TileMap.drawImageClip(g, banner, bannerX - w / 2, bannerY, (banner.getWidth() - w) / 2, 0, w,
                    banner.getHeight());
        }
    }

    public static void paintLevelTitle(Graphics g, int number) {
        // Shown only while the banner is fully open; anchor 17 is HCENTER plus TOP, and the offset
        // puts the middle of the text 20 pixels below bannerY.
        if (bannerPhase == 0) {
            TileMap.drawOutlinedText(g, "第" + number + "关", bannerX, bannerY + 20 - GameScreen.fontHeight / 2,
                    16777215, 0, 17);
        }
    }

    private static int nextStep(byte phase, int step) {
        if (phase == 1 && step < OPEN_STEPS) {
            return step + 1;
        }
        if (phase == 3 && step > 0) {
            return step - 1;
        }
        return step;
    }

    private static byte nextPhase(byte phase, int step) {
        if (phase == 1 && step == OPEN_STEPS) {
            return 0;
        }
        if (phase == 3 && step == 0) {
            return 2;
        }
        return phase;
    }

    public static void loadHud() {
        candleIcon = Res.loadImage("lazhu");
        clockIcon = Res.loadImage("shijian");
    }

    public static void releaseHud() {
        candleIcon = null;
        clockIcon = null;
    }

    public static void paintCandles(Graphics g, int candles) {
        TileMap.drawImage(g, candleIcon, 4, 2);
        TileMap.drawOutlinedText(g, "x" + candles, 24, 6, 16777215, 0, 20);
    }

    // the time is counted in frames, ten a second
    public static void paintTime(Graphics g, int time, int y) {
        TileMap.drawImage(g, clockIcon, GameScreen.designWidth - 60, y - 8);
        // Rounds up so that a part second still shows: 2400 frames show 240, 1 frame shows 1, and
        // only 0 shows 0.
        TileMap.drawOutlinedText(g, String.valueOf((time + 9) / 10), GameScreen.designWidth - 40, y - 8,
                16777215, 0, 20);
    }

    public static void loadItemIcons() {
        itemIcons = Res.loadImage("daoju");
    }

    public static void releaseItemIcons() {
        itemIcons = null;
    }

    // the quick item and how many of it are left, between the soft keys
    public static void paintSelectedItem(Graphics g, int item, int[] counts) {
        int x = GameScreen.designWidth / 2 - 24;
        int y = GameScreen.designHeight - 20;
        TileMap.drawImageClip(g, itemIcons, x, y, item * 24, 0, 24, 16);
        TileMap.drawOutlinedText(g, "x" + counts[item], x + 28, y, 16777215, 0, 20);
    }

    // a column at the right, item 0 lowest; the chosen slot is taller and pushes the ones above it up
    public static void paintItemMenu(Graphics g, int selected, int[] counts) {
        for (int i = 0; i < 6; i++) {
            // Slots are 23 pixels apart; the chosen one is 13 pixels taller, so it and every slot
            // above it move up by 13. With selected 2, slot 0 is at 194, slot 1 at 171, slot 2 at
            // 135 with height 32, and slot 3 at 112.
            int y = 194 - 23 * i - (i >= selected ? 13 : 0);
            int h = i == selected ? 32 : 19;
            TileMap.fillRect(g, 211, y, 27, h, i == selected ? 16763904 : 6913892);
            TileMap.fillRect(g, 212, y + 1, 25, h - 2, 2691585);
            TileMap.drawImageClip(g, itemIcons, 212, y + 1, i * 24, 0, 24, 16);
            TileMap.drawText(g, String.valueOf(counts[i]), 236, y + h - GameScreen.fontHeight, 16777215,
                    Graphics.TOP | Graphics.RIGHT);
        }
    }

    public static void loadLight() {
        // Sized for the largest light, a square of side 220, so every smaller circle fits in the
        // same buffer using a row width of its own size.
        lightMask = new int[4 * LIGHT_RADII[0] * LIGHT_RADII[0]];
    }

    public static void releaseLight() {
        light = null;
    }

    public static void releaseLightMask() {
        lightMask = null;
    }

    public static void setLightType(byte type) {
        lightType = type;
        light = null;
    }

    // darkness all round but for a soft circle of light at x, y; smaller when Jack does not carry it
    public static void paintLight(Graphics g, int x, int y, boolean carried) {
        int radius = LIGHT_RADII[lightType] / (carried ? 1 : 2);
        int size = radius * 2;
        // Rebuilt only when there is no image or the size has changed, as when the light is picked
        // up or put down; the buffer is allocated again if releaseLightMask has dropped it.
        if (light == null || light.getWidth() != size) {
            if (lightMask == null) {
                loadLight();
            }
            // Clear out to two thirds of the radius, then alpha rises linearly to opaque black at
            // the radius. For radius 110, clear is 73, and a pixel 91 away gets (91 - 73) * 255 /
            // 37, which is 124.
            int clear = radius * 2 / 3;
            for (int py = 0; py < size; py++) {
                for (int px = 0; px < size; px++) {
                    int dx = px - radius;
                    int dy = py - radius;
                    int d = (int) Math.sqrt(dx * dx + dy * dy);
                    int alpha = d <= clear ? 0 : d >= radius ? 255 : (d - clear) * 255 / (radius - clear);
                    lightMask[py * size + px] = alpha << 24;
                }
            }
            light = Image.createRGBImage(lightMask, size, size, true);
        }
        // a carried light comes with the top left corner of Jack's cell
        if (carried) {
            x += 16;
            y += 16;
        }
        int left = x - radius;
        int top = y - radius;
        g.drawImage(light, left, top, Graphics.TOP | Graphics.LEFT);
        int w = GameScreen.designWidth;
        int h = GameScreen.designHeight;
        // Black bands above, below, left and right of the square cover everything outside it.
        TileMap.fillRect(g, 0, 0, w, top, 0);
        TileMap.fillRect(g, 0, top + size, w, h - top - size, 0);
        TileMap.fillRect(g, 0, top, left, size, 0);
        TileMap.fillRect(g, left + size, top, w - left - size, size, 0);
    }
}
