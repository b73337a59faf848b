package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// In a match # opens and closes the help popup; the left softkey opens the pause menu:
// Continue returns to the same match, Sound turns the sound off, Restart asks then starts the match
// again, Quit asks then goes back to the main menu.
public class PauseMenuTest extends GameHarness {
    @Test
    public void helpPopupAndPauseMenuEntries() throws Exception {
        boot();
        startToMainMenu(0, true);
        GameSession session = startQuickGame();
        // # opens the help popup and a second # closes it.
        press(POUND);
        assertTrue(LaneGameBase.dialog.isVisible());
        press(POUND);
        assertFalse(LaneGameBase.dialog.isVisible());

        press(SOFT_LEFT);
        assertEquals("[RESUME, RESTART, SOUND, QUIT]", ((MenuScreen) screen()).menu.items.toString());
        press(FIRE);
        assertSame(session, waitFor(GameSession.class, 5000));
        // Moves the match past state 0, so the restart below is seen to start it again.
        fireUntil(2);

        // Two rights reach SOUND; LEFT then picks OFF.
        press(SOFT_LEFT, RIGHT, RIGHT, FIRE);
        assertEquals("[OFF, ON]", ((FormPanel) screen()).body.items.toString());
        press(LEFT, FIRE);
        assertTrue(AppController.muted);
        assertTrue(SoundManager.isMuted());
        // LEFT moves from SOUND back to RESTART.
        press(LEFT, FIRE);
        assertEquals("[NO, YES]", ((FormPanel) screen()).body.items.toString());
        press(RIGHT, FIRE);
        // Restart builds a new GameSession at state 0.
        assertNotSame(session, waitFor(GameSession.class, 10000));
        assertTrue(screen() instanceof GameSession);
        assertEquals(0, LaneGameBase.state);

        // Three rights reach QUIT.
        press(SOFT_LEFT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals("[NO, YES]", ((FormPanel) screen()).body.items.toString());
        press(RIGHT, FIRE);
        assertTrue(waitFor(LanguageMenu.class, 5000) instanceof LanguageMenu);
        assertFalse(GameSession.active);
    }
}
