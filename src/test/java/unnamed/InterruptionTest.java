package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Hidden and shown again, the menus start their music again and a running match
// comes back with its pause menu open.
public class InterruptionTest extends GameHarness {
    @Test
    public void hideAndShowRestartsMenuMusicAndPausesTheMatch() throws Exception {
        boot();
        startToMainMenu(0, true);
        SoundManager.currentSound = -1; // no sound to resume (MicroEmulator has no audio device): the show must start it
        game.hideNotify();
        // Hiding mutes; showing unmutes and starts track 0, as none is playing.
        assertTrue(SoundManager.isMuted());
        game.showNotify();
        assertFalse(SoundManager.isMuted());
        assertEquals(0, SoundManager.currentSound);
        assertTrue(screen() instanceof LanguageMenu);

        press(FIRE);
        waitFor(StageSelectScreen.class, 5000);
        press(FIRE);
        waitFor(SettingsScreen.class, 5000);
        press(FIRE);
        assertTrue(waitFor(GameSession.class, 10000) instanceof GameSession);
        // Gives the match time to run before it is hidden.
        Thread.sleep(1500);
        game.hideNotify();
        game.showNotify();
        assertTrue(waitFor(MenuScreen.class, 3000) instanceof MenuScreen);
        // The pause menu is pushed above the match, which stays on the stack under it.
        assertTrue(((java.util.Stack) field(AppController.class, "screenStack")).peek() instanceof GameSession);
    }
}
