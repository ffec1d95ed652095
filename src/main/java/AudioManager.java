/*
 * Holds the running level as static and instance state. loadLevel picks the level number for the
 * current game mode from SaveData, builds a TileMap, fills column-by-row grids of Menu sprites
 * from each cell's flag, and places Jack, the hint and goal sprites, and the camera. updateWorld
 * runs each frame: it passes pending DataLoader text to the scene, resolves Jack's finished steps
 * through arrive (trap, hint count, goal), starts the death sequence once, and eases the camera
 * toward its target. useItem and respawn change the grids and Jack between frames. respawn reaches
 * the instance through the static world field, which the constructor sets, so an instance must
 * exist first.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import _Project.engine.data.DataLoader;

// the game world: the state of the game, the level's map, Jack, the boards and traps on it, and the camera
public final class AudioManager {
    // the codes of the map's cells
    private static final int BOARD = 1;
    private static final int TRAP = 2;
    private static final int WALL = 3;
    private static final int TREE = 4;
    private static final int START = 5;
    private static final int GOAL = 6;
    /**
     * Cell size in pixels: a cell's world position is its index times 32, and x / CELL gives the
     * column back, e.g. x 96 is column 3; Menu.step uses the literal 32 for the same purpose.
     */
    private static final int CELL = 32;
    /**
     * 60 * 40 = 2400, the value timeLeft is refilled to by item 0 and by respawn once it has run
     * out.
     */
    private static final int FULL_TIME = 60 * 40;
    /**
     * Largest camera move per axis per frame, e.g. a gap of 40 pixels closes as 16, 16, 8.
     */
    private static final int CAMERA_SPEED = 16;
    // the four directions: left, right, up, down
    static final int[] DX = {-1, 1, 0, 0};
    /**
     * Indexed by a direction 0..3; useItem and Menu.step read DX and DY with the same index, so
     * the two arrays must keep matching order.
     */
    static final int[] DY = {0, 0, -1, 1};
    // the eight neighbours of a cell
    private static final int[] NX = {-1, 0, 1, -1, 1, -1, 0, 1};
    /**
     * NX[i] and NY[i] form one offset, read row by row from the top-left; neighborMarks[i] is
     * placed at the same offset, so this order also fixes which mark belongs to which neighbour.
     */
    private static final int[] NY = {-1, -1, -1, 0, 0, 1, 1, 1};

    public static int state;
    public static int level;
    public static TileMap map;
    /**
     * 0 until updateWorld first sees Jack in action 31, then 1 so the death setup runs only once;
     * loadLevel and respawn set it back to 0.
     */
    public static int deathStage;
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static Player bgmPlayer;
    // 0: the camera pans to its target and stays; 1: it follows Jack
    private static byte cameraMode;
    /**
     * The sprite aimCamera centres on; in mode 1 updateWorld replaces it with player every frame.
     */
    private static Menu cameraTarget;
    /**
     * The last instance constructed; static respawn works on it.
     */
    private static AudioManager world;

    public GameScreen2 scene;
    public SaveData save = new SaveData();
    public Menu player;
    public Menu[] neighborMarks;
    public Menu hintSprite;
    public Menu goalSprite;
    public Menu endingSprite;
    public Menu upperLayer;
    public Menu topLayer;
    /**
     * Grids indexed [column][row] and sized from the map in loadLevel; null means the cell has no
     * such sprite. floor holds boards, including those under traps; traps holds trap sprites;
     * props holds what item 5 places; objects holds trees.
     */
    public Menu[][] floor;
    public Menu[][] traps;
    public Menu[][] props;
    public Menu[][] objects;
    public Image splashBackground;
    public Image splashLogo;
    public Image splashBar;
    public Menu splashAnim;
    private int goalCol;
    private int goalRow;

    /**
     * Replaces any earlier instance in the static world field.
     */
    public AudioManager(GameScreen2 scene) {
        this.scene = scene;
        world = this;
    }

    public static void setState(int state) {
        AudioManager.state = state;
    }

    public static void openUrl(String url) {
        try {
            _Project.instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the splash images (each null if absent), a screen-space logo animation whose frames
     * come from LogoImages, and a realized but not started player for /sound/0.wav; if the player
     * fails, the error is printed and bgmPlayer keeps its old value.
     */
    public final void loadSplash() {
        splashBackground = Res.loadImage("logo/splash_back");
        splashLogo = Res.loadImage("logo/splash_logo");
        splashBar = Res.loadImage("logo/splash_bar");
        Item logo = new Item();
        logo.load("/logo/logo.anu", LogoImages.getInstance());
        splashAnim = new Menu();
        splashAnim.item = logo;
        splashAnim.space = 1;
        splashAnim.activate((byte) 0);
        try {
            bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/0.wav"), "audio/x-wav");
            bgmPlayer.realize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // safe to call again once released
    public final void releaseSplash() {
        splashBackground = null;
        splashLogo = null;
        splashBar = null;
        if (splashAnim != null) {
            splashAnim.release();
            splashAnim = null;
        }
        if (bgmPlayer != null) {
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }

    /**
     * The Item for a kind is loaded on first use and shared by every sprite of that kind. The
     * action is set last because setAction picks its animation from the item and the direction
     * already on the sprite.
     */
    public static void initSprite(Menu sprite, byte kind, byte action, int x, int y, byte space, boolean flipped,
                                  boolean enabled) {
        Item item = GameScreen2.items[kind];
        if (item.animations == null) {
            item.load(kind);
        }
        sprite.item = item;
        sprite.kind = kind;
        sprite.x = x;
        sprite.y = y;
        sprite.space = space;
        sprite.flipped = flipped;
        sprite.setEnabled(enabled);
        sprite.setAction(action);
    }

    /**
     * A world-space sprite at the cell's top-left pixel, e.g. column 2, row 3 gives (64, 96),
     * facing direction 0 and in action 0.
     */
    private static Menu newSprite(int kind, int col, int row, boolean enabled) {
        Menu sprite = new Menu();
        initSprite(sprite, (byte) kind, (byte) 0, col * CELL, row * CELL, (byte) 0, false, enabled);
        return sprite;
    }

    // the level of the mode being played; a story starts from what was saved
    public final void loadLevel() {
        // Only story mode (0) reloads the save; the other modes use the level numbers already held
        // in memory.
        switch (GameScreen2.gameMode) {
            case 0:
                save.load();
                level = save.room;
                break;
            case 1:
                level = save.challengeLevel;
                break;
            default:
                level = save.braveLevel;
                break;
        }
        map = new TileMap("/map/maps.bin", "level" + level);
        map.loadImages("/map");
        map.setViewport(GameScreen.designWidth, GameScreen.designHeight);
        int cols = map.getColumns();
        int rows = map.getRows();
        floor = new Menu[cols][rows];
        traps = new Menu[cols][rows];
        props = new Menu[cols][rows];
        objects = new Menu[cols][rows];
        for (int c = 0; c < cols; c++) {
            for (int r = 0; r < rows; r++) {
                // Cells with other flags, walls included, get no sprite; canEnter reads walls from
                // the map itself. A TRAP cell gets a trap sprite, hidden until activated, over a
                // board. player exists only once a START cell is scanned, and with several START
                // cells the last one scanned is kept.
                switch (map.getTileFlags(c, r)) {
                    case TRAP:
                        traps[c][r] = newSprite(17, c, r, false);
                        floor[c][r] = newSprite(16, c, r, true);
                        break;
                    case BOARD:
                        floor[c][r] = newSprite(16, c, r, true);
                        break;
                    case TREE:
                        objects[c][r] = newSprite(22, c, r, true);
                        break;
                    case START:
                        player = newSprite(0, c, r, true);
                        player.startCol = c;
                        player.startRow = r;
                        break;
                    case GOAL:
                        goalCol = c;
                        goalRow = r;
                        break;
                }
            }
        }
        // Direction 2 is up in DX/DY. parts[0] is a hidden kind-1 sprite that updateWorld moves to
        // Jack and plays when he dies.
        player.setDirection((byte) 2);
        player.parts = new Menu[]{newSprite(1, player.startCol, player.startRow, false)};
        neighborMarks = new Menu[8];
        for (int i = 0; i < 8; i++) {
            neighborMarks[i] = newSprite(18, 0, 0, false);
        }
        // hintSprite then follows Jack each frame; topLayer has space 1, so it is drawn at screen
        // position (0, 0) and does not follow the camera.
        hintSprite = newSprite(19, player.startCol, player.startRow, true);
        goalSprite = newSprite(20, goalCol, goalRow, true);
        upperLayer = newSprite(25, goalCol, goalRow, true);
        topLayer = new Menu();
        initSprite(topLayer, (byte) 26, (byte) 0, 0, 0, (byte) 1, false, true);
        scene.timeScore = 0;
        scene.moveScore = 0;
        scene.hitScore = 0;
        deathStage = 0;
        // Item 2 sets this to true; each level starts with it false.
        GameScreen2.cameraLocked = false;
        // focusCamera computes the target for Jack; copying it into cameraX and cameraY makes the
        // view start there instead of panning in, and mode 1 then follows Jack.
        focusCamera(player);
        cameraX = cameraTargetX;
        cameraY = cameraTargetY;
        cameraMode = 1;
        map.setCamera(cameraX, cameraY);
        // Needs player, hintSprite and traps already built.
        showHint();
        GameScreen2.sound.play((byte) 3);
        if (GameScreen2.gameMode == 0) {
            switch (level) {
                case 1:
                case 2:
                case 5:
                case 6:
                case 8:
                case 13:
                case 16:
                case 18:
                case 20:
                    scene.tutorial.loadScript((byte) level);
                    scene.tutorial.startTrack(false, 0);
                    break;
            }
        }
    }

    // after a cleared level: the next one of the mode, or the end of the mode
    public final void nextLevel() {
        // Story mode ends at level 20 with state 32 and a toast; before that it increments and
        // saves the room. In the other modes, saveModeResult runs before the increment, so the
        // level written to storage is the one just cleared, and the increment stays in memory
        // only.
        switch (GameScreen2.gameMode) {
            case 0:
                if (level == 20) {
                    setState(32);
                    GameScreen2.showToast(6, "天就要亮了");
                    return;
                }
                save.room++;
                save.save();
                break;
            case 1:
                if (level == 23) {
                    save.challengeCleared = true;
                    saveModeResult();
                }
                save.challengeLevel++;
                break;
            default:
                if (level == 26) {
                    save.braveThirdCleared = true;
                    saveModeResult();
                }
                if (level == 29) {
                    save.braveCleared = true;
                    saveModeResult();
                }
                save.braveLevel++;
                break;
        }
        // Levels 23 and 29 end a mode and lead to scene state 11; any other level leads to 21.
        scene.leaveState(32);
        if (level == 23 || level == 29) {
            scene.changeState(11);
        } else {
            scene.changeState(21);
        }
    }

    // saves what a mode unlocked, with the story's candles rather than the mode's
    private void saveModeResult() {
        // scene.savedHealth replaces candles only while writing. For example, with candles 3 and
        // savedHealth 7, the save holds 7 and the game keeps 3.
        int candles = save.candles;
        save.candles = scene.savedHealth;
        save.save();
        save.candles = candles;
    }

    public final void grantReward() {
        save.candles++;
    }

    public final void useItem() {
        int item = scene.selectedItem;
        // Items 3 and above act on the cell in pickMenu's direction. Item 4 adds the offset once
        // more, so from (5, 5) facing right it tries (7, 5).
        int col = player.x / CELL;
        int row = player.y / CELL;
        if (item >= 3) {
            col += DX[scene.pickMenu.direction];
            row += DY[scene.pickMenu.direction];
        }
        switch (item) {
            case 0:
                scene.timeLeft = FULL_TIME;
                break;
            case 1:
                for (int i = 0; i < 8; i++) {
                    // Marks for neighbours outside the map stay hidden; a shown mark plays
                    // animation 1 over an unfilled trap and 0 otherwise.
                    if (inside(col + NX[i], row + NY[i])) {
                        neighborMarks[i].x = (col + NX[i]) * CELL;
                        neighborMarks[i].y = (row + NY[i]) * CELL;
                        neighborMarks[i].activate((byte) (isTrap(col + NX[i], row + NY[i]) ? 1 : 0));
                    }
                }
                break;
            case 2:
                GameScreen2.cameraLocked = true;
                break;
            case 3:
                if (isTrap(col, row)) {
                    // tileState 2 makes isTrap ignore this trap, so the hint count drops at once.
                    traps[col][row].tileState = 2;
                    traps[col][row].activate((byte) 1);
                }
                showHint();
                break;
            case 4:
                col += DX[scene.pickMenu.direction];
                row += DY[scene.pickMenu.direction];
                if (canEnter(col, row)) {
                    // Only the landing cell is checked, so the cell in between may be a wall;
                    // moveTo does nothing while Jack is in action 31.
                    player.moveTo(col * CELL, row * CELL);
                }
                break;
            case 5:
                // A cell holds at most one prop, but using the item again still spends it.
                if (inside(col, row) && props[col][row] == null) {
                    props[col][row] = newSprite(23, col, row, true);
                }
                break;
        }
        // Every branch, including one that had no effect, spends one item and counts as a move.
        save.itemCounts[item]--;
        save.currentItem = item;
        scene.moveScore++;
        if (state == 33) {
            scene.leaveState(33);
        }
        setState(32);
    }

    // once a frame, from drawWorld
    public final void updateWorld() {
        // Cleared before the dialog opens so each message is shown only once.
        if (DataLoader.text != null) {
            String text = DataLoader.text;
            DataLoader.text = null;
            scene.showDialog(text, DataLoader.type, DataLoader.entry);
        }
        // Menu.update sets arrived when a step ends; clearing it here makes arrive run once per
        // step.
        if (player.arrived) {
            player.arrived = false;
            arrive(player.x / CELL, player.y / CELL);
        }
        // arrive sets action 31 on a trap. deathStage keeps this block to the first frame: Jack is
        // hidden, and parts[0] plays in his place.
        if (player.action == 31 && deathStage == 0) {
            deathStage = 1;
            player.setEnabled(false);
            player.parts[0].x = player.x;
            player.parts[0].y = player.y;
            player.parts[0].activate((byte) 0);
        }
        if (cameraMode == 1) {
            cameraTarget = player;
        }
        aimCamera();
        // For example, from 0 toward a target of 40 the camera goes 16, 32, 40.
        cameraX += Math.max(-CAMERA_SPEED, Math.min(CAMERA_SPEED, cameraTargetX - cameraX));
        cameraY += Math.max(-CAMERA_SPEED, Math.min(CAMERA_SPEED, cameraTargetY - cameraY));
        map.setCamera(cameraX, cameraY);
        hintSprite.x = player.x;
        hintSprite.y = player.y;
        GameScreen2.displayX = player.x + CELL / 2;
        GameScreen2.displayY = player.y - CELL / 4;
    }

    // Jack has ended a step on this cell
    private void arrive(int col, int row) {
        // Item 1's marks are cleared on every landing. The board gets tileState 1, which
        // Menu.update turns into its animation.
        clearMarks();
        if (floor[col][row] != null) {
            floor[col][row].tileState = 1;
        }
        // On a live trap the step ends here: the trap is revealed, a hit is counted, and Jack
        // enters action 31, so no hint update or goal check follows.
        if (isTrap(col, row)) {
            traps[col][row].tileState = 1;
            traps[col][row].activate((byte) 0);
            scene.hitScore++;
            player.setAction((byte) 31);
            return;
        }
        showHint();
        if (col == goalCol && row == goalRow) {
            // At the goal, other modes go to state 36, story level 20 starts tutorial track 1, and
            // other story levels go to 43.
            if (GameScreen2.gameMode != 0) {
                scene.changeState(36);
            } else if (level == 20) {
                scene.tutorial.startTrack(false, 1);
            } else {
                scene.changeState(43);
            }
        }
    }

    // a candle is lost and Jack starts again at the start cell
    public static void respawn(int col, int row) {
        // Takes one candle in memory without checking the count. Clearing moving and arrived stops
        // an unfinished step from ending and calling arrive at the new place, and action 0 lifts
        // the action-31 block in moveTo.
        AudioManager w = world;
        w.save.candles--;
        w.player.x = col * CELL;
        w.player.y = row * CELL;
        w.player.moving = false;
        w.player.arrived = false;
        w.player.setEnabled(true);
        w.player.setAction((byte) 0);
        deathStage = 0;
        w.clearMarks();
        w.showHint();
        if (w.scene.timeLeft <= 0) {
            w.scene.timeLeft = FULL_TIME;
        }
    }

    // how many traps lie among the eight neighbours of Jack's cell
    private void showHint() {
        // Outside cells count as no trap. For example, traps to the left and below-right give 2,
        // which becomes the hint sprite's animation index.
        int count = 0;
        for (int i = 0; i < 8; i++) {
            if (isTrap(player.x / CELL + NX[i], player.y / CELL + NY[i])) {
                count++;
            }
        }
        GameScreen2.displayValue = count;
        hintSprite.setAnimation(count);
    }

    private void clearMarks() {
        for (int i = 0; i < 8; i++) {
            neighborMarks[i].setEnabled(false);
            neighborMarks[i].tileState = 0;
        }
    }

    private static boolean inside(int col, int row) {
        return col >= 0 && row >= 0 && col < map.getColumns() && row < map.getRows();
    }

    // a trap that has not been filled
    private boolean isTrap(int col, int row) {
        // A trap revealed by stepping (tileState 1) still counts; only a filled one (2) does not.
        return inside(col, row) && traps[col][row] != null && traps[col][row].tileState != 2;
    }

    public static boolean canEnter(int col, int row) {
        // Only walls and trees block, so traps, boards, start and goal can be entered; Menu.step
        // and item 4 rely on this.
        return inside(col, row) && map.getTileFlags(col, row) != WALL && map.getTileFlags(col, row) != TREE;
    }

    /**
     * Mode 0 keeps this target until setCameraMode(1), because updateWorld replaces the target
     * only in mode 1.
     */
    public static void focusCamera(Menu target) {
        cameraTarget = target;
        cameraMode = 0;
        aimCamera();
    }

    public static void setCameraMode(byte mode) {
        cameraMode = mode;
    }

    // the target in the middle of the screen, the view kept inside the map
    private static void aimCamera() {
        // The view's corner is clamped to 0..map size minus screen size. With a design width of
        // 240, a target at x 64 gives 64 + 16 - 120 = -40, clamped to 0; a map narrower than the
        // screen also gives 0.
        cameraTargetX = Math.max(0, Math.min(map.getPixelWidth() - GameScreen.designWidth,
                cameraTarget.x + CELL / 2 - GameScreen.designWidth / 2));
        cameraTargetY = Math.max(0, Math.min(map.getPixelHeight() - GameScreen.designHeight,
                cameraTarget.y + CELL / 2 - GameScreen.designHeight / 2));
    }

    public static int toScreenX(int x) {
        // World pixels to screen pixels; Menu.paint applies these to space-0 sprites.
        return x - cameraX;
    }

    public static int toScreenY(int y) {
        return y - cameraY;
    }
}
