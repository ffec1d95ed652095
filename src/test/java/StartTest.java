/*
 * Follows a new game from the splash, which stays in state 0 until -6 answers the sound question,
 * to the title in state 11. There the title music plays and the splash animation has been freed.
 * It ends by loading three logo frames, checking that the mirrored and flipped copies exist.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void splashAsksForSoundThenTheLogoLeadsToTheTitle() {
        GameScreen2 game = Play.newGame();
        assertEquals(0, AudioManager.state);
        Play.frames(game, 30);
        assertEquals("the splash waits for the sound choice", 0, AudioManager.state);
        game.handleKey(-6);
        assertTrue(GameScreen2.sound.enabled);
        Play.until(game, 11);
        Play.frames(game, 1);
        assertNull("the splash is released", game.state.splashAnim);
        assertEquals(1, GameScreen2.sound.currentTrack);
        assertNotNull("the title music plays", Sound.activePlayer);
        Image[] logo = LogoImages.getInstance().loadImages("/logo/logo.anu", 0, 3);
        assertNotNull("mirrored", logo[1]);
        assertNotNull("flipped", logo[2]);
    }
}
