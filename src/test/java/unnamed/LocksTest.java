/*
 * Checks that the bowler and alley pickers label locked entries LOCKED, and that choosing one
 * leaves the screen in place and still.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// A locked bowler reads LOCKED and is refused; a locked alley too.
public class LocksTest extends GameHarness {
    private static String shown(Object form) {
        return ((Form) form).menu.itemLabel.text;
    }

    @Test
    public void lockedBowlersAndAlleysAreShownLockedAndRefused() throws Exception {
        boot();
        startToMainMenu(0, false);
        press(FIRE);
        Object bowlers = waitFor(StageSelectScreen.class, 5000);
        assertTrue(bowlers instanceof StageSelectScreen);
        // The third bowler, MAX, is open, and the fourth is locked.
        press(RIGHT, RIGHT);
        assertEquals("MAX", shown(bowlers));
        press(RIGHT);
        assertEquals("LOCKED", shown(bowlers));
        press(FIRE);
        assertSame(bowlers, screen());
        assertFalse(((Form) bowlers).isMoving());

        // Back to the first bowler, whose id 0 the profile must hold once the alley screen opens.
        press(LEFT, LEFT, LEFT, FIRE);
        Object alleys = waitFor(SettingsScreen.class, 5000);
        assertTrue(alleys instanceof SettingsScreen);
        assertEquals(0, AppController.getProfile().characterId);
        settle();
        // The second alley is locked.
        press(RIGHT);
        assertEquals("LOCKED", shown(alleys));
        press(FIRE);
        assertSame(alleys, screen());
    }
}
