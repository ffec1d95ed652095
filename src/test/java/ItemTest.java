/*
 * Plays story level 3 through Play and checks AudioManager.state, the item counts in the save, and
 * where Jack is after each item is used. As these tests use them, -1 and -2 move up and down, also
 * in the menu; -3 and -4 move left and right; -5 confirms; and -7 opens and closes the item menu.
 * The states seen are 40 with the menu open, 33 while a direction is asked for, and 32 in play.
 */
import org.junit.Test;

import static org.junit.Assert.*;

// story level 3: traps at (6,12) and (6,9)
public class ItemTest {
    /**
     * One of each of the six items, so every item can be used once.
     */
    private static GameScreen2 withItems() {
        GameScreen2 game = Play.atStoryLevel(3);
        for (int i = 0; i < 6; i++) {
            game.state.save.itemCounts[i] = 1;
        }
        return game;
    }

    // opens the item menu, which starts on the top item (5), and moves down to the item
    private static void choose(GameScreen2 game, int item) {
        Play.keys(game, new int[]{-7});
        assertEquals(40, AudioManager.state);
        // Counts down from 5 to one above the target, so choosing item 1 takes four presses of -2.
        for (int i = 5; i > item; i--) {
            Play.keys(game, new int[]{-2});
        }
        assertEquals(item, game.selectedItem);
    }

    @Test
    public void theItemMenuWrapsAndClosesWithTheRightSoftKey() {
        GameScreen2 game = withItems();
        // Up from item 5 wraps to 0, and down from 0 wraps back to 5.
        Play.keys(game, new int[]{-7, -1});
        assertEquals(0, game.selectedItem);
        Play.keys(game, new int[]{-2});
        assertEquals(5, game.selectedItem);
        Play.keys(game, new int[]{-7});
        assertEquals(32, AudioManager.state);
    }

    @Test
    public void timePowderRestoresTheTimeAndBecomesTheQuickItem() {
        GameScreen2 game = withItems();
        game.state.save.itemCounts[0] = 2;
        game.timeLeft = 100;
        choose(game, 0);
        Play.keys(game, new int[]{-5});
        assertEquals(32, AudioManager.state);
        // The clock is refilled to about 60 times 40 frames; the 20-frame margin covers frames
        // that pass while keys are played.
        assertTrue(game.timeLeft > 60 * 40 - 20);
        assertEquals(1, game.state.save.itemCounts[0]);
        assertEquals(0, game.state.save.currentItem);
        // Lowered again so that only a second refill can pass the next check.
        game.timeLeft = 100;
        Play.keys(game, new int[]{-5});
        assertTrue("fire uses the quick item", game.timeLeft > 60 * 40 - 20);
        assertEquals(0, game.state.save.itemCounts[0]);
        game.timeLeft = 100;
        Play.keys(game, new int[]{-5});
        // With none left, fire does nothing and the clock runs down from 100.
        assertTrue("none left: nothing happens", game.timeLeft < 100);
    }

    @Test
    public void revealingSandMarksWhichNeighboursHideTraps() {
        GameScreen2 game = withItems();
        Play.moveTo(game, 7, 11);
        Play.keys(game, new int[]{-1});
        choose(game, 1);
        Play.keys(game, new int[]{-5});
        // the first mark is the upper left neighbour of (7,10): (6,9), a trap
        assertTrue(game.state.neighborMarks[0].isActive());
        assertEquals(6 * 32, game.state.neighborMarks[0].x);
        assertEquals(9 * 32, game.state.neighborMarks[0].y);
        Menu trapMark = game.state.neighborMarks[0];
        // Each mark's rendered pixel must match the first pixel of the right frame: frame 1 over a
        // trap, frame 0 over a cell with none.
        assertEquals("it shows the trap frame", Play.pixel(trapMark.item.frames[1], 0, 0), Play.pixelOf(trapMark));
        Menu safeMark = game.state.neighborMarks[7];
        assertEquals(Play.pixel(safeMark.item.frames[0], 0, 0), Play.pixelOf(safeMark));
        Play.keys(game, new int[]{-2});
        assertFalse("the marks go when Jack moves", game.state.neighborMarks[0].isActive());
    }

    @Test
    public void lightPowderLiftsTheFogUntilACandleIsLost() {
        GameScreen2 game = withItems();
        game.state.save.candles = 2;
        choose(game, 2);
        Play.keys(game, new int[]{-5});
        assertTrue(GameScreen2.cameraLocked);
        // Right, right, up, right takes Jack from (3,13) onto the trap at (6,12), and the 40
        // frames let his death play out.
        Play.keys(game, new int[]{-4, -4, -1, -4});
        Play.frames(game, 40);
        assertFalse(GameScreen2.cameraLocked);
    }

    @Test
    public void fillingPowderMakesTheTrapInTheChosenDirectionSafe() {
        GameScreen2 game = withItems();
        Play.moveTo(game, 5, 11);
        // Down to (5,12), beside the trap at (6,12), so the hint reads 1.
        Play.keys(game, new int[]{-2});
        assertEquals(1, GameScreen2.displayValue);
        choose(game, 3);
        Play.keys(game, new int[]{-5});
        assertEquals("a direction is asked for", 33, AudioManager.state);
        Play.keys(game, new int[]{-4, -5});
        assertEquals(32, AudioManager.state);
        assertEquals("the count drops at once", 0, GameScreen2.displayValue);
        assertEquals(0, game.state.save.itemCounts[3]);
        Play.keys(game, new int[]{-4});
        // Jack walks onto the filled cell at column 6 and stays active.
        assertEquals(6 * 32, game.state.player.x);
        assertTrue(game.state.player.isActive());
    }

    @Test
    public void spacePowderJumpsOverTheChosenNeighbour() {
        GameScreen2 game = withItems();
        Play.moveTo(game, 5, 12);
        choose(game, 4);
        Play.keys(game, new int[]{-5, -4, -5});
        // From column 5, over the trap at column 6, to column 7.
        assertEquals(7 * 32, game.state.player.x);
        assertTrue(game.state.player.isActive());
        assertEquals(0, game.state.save.itemCounts[4]);
    }

    @Test
    public void theFlagIsPutOnTheChosenNeighbourAndCancelKeepsTheItem() {
        GameScreen2 game = withItems();
        Play.moveTo(game, 5, 12);
        choose(game, 5);
        // -7 while a direction is asked for cancels without spending the flag.
        Play.keys(game, new int[]{-5, -7});
        assertEquals(32, AudioManager.state);
        assertEquals(1, game.state.save.itemCounts[5]);
        choose(game, 5);
        Play.keys(game, new int[]{-5, -4, -5});
        assertNotNull(game.state.props[6][12]);
        assertEquals(0, game.state.save.itemCounts[5]);
    }
}
