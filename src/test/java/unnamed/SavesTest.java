/*
 * Writes one bowler's progress and the unlock masks, checks the raw record sizes through the MIDP
 * RecordStore API, then reads them back through new CharacterProgress objects and loadUnlocks.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// Progress (one record store per bowler, resources 8..13) and unlocks (resource 14) are written
// to the phone's record stores and read back by the game's own load path.
public class SavesTest extends GameHarness {
    /**
     * Opens an existing store without creating it and returns record 1, the first record id a
     * store hands out.
     */
    private static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void progressAndUnlocksGoToRecordStoresAndComeBack() throws Exception {
        boot();
        startToMainMenu(0, false);
        CharacterProgress lucy = new CharacterProgress(1);
        // Moves the round from the default 1 to 2, as the reload below confirms.
        lucy.advanceTournament();
        lucy.wins = 1;
        lucy.bestScore = 150;
        lucy.save();
        // Lucy is bowler 1, so her store is rs9 in the 8..13 range.
        assertEquals(28, record("rs9").length);

        CharacterProgress loaded = new CharacterProgress(1);
        assertEquals(2, loaded.tournamentProgress);
        assertEquals(1, loaded.wins);
        assertEquals(150, loaded.bestScore);
        assertEquals(1, new CharacterProgress(2).tournamentProgress);

        CharacterProgress.unlockedCharacters |= 1 << 3;
        CharacterProgress.unlockedItems |= 1 << 1;
        CharacterProgress.saveUnlocks();
        assertEquals(12, record("rs14").length);
        // Clearing first proves that the flags checked afterwards come from the saved record.
        CharacterProgress.resetUnlocks();
        assertTrue(CharacterProgress.isItemLocked(1));
        CharacterProgress.loadUnlocks();
        assertFalse(CharacterProgress.isItemLocked(1));
        assertFalse(CharacterProgress.isCharacterLocked(3));
        assertTrue(CharacterProgress.isCharacterLocked(4));
    }
}
