import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// drives the game the way its thread does: a frame is one paint, a key press one handleKey
final class Play {
    private static Graphics graphics;

    static GameScreen2 newGame() {
        if (graphics == null) {
            // an emulated device in this JVM, with an in-memory record store
            Headless.main(new String[0]);
            graphics = Image.createImage(GameScreen.designWidth, GameScreen.designHeight).getGraphics();
        }
        try {
            RecordStore.deleteRecordStore("mistforest");
        } catch (Exception e) {
        }
        GameScreen2.gameMode = 0;
        GameScreen2.cameraLocked = false;
        SoftKey.resetFrame();
        SoftKey.resetBanner();
        return new GameScreen2();
    }

    static void frames(GameScreen2 game, int count) {
        for (int i = 0; i < count; i++) {
            game.paint(graphics);
        }
    }

    // runs frames until the game is in the state
    static void until(GameScreen2 game, int state) {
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
            frames(game, 6);
        }
    }
}
