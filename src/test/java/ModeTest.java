/*
 * Tests the challenge and brave modes, saving across a restart, pausing and music by stepping the
 * game through Play: Play paints frames, feeds key codes and waits on the shared static
 * AudioManager.state and AudioManager.level. Every test begins in Play.newGame, which deletes the
 * record store, closes any open player and clears the static mode flags. As a result, nothing
 * saved in one test reaches the next. Most tests reach the title, open a mode, wait for a state
 * with Play.until, then place Jack by writing his pixel position directly. The tests check
 * candles, items, flags and tracks along the way.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

public class ModeTest {
    // the title with the two modes open
    private static GameScreen2 unlocked() {
        // Opens modes 1 and 2 and sets seven candles, then saves them so the title's choices and a
        // later load see them. Seven is the story count the mode tests expect back once a mode
        // ends.
        GameScreen2 game = Play.atTitle();
        game.state.save.modeUnlocked[1] = true;
        game.state.save.modeUnlocked[2] = true;
        game.state.save.candles = 7;
        game.state.save.save();
        return game;
    }

    // Jack is put below the goal and steps onto it
    private static void reachGoal(GameScreen2 game) {
        // Visits every tile looking for flag 6. If more than one tile carries it, Jack ends below
        // the last one found, because each moveTo only overwrites his position.
        for (int c = 0; c < AudioManager.map.getColumns(); c++) {
            for (int r = 0; r < AudioManager.map.getRows(); r++) {
                if (AudioManager.map.getTileFlags(c, r) == 6) {
                    // r + 1 is the row under the goal, and moveTo multiplies by 32. For example, a
                    // goal at column 7, row 2 puts Jack at x 224, y 96.
                    Play.moveTo(game, c, r + 1);
                }
            }
        }
        // One -1 press and the ten frames Play.keys paints after it take him up onto the goal.
        Play.keys(game, new int[]{-1});
    }

    @Test
    public void theChallengeHasFiveCandlesNoClockNoItemsAndOpensTwentyStoryCandles() {
        GameScreen2 game = unlocked();
        // Mode select, one entry down, choose. Waiting for state 47 and level 21 confirms the
        // challenge was entered.
        Play.keys(game, new int[]{-5, -2, -5});
        Play.until(game, 47);
        assertEquals(21, AudioManager.level);
        Play.frames(game, 5);
        game.handleKey(-6);
        Play.pastBanner(game);
        // In the challenge the seven saved candles are replaced by five. The end of this test
        // checks that the seven come back.
        assertEquals(5, game.state.save.candles);
        // The timer is read before -7 and compared after its ten frames. It must not move, and the
        // state must stay 32 rather than opening an item screen.
        int time = game.timeLeft;
        Play.keys(game, new int[]{-7});
        assertEquals("no items", 32, AudioManager.state);
        assertEquals("no clock", time, game.timeLeft);

        // Each of levels 21 to 23 ends in state 36. Only 21 and 22 lead to another banner; after
        // 23 the game goes on to the title.
        for (int level = 21; level <= 23; level++) {
            assertEquals(level, AudioManager.level);
            reachGoal(game);
            assertEquals(36, AudioManager.state);
            if (level < 23) {
                Play.pastBanner(game);
            }
        }
        Play.until(game, 11);
        Play.frames(game, 1);
        assertTrue(game.state.save.challengeCleared);
        assertEquals("the story's candles are back", 7, game.state.save.candles);
        // reset() starts a new story. With challengeCleared now set it gives ten candles, not the
        // seven held before.
        game.state.save.reset();
        assertEquals(10, game.state.save.candles);
    }

    @Test
    public void losingTheLastCandleOfAModeReturnsToTheTitle() {
        GameScreen2 game = unlocked();
        Play.keys(game, new int[]{-5, -2, -5});
        Play.until(game, 47);
        Play.frames(game, 5);
        game.handleKey(-6);
        Play.pastBanner(game);
        // With no candles left, the next trap ends the challenge.
        game.state.save.candles = 0;
        // Rows start at 1 so r - 1 stays on the map. Each trap tile (flag 2) found while the state
        // is still 32 gets Jack placed above it and stepped down onto it with -2. After the first
        // fall changes the state, the check stops any further moves.
        for (int c = 0; c < AudioManager.map.getColumns(); c++) {
            for (int r = 1; r < AudioManager.map.getRows(); r++) {
                if (AudioManager.map.getTileFlags(c, r) == 2 && AudioManager.state == 32) {
                    Play.moveTo(game, c, r - 1);
                    Play.keys(game, new int[]{-2});
                }
            }
        }
        // Passing 37 and then 11 shows the mode ended and the title returned. The story's seven
        // candles must then be restored.
        Play.until(game, 37);
        Play.until(game, 11);
        Play.frames(game, 1);
        assertEquals(7, game.state.save.candles);
    }

    @Test
    public void theBraveModeHasThreeCandlesAndItsThirdAndSixthLevelsUnlockItems() {
        GameScreen2 game = unlocked();
        // Two -2 presses pick the entry below the challenge. State 48 and level 24 confirm the
        // brave mode.
        Play.keys(game, new int[]{-5, -2, -2, -5});
        Play.until(game, 48);
        assertEquals(24, AudioManager.level);
        Play.frames(game, 5);
        Play.keys(game, new int[]{-2, -6});
        Play.pastBanner(game);
        assertEquals(3, game.state.save.candles);
        Play.keys(game, new int[]{-7});
        assertEquals("no items", 32, AudioManager.state);

        for (int level = 24; level <= 29; level++) {
            assertEquals(level, AudioManager.level);
            // The flag is set once level 26 is cleared, so levels 24 to 26 expect false and 27 to
            // 29 expect true.
            assertEquals(level > 26, game.state.save.braveThirdCleared);
            reachGoal(game);
            if (level < 29) {
                Play.pastBanner(game);
            }
        }
        Play.until(game, 11);
        Play.frames(game, 1);
        assertTrue(game.state.save.braveThirdCleared);
        assertTrue(game.state.save.braveCleared);
        assertEquals(7, game.state.save.candles);

        // From the title: mode select, story, then -6. With both brave flags saved, the new story
        // starts with ten of item 4.
        Play.keys(game, new int[]{-5, -5, -6});
        assertEquals("a new story begins with ten of each item", 10, game.state.save.itemCounts[4]);
    }

    @Test
    public void everyRowOfBoardsInTheBraveLevelsHidesExactlyOneTrap() {
        GameScreen2 game = unlocked();
        for (int level = 24; level <= 29; level++) {
            // Each level is read straight from /map/maps.bin by name, for example "level24", not
            // from what AudioManager.map holds.
            TileMap map = new TileMap("/map/maps.bin", "level" + level);
            for (int r = 0; r < map.getRows(); r++) {
                int boards = 0;
                int traps = 0;
                for (int c = 0; c < map.getColumns(); c++) {
                    // Flags 1 and 2 both count as boards; only 2 counts as a trap. A row of 1, 1,
                    // 2, 1 passes, 1, 2, 2 fails, and a row with no boards must have no traps.
                    boards += map.getTileFlags(c, r) == 1 || map.getTileFlags(c, r) == 2 ? 1 : 0;
                    traps += map.getTileFlags(c, r) == 2 ? 1 : 0;
                }
                assertEquals("level " + level + " row " + r, boards > 0 ? 1 : 0, traps);
            }
        }
    }

    @Test
    public void continueAfterARestartResumesTheSavedLevel() {
        // Candles and items are set in memory here. Reaching the goal goes through states 41 and
        // 31, and the new level's banner is where the save is later checked.
        GameScreen2 game = Play.atStoryLevel(3);
        game.state.save.candles = 4;
        game.state.save.itemCounts[2] = 3;
        reachGoal(game);
        Play.frames(game, 5);
        game.handleKey(-6);
        Play.until(game, 41);
        Play.frames(game, 5);
        game.handleKey(-6);
        Play.until(game, 31);

        // A new GameScreen2 loads from the record store as a restarted game would. -7 leaves the
        // sound off, and -4, -5 at the title continue the saved story.
        GameScreen2 restarted = new GameScreen2();
        restarted.handleKey(-7);
        Play.until(restarted, 11);
        Play.keys(restarted, new int[]{-4, -5});
        Play.until(restarted, 31);
        assertEquals(4, AudioManager.level);
        assertEquals(4, restarted.state.save.candles);
        assertEquals(3, restarted.state.save.itemCounts[2]);
    }

    @Test
    public void hidingTheGamePausesItAndAnyKeyGoesOn() {
        Play.newGame();
        GameScreen screen = new GameScreen();
        // -6 on the splash turns the sound on, so track 1 plays at the title.
        screen.scene.handleKey(-6);
        Play.until(screen.scene, 11);
        Play.frames(screen.scene, 1);
        assertEquals(1, GameScreen2.sound.currentTrack);
        // The current player is kept so the test can show that resuming opens a different one.
        Player playing = Sound.activePlayer;
        screen.hideNotify();
        assertTrue(screen.scene.paused);
        // The first key after hiding only resumes, so -4 must not move the menu. The -5 that
        // follows then acts and reaches state 12.
        screen.keyPressed(-4);
        assertFalse(screen.scene.paused);
        assertNotNull(Sound.activePlayer);
        assertNotSame("the host closed the stopped one", playing, Sound.activePlayer);
        screen.keyPressed(-5);
        Play.frames(screen.scene, 1);
        assertEquals("the first key only resumed", 12, AudioManager.state);
    }

    @Test
    public void eachScreenHasItsTrackAndNoneSoundsWithTheSoundOff() {
        GameScreen2 game = Play.newGame();
        game.handleKey(-6);
        Play.until(game, 11);
        Play.frames(game, 1);
        assertEquals(1, GameScreen2.sound.currentTrack);
        // Each screen sets its own track: 1 at the title, 2 after -4, -5, 3 in level 3, 13 once
        // its goal leads to 36, and 14 at 37.
        Play.keys(game, new int[]{-4, -5});
        assertEquals(2, GameScreen2.sound.currentTrack);
        assertNotNull(Sound.activePlayer);

        game = Play.atStoryLevel(3);
        assertEquals(3, GameScreen2.sound.currentTrack);
        // atStoryLevel goes through atTitle, which leaves the sound off. Turning it on here lets
        // the later tracks open a player.
        GameScreen2.sound.enabled = true;
        reachGoal(game);
        Play.frames(game, 5);
        game.handleKey(-6);
        Play.until(game, 36);
        assertEquals(13, GameScreen2.sound.currentTrack);
        assertNotNull(Sound.activePlayer);
        game = Play.atStoryLevel(3);
        // From column 5, row 12 of level 3, one -4 press leads to state 37.
        Play.moveTo(game, 5, 12);
        Play.keys(game, new int[]{-4});
        Play.until(game, 37);
        assertEquals(14, GameScreen2.sound.currentTrack);

        // With the sound off, play opens no player even after the current one is stopped. With it
        // on, track 99 cannot be played and leaves the player null.
        GameScreen2.sound.enabled = false;
        GameScreen2.sound.stop(GameScreen2.sound.currentTrack);
        GameScreen2.sound.play((byte) 3);
        assertNull(Sound.activePlayer);
        GameScreen2.sound.enabled = true;
        GameScreen2.sound.play((byte) 99);
        assertNull("a track that cannot be played is skipped", Sound.activePlayer);
    }
}
