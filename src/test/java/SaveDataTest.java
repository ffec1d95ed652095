/*
 * Tests SaveData directly. save and load must round-trip each kept field through the record store,
 * reset must start a new story but keep mode progress, and recordRating must keep a top five. The
 * first two tests clear the store with Play.newGame before use.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class SaveDataTest {
    @Test
    public void whatIsSavedIsThereAfterARestart() {
        Play.newGame();
        SaveData save = new SaveData();
        // Loading from a cleared store gives the defaults: only mode 0, the story, is open.
        save.load();
        assertTrue("a new player has the story open", save.modeUnlocked[0]);
        assertFalse(save.modeUnlocked[1]);
        save.room = 7;
        save.candles = 4;
        save.itemCounts[3] = 2;
        save.currentItem = 3;
        save.storyStarted = true;
        save.modeUnlocked[1] = true;
        save.braveCleared = true;
        save.firstScriptDone = true;
        save.save();

        // A second instance reads the values back from the record store, so this checks what was
        // written, not shared memory.
        SaveData restarted = new SaveData();
        restarted.load();
        assertEquals(7, restarted.room);
        assertEquals(4, restarted.candles);
        assertEquals(2, restarted.itemCounts[3]);
        assertEquals(3, restarted.currentItem);
        assertTrue(restarted.storyStarted);
        assertTrue(restarted.modeUnlocked[1]);
        assertTrue(restarted.braveCleared);
        assertTrue(restarted.firstScriptDone);
    }

    @Test
    public void aNewStoryKeepsWhatTheModesUnlocked() {
        Play.newGame();
        SaveData save = new SaveData();
        save.room = 9;
        save.storyStarted = true;
        save.itemCounts[0] = 5;
        save.modeUnlocked[2] = true;
        save.challengeCleared = true;
        // reset sets room to 1 and empties the items, but keeps storyStarted, the unlocks and
        // challengeCleared. With the challenge cleared, candles become 10.
        save.reset();
        assertEquals(1, save.room);
        assertTrue("the intro can be skipped", save.storyStarted);
        assertEquals(0, save.itemCounts[0]);
        assertTrue(save.modeUnlocked[2]);
        assertEquals("ten more candles once the challenge is cleared", 10, save.candles);
    }

    @Test
    public void theRecordsKeepTheFiveBestRatingsBestFirst() {
        SaveData save = new SaveData();
        // Seven ratings go into five slots. 3 and 1 are dropped and the rest are kept highest
        // first: 15, 12, 11, 9, 7.
        int[] ratings = {7, 12, 3, 15, 9, 11, 1};
        for (int i = 0; i < ratings.length; i++) {
            save.recordRating(ratings[i]);
        }
        assertArrayEquals(new int[]{15, 12, 11, 9, 7}, save.roomRatings);
    }
}
