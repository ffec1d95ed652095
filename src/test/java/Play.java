import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// drives the game the way its thread does: a frame is one paint, a key press one handleKey
final class Play {
    private static Graphics graphics;

    static GameScreen2 newGame() {
        // The emulator is started once per JVM; later games reuse it and its screen.
        if (graphics == null) {
            // an emulated device in this JVM, with an in-memory record store
            Headless.main(new String[0]);
            graphics = Image.createImage(GameScreen.designWidth, GameScreen.designHeight).getGraphics();
        }
        try {
            // Every game starts with no save. The exception when the store is absent is ignored.
            RecordStore.deleteRecordStore("mistforest");
        } catch (Exception e) {
        }
        // Closes the last test's player, so checks on the active player see only this game's.
        if (Sound.activePlayer != null) {
            Sound.activePlayer.close();
            Sound.activePlayer = null;
        }
        // These statics outlive a game, so each test resets them.
        GameScreen2.gameMode = 0;
        GameScreen2.cameraLocked = false;
        SoftKey.resetFrame();
        SoftKey.resetBanner();
        return new GameScreen2();
    }

    // the title, reached with the sound off
    static GameScreen2 atTitle() {
        GameScreen2 game = newGame();
        // The right soft key answers the sound question with off.
        game.handleKey(-7);
        until(game, 11);
        frames(game, 1);
        return game;
    }

    // a saved story continued from the title, played up to the first frame of play
    static GameScreen2 atStoryLevel(int room) {
        GameScreen2 game = atTitle();
        game.state.save.room = room;
        game.state.save.storyStarted = true;
        game.state.save.save();
        // Right then fire picks continue, which loads the saved room.
        keys(game, new int[]{-4, -5});
        pastBanner(game);
        return game;
    }

    // the level's banner closed with a key, then on to play
    static void pastBanner(GameScreen2 game) {
        until(game, 31);
        // Five frames let the banner's four opening steps finish before the key.
        frames(game, 5);
        game.handleKey(-5);
        until(game, 32);
    }

    static void moveTo(GameScreen2 game, int col, int row) {
        // This sets the cell directly without a key press, so no board opens and the hint is not
        // recounted until he steps.
        game.state.player.x = col * 32;
        game.state.player.y = row * 32;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so only the colour is compared.
        return rgb[0] & 0xFFFFFF;
    }

    // the next frame, drawn on a screen of its own
    static Image shot(GameScreen2 game) {
        Image screen = Image.createImage(GameScreen.designWidth, GameScreen.designHeight);
        game.paint(screen.getGraphics());
        return screen;
    }

    // the colour at the top left of a world sprite as it is drawn
    static int pixelOf(Menu sprite) {
        Image screen = Image.createImage(GameScreen.designWidth, GameScreen.designHeight);
        sprite.paint(screen.getGraphics());
        return pixel(screen, AudioManager.toScreenX(sprite.x + sprite.item.offsetX),
                AudioManager.toScreenY(sprite.y + sprite.item.offsetY));
    }

    static void frames(GameScreen2 game, int count) {
        for (int i = 0; i < count; i++) {
            game.paint(graphics);
        }
    }

    // runs frames until the game is in the state
    static void until(GameScreen2 game, int state) {
        // Capped at 2000 frames, so a state that never comes fails instead of hanging.
        for (int i = 0; i < 2000 && AudioManager.state != state; i++) {
            game.paint(graphics);
        }
        if (AudioManager.state != state) {
            fail("state " + AudioManager.state + " instead of " + state);
        }
    }

    static void keys(GameScreen2 game, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            game.handleKey(keys[i]);
            // Ten frames after each key let the move or the menu finish before the next one.
            frames(game, 10);
        }
    }
}
