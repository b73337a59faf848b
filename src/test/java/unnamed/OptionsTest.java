/*
 * Drives the Options screen. Sound is switched on through its question. Progress is then seeded,
 * and Reset progress is answered No, then Yes, checking bowler 2's record, one character unlock
 * and one item unlock.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Options: Sound (Off / On) takes effect at once; Reset progress asks (No keeps), Yes clears every
// bowler's progress and the unlocks, in memory and in the record stores.
public class OptionsTest extends GameHarness {
    @Test
    public void soundSwitchesAtOnceAndResetAsksThenClearsProgressAndUnlocks() throws Exception {
        boot();
        startToMainMenu(0, false);
        assertTrue(SoundManager.isMuted());
        press(RIGHT, RIGHT, RIGHT, FIRE);
        assertTrue(waitFor(OptionsScreen.class, 5000) instanceof OptionsScreen);
        press(FIRE);
        assertTrue(waitFor(FormPanel.class, 5000) instanceof FormPanel);
        press(RIGHT, FIRE);
        assertFalse(AppController.muted);
        assertFalse(SoundManager.isMuted());

        // Saved to the record stores so the reset has stored progress to clear.
        CharacterProgress max = new CharacterProgress(2);
        max.tournamentProgress = 6;
        max.wins = 2;
        max.save();
        CharacterProgress.unlockedCharacters |= 1 << 3;
        CharacterProgress.unlockedItems |= 1 << 1;
        CharacterProgress.saveUnlocks();

        assertTrue(waitFor(OptionsScreen.class, 5000) instanceof OptionsScreen);
        // Reset progress is the entry after Sound.
        press(RIGHT, FIRE);
        assertTrue(waitFor(FormPanel.class, 5000) instanceof FormPanel);
        press(FIRE); // No
        assertEquals(6, new CharacterProgress(2).tournamentProgress);
        assertFalse(CharacterProgress.isItemLocked(1));

        assertTrue(waitFor(OptionsScreen.class, 5000) instanceof OptionsScreen);
        // The selection stays on Reset progress, so FIRE alone opens the question again.
        press(FIRE);
        assertTrue(waitFor(FormPanel.class, 5000) instanceof FormPanel);
        press(RIGHT, FIRE); // Yes
        CharacterProgress cleared = new CharacterProgress(2);
        // The reset sets tournament progress back to 1, not 0.
        assertEquals(1, cleared.tournamentProgress);
        assertEquals(0, cleared.wins);
        assertTrue(CharacterProgress.isCharacterLocked(3));
        assertTrue(CharacterProgress.isItemLocked(1));
        // Overwriting the in-memory mask and reloading shows that the cleared unlocks reached the
        // record store, not only memory.
        CharacterProgress.unlockedItems = 0x7f;
        CharacterProgress.loadUnlocks();
        assertEquals(1, CharacterProgress.unlockedItems);
    }
}
