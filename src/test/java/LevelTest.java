/*
 * Plays the title and story level 3 through Play, checking the states the game passes through, the
 * save, walking, hints, the light, traps, the clock and the goal, and also reads maps from an
 * archive. The tests wait on values of AudioManager.state through Play.until. As used here, -1 to
 * -4 move up, down, left and right, -5 and -6 confirm or choose, and -7 declines or backs out.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

// story level 3: start (3,13), goal (5,1), traps at (6,12), (6,9), (7,1), (9,5), walls at (9,3), (4,4)
public class LevelTest {
    @Test
    public void continueLoadsTheSavedLevelShowsItsBannerAndPansToTheGoal() {
        GameScreen2 game = Play.atTitle();
        game.state.save.room = 3;
        game.state.save.storyStarted = true;
        // Written so that the title's continue finds room 3.
        game.state.save.save();
        Play.keys(game, new int[]{-4, -5});
        Play.until(game, 31);
        assertEquals(3, AudioManager.level);
        // The tests wait five frames before each key that answers a box.
        Play.frames(game, 5);
        game.handleKey(-5);
        Play.until(game, 51);
        Play.until(game, 32);
        assertEquals(AudioManager.cameraTargetX, AudioManager.cameraX);
        assertEquals(AudioManager.cameraTargetY, AudioManager.cameraY);
        assertEquals(3 * 32, game.state.player.x);
        assertEquals(13 * 32, game.state.player.y);
    }

    @Test
    public void jackWalksOneCellAStepOpensTheBoardAndIsStoppedByWallsAndTheEdge() {
        GameScreen2 game = Play.atStoryLevel(3);
        // One step up from (3,12)'s neighbour below, the start at (3,13): the board he stands on
        // turns to state 1 while the one above it stays 0.
        Play.keys(game, new int[]{-1});
        assertEquals(12 * 32, game.state.player.y);
        assertEquals(1, game.state.floor[3][12].tileState);
        assertEquals(0, game.state.floor[3][11].tileState);
        // Four lefts from column 3 would pass column 0, so the last is refused.
        Play.keys(game, new int[]{-3, -3, -3, -3});
        assertEquals("the map's edge stops him", 0, game.state.player.x);
        Play.moveTo(game, 4, 5);
        Play.keys(game, new int[]{-1});
        assertEquals("a wall stops him", 5 * 32, game.state.player.y);
        Play.moveTo(game, 7, 8);
        Play.keys(game, new int[]{-1});
        assertEquals("a tree stops him", 8 * 32, game.state.player.y);
    }

    @Test
    public void theHintCountsTheTrapsAroundJack() {
        GameScreen2 game = Play.atStoryLevel(3);
        Play.moveTo(game, 7, 11);
        Play.keys(game, new int[]{-1});
        assertEquals("(6,9) only", 1, GameScreen2.displayValue);
        // From (8,10) no trap is adjacent; then left twice and down reaches (6,11), next to
        // (6,12).
        Play.keys(game, new int[]{-4});
        assertEquals(0, GameScreen2.displayValue);
        Play.keys(game, new int[]{-3, -3, -2});
        assertEquals("(6,12) only", 1, GameScreen2.displayValue);
    }

    @Test
    public void theLightIsCentredOnJackAndTheCountOverHimStaysReadable() {
        GameScreen2 game = Play.atStoryLevel(3);
        Image screen = Play.shot(game);
        int x = AudioManager.toScreenX(game.state.player.x) + 16;
        int y = AudioManager.toScreenY(game.state.player.y) + 16;
        // A carried type 0 light has radius 110, so 111 pixels out falls under the black bands,
        // while 70 pixels in lies inside the clear 73.
        assertEquals("dark just past the light's edge", 0, Play.pixel(screen, x - 111, y));
        assertEquals(0, Play.pixel(screen, x, y - 111));
        assertTrue("lit well inside it", Play.pixel(screen, x - 70, y) != 0);
        // the count shows inside the hint's frame, which is drawn over it
        boolean shown = false;
        // Samples a 10 by 10 area above Jack; any pixel that differs from the corner shows the
        // count is drawn there.
        for (int px = x - 5; px < x + 5; px++) {
            for (int py = y - 29; py < y - 19; py++) {
                shown |= Play.pixel(screen, px, py) != Play.pixel(screen, x - 5, y - 29);
            }
        }
        assertTrue(shown);
    }

    @Test
    public void theMapGivesTheChosenEntryAndDrawsNothingOfAMissingOne() throws Exception {
        Play.newGame();
        TileMap map = new TileMap("/map/maps.bin", "level1");
        // Index 4 picks the fifth level.
        map.reset(4);
        assertEquals("level 5 is the wide one", 13, map.getColumns());
        // A missing entry must paint without throwing.
        new TileMap("/map/maps.bin", "level99").paint(Image.createImage(32, 32).getGraphics());
        // an archive whose one entry is named in Chinese
        File file = new File(new File(LevelTest.class.getResource("LevelTest.class").toURI()).getParent(), "named.bin");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeInt(1396917574);
        out.writeByte(1);
        out.writeUTF("森林");
        // Matches the 25 bytes written after it.
        out.writeLong(25);
        out.write(new byte[]{32, 32, 0, 3, 0, 1, -1, -1, -1, -1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 2, 2, 0, 0, 0, 0});
        out.close();
        assertEquals(3, new TileMap("/named.bin", "森林").getColumns());
    }

    @Test
    public void aTrapCostsACandleAndJackStartsAgain() {
        GameScreen2 game = Play.atStoryLevel(3);
        game.state.save.candles = 2;
        Play.keys(game, new int[]{-4, -4, -1, -4});
        assertEquals(31, game.state.player.action);
        assertTrue("the trap is shown", game.state.traps[6][12].isActive());
        // Refused, since moveTo ignores a sprite whose action is 31.
        game.handleKey(-1);
        assertEquals("a key during his death does nothing", 31, game.state.player.action);
        // Forty frames let the death finish: one candle is spent and Jack is back at (3,13).
        Play.frames(game, 40);
        assertEquals(1, game.state.save.candles);
        assertEquals(3 * 32, game.state.player.x);
        assertEquals(13 * 32, game.state.player.y);
        assertTrue(game.state.player.isActive());
    }

    @Test
    public void withNoCandleLeftTheGameIsOverAndTheSaveCanBeReloaded() {
        GameScreen2 game = Play.atStoryLevel(3);
        Play.moveTo(game, 5, 12);
        // Steps onto the trap at (6,12) with the level's own candle count, which leads through
        // state 37 to 44.
        Play.keys(game, new int[]{-4});
        Play.until(game, 37);
        Play.until(game, 44);
        Play.frames(game, 5);
        // At 44, -6 reloads the save and the level returns through states 21 and 31; the second
        // time, -7 leads to state 11 instead.
        game.handleKey(-6);
        Play.until(game, 21);
        Play.until(game, 31);
        assertEquals(3, AudioManager.level);

        Play.frames(game, 5);
        game.handleKey(-5);
        Play.until(game, 32);
        Play.moveTo(game, 5, 12);
        Play.keys(game, new int[]{-4});
        Play.until(game, 44);
        Play.frames(game, 5);
        game.handleKey(-7);
        Play.until(game, 11);
    }

    @Test
    public void whenTheTimeRunsOutJackDies() {
        GameScreen2 game = Play.atStoryLevel(3);
        game.state.save.candles = 1;
        int before = game.timeLeft;
        Play.frames(game, 3);
        // The clock loses one unit per frame.
        assertEquals("the clock runs", before - 3, game.timeLeft);
        game.timeLeft = 1;
        Play.frames(game, 2);
        assertEquals(34, AudioManager.state);
        Play.until(game, 32);
        assertEquals(31, game.state.player.action);
        Play.frames(game, 40);
        assertEquals(0, game.state.save.candles);
        // After the last candle is spent, the new start refills the clock to 60 times 40 frames,
        // within 20.
        assertEquals("a new start has a full clock", 60 * 40, game.timeLeft, 20);
    }

    @Test
    public void theGoalAsksThenShowsTheResultsAndSavesTheNextLevel() {
        GameScreen2 game = Play.atStoryLevel(3);
        Play.moveTo(game, 5, 2);
        Play.keys(game, new int[]{-1});
        assertEquals(43, AudioManager.state);
        game.handleKey(-7);
        // Six frames cover the four closing paints of the box before play returns to 32.
        Play.frames(game, 6);
        assertEquals("no: play on", 32, AudioManager.state);

        // Down and up step off and back onto the goal so the question is asked again; this time -6
        // accepts.
        Play.keys(game, new int[]{-2, -1});
        Play.frames(game, 5);
        game.handleKey(-6);
        Play.until(game, 36);
        Play.until(game, 41);
        Play.frames(game, 5);
        assertTrue(game.state.save.roomRatings[0] > 0);
        game.handleKey(-6);
        Play.until(game, 31);
        assertEquals(4, AudioManager.level);
        // A fresh SaveData read back from storage holds the next room and the same rating.
        SaveData saved = new SaveData();
        saved.load();
        assertEquals(4, saved.room);
        assertEquals(game.state.save.roomRatings[0], saved.roomRatings[0]);
    }

    @Test
    public void thePauseMenuOffersSoundHelpAndTheTitle() {
        GameScreen2 game = Play.atStoryLevel(3);
        Play.keys(game, new int[]{-6, -2, -5});
        assertEquals(49, AudioManager.state);
        Play.keys(game, new int[]{-6});
        // Turning sound on starts the game's music in the shared player.
        assertTrue(GameScreen2.sound.enabled);
        assertNotNull("the game music plays", Sound.activePlayer);
        Play.keys(game, new int[]{-7});
        assertEquals(35, AudioManager.state);
        Play.keys(game, new int[]{-2, -2, -5});
        assertEquals(50, AudioManager.state);
        Play.keys(game, new int[]{-6});
        assertEquals(32, AudioManager.state);
        // Up and confirm in a newly opened menu reach state 46, and -6 there leads to state 11.
        Play.keys(game, new int[]{-6, -1, -5});
        assertEquals(46, AudioManager.state);
        Play.keys(game, new int[]{-6});
        assertEquals(11, AudioManager.state);
    }
}
