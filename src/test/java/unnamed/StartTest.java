/*
 * Walks the first-run sequence key by key, checking AppController.state at each step: 0 before the
 * language choice, 1 at loading, 2 after the sound answer and 6 on the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Blank screen, language list, loading text, sound question, splash, main menu.
public class StartTest extends GameHarness {
    @Test
    public void startReachesMainMenuThroughLanguageAndSoundQuestion() throws Exception {
        boot();
        assertEquals(0, AppController.state);
        press(FIRE);
        assertTrue(waitFor(FormPanel.class, 5000) instanceof FormPanel);
        press(RIGHT);
        assertEquals("SÉLECT.", field(AppController.mainMenu, "body"));
        // LEFT returns to the first language before FIRE, so later strings read in English.
        press(LEFT, FIRE);
        assertEquals(1, AppController.state);
        assertEquals("LOADING...", StringTable.get(29));
        press(FIRE);
        assertTrue(waitFor(FormPanel.class, 5000) instanceof FormPanel);
        press(RIGHT, FIRE);
        assertEquals(2, AppController.state);
        assertFalse(AppController.muted);
        press(FIRE);
        assertTrue(waitFor(LanguageMenu.class, 5000) instanceof LanguageMenu);
        assertEquals(6, AppController.state);
    }
}
