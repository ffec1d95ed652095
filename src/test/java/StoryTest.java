/*
 * Plays the story's scripted scenes: the intro, the first and second tutorials, the levels that
 * open with dialogs, and the level 20 ending. frameAnswering presses -5 whenever state 61 is up,
 * and playScript repeats it until the tutorial script is inactive. untilHint waits until state 34
 * has held for twenty frames in a row. Saved flags are checked through loaded, which reads a new
 * SaveData from the record store.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class StoryTest {
    // a frame, with a key for the dialog if one is shown
    private static void frameAnswering(GameScreen2 game) {
        // State 61 is answered with -5 so the script can go on.
        if (AudioManager.state == 61) {
            game.handleKey(-5);
        }
        Play.frames(game, 1);
    }

    // plays on, answering each dialog, until the script has ended
    private static void playScript(GameScreen2 game) {
        // The 3000-frame cap makes a stuck script fail the assertion below instead of looping
        // forever.
        for (int i = 0; i < 3000 && game.tutorial.isActive(); i++) {
            frameAnswering(game);
        }
        assertFalse(game.tutorial.isActive());
    }

    // from the title: mode select, story
    private static void newStory(GameScreen2 game) {
        Play.keys(game, new int[]{-5, -5});
    }

    @Test
    public void aNewStoryPlaysTheIntroThenTheFirstTutorial() {
        GameScreen2 game = Play.atTitle();
        newStory(game);
        assertEquals(2, AudioManager.state);
        // -7 during the first intro changes nothing; the state stays 2.
        game.handleKey(-7);
        Play.frames(game, 1);
        assertEquals("the first intro cannot be skipped", 2, AudioManager.state);
        Play.pastBanner(game);
        assertEquals(1, AudioManager.level);
        assertTrue(game.state.save.storyStarted);
        assertTrue(game.tutorial.isActive());

        // the script turns Jack, walks him up to (4,11) and shows the marks
        boolean marked = false;
        for (int i = 0; i < 3000 && game.tutorial.isActive(); i++) {
            frameAnswering(game);
            // The marks may show for only a few frames, so each frame is checked and any sighting
            // is kept.
            marked |= game.state.neighborMarks[7].isActive();
        }
        assertTrue(marked);
        assertEquals(4 * 32, game.state.player.x);
        assertEquals(11 * 32, game.state.player.y);
        assertEquals(1, game.state.floor[5][10].tileState);
        assertEquals(10, game.state.save.candles);
        assertTrue(loaded().firstScriptDone);

        // back to the title and a new story again: the intro starts at its first picture
        Play.keys(game, new int[]{-6, -1, -5, -6});
        // These keys lead back to the title, state 11. A new story is then entered, and its intro
        // must be showing the first picture again.
        assertEquals(11, AudioManager.state);
        newStory(game);
        Play.keys(game, new int[]{-6});
        assertEquals(2, AudioManager.state);
        // The intro's first picture is drawn with its top-left corner at 120, 100, so that screen
        // pixel must equal pixel 0, 0 of CG1.
        assertEquals(Play.pixel(Res.loadImage("CG1"), 0, 0), Play.pixel(Play.shot(game), 120, 100));
    }

    @Test
    public void aStoryRestartedAsksToSkipTheTutorial() {
        GameScreen2 game = Play.atTitle();
        game.state.save.storyStarted = true;
        game.state.save.firstScriptDone = true;
        game.state.save.room = 6;
        game.state.save.save();
        newStory(game);
        // With a saved story, choosing story asks first in state 13. -6 confirms and overwrites
        // the save, so room is back to 1.
        assertEquals("a story exists: confirm", 13, AudioManager.state);
        Play.keys(game, new int[]{-6});
        assertEquals(2, AudioManager.state);
        assertEquals("the old story is wiped", 1, loaded().room);
        // After a restart, -7 does skip the intro.
        Play.keys(game, new int[]{-7});
        Play.pastBanner(game);
        // State 42 offers to skip the tutorial, and -6 accepts. The script then ends at once, with
        // the candles and both floor cells as the played script leaves them.
        Play.until(game, 42);
        Play.frames(game, 5);
        game.handleKey(-6);
        Play.until(game, 32);
        Play.frames(game, 3);
        assertFalse(game.tutorial.isActive());
        assertEquals(10, game.state.save.candles);
        assertEquals(1, game.state.floor[4][10].tileState);
        assertEquals(1, game.state.floor[5][10].tileState);
        // the same player started again asks again
        game.tutorial.loadScript((byte) 1);
        // Loading script 1 and starting it again reaches state 42 a second time, so the offer is
        // made each time.
        game.tutorial.startTrack(false, 0);
        Play.until(game, 42);
    }

    // answers the dialogs until a hint waits for the right soft key
    private static void untilHint(GameScreen2 game) {
        int waiting = 0;
        // The counter drops to 0 on any frame outside state 34, so only a hint held for twenty
        // frames in a row ends the loop.
        for (int i = 0; i < 3000 && waiting < 20; i++) {
            frameAnswering(game);
            waiting = AudioManager.state == 34 ? waiting + 1 : 0;
        }
        assertEquals(20, waiting);
    }

    @Test
    public void theSecondTutorialGuidesThroughThreeItems() {
        GameScreen2 game = Play.atStoryLevel(2);
        untilHint(game);
        assertEquals("items are given first", 3, game.state.save.itemCounts[4]);
        assertEquals(6 * 32, game.state.player.x);
        assertEquals(8 * 32, game.state.player.y);
        // A wrong pick keeps the state at 34, and after 15 frames the hint is shown again.
        Play.keys(game, new int[]{-7, -5});
        assertEquals("a wrong pick repeats the hint", 34, AudioManager.state);
        Play.frames(game, 15);
        // Four -2 presses then -5 pick the wanted item. This leaves itemCounts[1] at 2 and shows
        // neighborMarks[0].
        Play.keys(game, new int[]{-2, -2, -2, -2, -5});
        assertEquals(2, game.state.save.itemCounts[1]);
        assertTrue(game.state.neighborMarks[0].isActive());

        untilHint(game);
        Play.keys(game, new int[]{-7, -2, -2, -5});
        assertEquals(33, AudioManager.state);
        // In state 33 only -2 is accepted. -4, -5 brings the hint back, and -2, -5 then fills the
        // trap at [6][9].
        Play.keys(game, new int[]{-4, -5});
        assertEquals("only downward is accepted", 34, AudioManager.state);
        Play.frames(game, 15);
        Play.keys(game, new int[]{-2, -5});
        assertEquals(2, game.state.traps[6][9].tileState);

        untilHint(game);
        assertEquals("Jack stands on the filled trap", 9 * 32, game.state.player.y);
        // The last pick moves Jack from column 6 to 8, past column 7, and he stays active.
        Play.keys(game, new int[]{-7, -2, -5, -5});
        assertEquals("he jumps over (7,9)", 8 * 32, game.state.player.x);
        assertTrue(game.state.player.isActive());
        playScript(game);
        assertTrue(loaded().secondScriptDone);
    }

    private static SaveData loaded() {
        SaveData saved = new SaveData();
        saved.load();
        return saved;
    }

    @Test
    public void levelFiveMarksACellAndTheOtherScenesSpeak() {
        // Each listed level opens with a dialog in state 61. On level 5, answering it marks column
        // 11, row 12, which is pixel 352, 384. Every script ends back in play, state 32.
        int[] levels = {5, 6, 8, 13, 16, 18};
        for (int i = 0; i < levels.length; i++) {
            GameScreen2 game = Play.atStoryLevel(levels[i]);
            Play.until(game, 61);
            if (levels[i] == 5) {
                game.handleKey(-5);
                for (int j = 0; j < 100 && !game.state.neighborMarks[0].isActive(); j++) {
                    Play.frames(game, 1);
                }
                assertEquals(11 * 32, game.state.neighborMarks[0].x);
                assertEquals(12 * 32, game.state.neighborMarks[0].y);
            }
            playScript(game);
            assertEquals(32, AudioManager.state);
        }
    }

    @Test
    public void levelTwentyEndsWithTheWaterOfLifeThenTheEndingOpensTheModes() {
        GameScreen2 game = Play.atStoryLevel(20);
        playScript(game);
        // Candles are read before the goal, so the reward must be exactly one more.
        int candles = game.state.save.candles;
        // From column 7, row 2, one -1 press reaches the goal and starts the script's second
        // track.
        Play.moveTo(game, 7, 2);
        Play.keys(game, new int[]{-1});
        assertTrue("the second track runs at the goal", game.tutorial.isActive());
        for (int i = 0; i < 3000 && AudioManager.state != 36; i++) {
            frameAnswering(game);
        }
        assertEquals(36, AudioManager.state);
        assertEquals("the reward", candles + 1, game.state.save.candles);
        // After the reward, states 41, 38, 34 and 11 follow, and the save then holds both modes
        // open and a new story at room 1.
        Play.until(game, 41);
        Play.frames(game, 5);
        game.handleKey(-6);
        Play.until(game, 38);
        Play.until(game, 34);
        Play.until(game, 11);
        SaveData saved = loaded();
        assertTrue(saved.modeUnlocked[1]);
        assertTrue(saved.modeUnlocked[2]);
        assertEquals("a new story waits", 1, saved.room);
    }
}
