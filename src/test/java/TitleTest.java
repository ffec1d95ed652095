/*
 * Tests the title: the splash's right soft key leaving the sound off, the menu wrapping both ways,
 * and the exit, locked mode, sound and online prompts. It also tests the Pager and Res.wrapText
 * used for help text. Entries are reached by counting -3 and -4 presses from the first entry, and
 * Play.shot compares pixels of the next frame drawn.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class TitleTest {
    @Test
    public void rightSoftKeyOnTheSplashLeavesTheSoundOff() {
        GameScreen2 game = Play.atTitle();
        assertFalse(GameScreen2.sound.enabled);
        assertNull(Sound.activePlayer);
    }

    @Test
    public void theMenuWrapsBothWaysAndExitAsksFirst() {
        GameScreen2 game = Play.atTitle();
        // left from the first entry is the last one: exit
        Play.keys(game, new int[]{-3, -5});
        // -3 from the first entry wraps to exit, and -5 opens its prompt in state 12.
        assertEquals(12, AudioManager.state);
        // the prompt's box runs from y 40 to 90, round its line at y 65
        Image screen = Play.shot(game);
        // Rows 40 and 89 have the box colour and row 39 does not, so the box starts exactly at y
        // 40.
        assertEquals(6913892, Play.pixel(screen, 120, 40));
        assertEquals(6913892, Play.pixel(screen, 120, 89));
        assertTrue(Play.pixel(screen, 120, 39) != 6913892);
        Play.keys(game, new int[]{-6});
        // -6 on the exit prompt moves the game to state 62.
        assertEquals(62, AudioManager.state);

        game = Play.atTitle();
        // eight steps right come back to the first entry: the mode select
        Play.keys(game, new int[]{-4, -4, -4, -4, -4, -4, -4, -4, -5});
        // story is open; challenge and brave are drawn locked alike
        screen = Play.shot(game);
        // Equal pixels at 174, 125 and 174, 95 show the two locked entries are drawn the same way.
        assertEquals(Play.pixel(screen, 174, 125), Play.pixel(screen, 174, 95));
        Play.keys(game, new int[]{-2, -5});
        // The locked entry shows a message in state 34 that returns to 12 within 15 frames. -7
        // then goes back to state 11.
        assertEquals("challenge is locked", 34, AudioManager.state);
        Play.frames(game, 15);
        assertEquals(12, AudioManager.state);
        Play.keys(game, new int[]{-7});
        assertEquals(11, AudioManager.state);
    }

    @Test
    public void theSoundEntryTurnsTheTitleMusicOnAndOff() {
        GameScreen2 game = Play.atTitle();
        // Four -4 presses reach the sound entry. After -5, each -6 toggles the sound, opening or
        // closing the title music.
        Play.keys(game, new int[]{-4, -4, -4, -4, -5, -6});
        assertTrue(GameScreen2.sound.enabled);
        assertNotNull(Sound.activePlayer);
        Play.keys(game, new int[]{-6});
        assertFalse(GameScreen2.sound.enabled);
        assertNull(Sound.activePlayer);
    }

    @Test
    public void moreGamesAsksBeforeGoingOnline() {
        GameScreen2 game = Play.atTitle();
        // Two -4 presses reach the online entry. -7 declines the prompt, and -4, -5 then open the
        // next entry, reaching state 12.
        Play.keys(game, new int[]{-4, -4, -5});
        Play.keys(game, new int[]{-7, -4, -5});
        assertEquals("back from the web prompt, the menu moves on to the records", 12, AudioManager.state);
    }

    @Test
    public void helpTextIsWrappedIntoPagesThatTurnWithinBounds() {
        Play.newGame();
        Pager pager = new Pager((byte) 11, "/info_help.ugt", 50, 50, 140, 150, true);
        assertTrue(pager.getPageCount() > 1);
        // At page 0, previousPage stays at 0. Calling nextPage two more times than there are pages
        // still stops at the last page.
        pager.previousPage();
        assertEquals(0, pager.getPage());
        for (int i = 0; i < pager.getPageCount() + 2; i++) {
            pager.nextPage();
        }
        assertEquals(pager.getPageCount() - 1, pager.getPage());
    }

    @Test
    public void wrappedLinesFitTheWidth() {
        Play.newGame();
        // At width 60 the long first line must wrap into several lines. The newline forces a
        // break, so the last line is exactly the text after it.
        String[] lines = Res.wrapText("周围的一切是那么的安静，仿佛此地与世界隔绝一般\n天亮了", GameScreen.font, 60);
        assertTrue(lines.length > 2);
        assertEquals("天亮了", lines[lines.length - 1]);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(GameScreen.font.stringWidth(lines[i]) <= 60);
        }
    }
}
