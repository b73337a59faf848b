/*
 * Keeps per-character tournament progress and game-wide unlock bitmasks, and stores both as
 * versioned binary records through ResourceStore. Each instance holds one character's stats. The
 * constructor loads them from record 8 plus the character id, and save writes them back. The
 * static unlock masks are shared by every instance and use record 14 through saveUnlocks and
 * loadUnlocks. updateUnlocks only changes those masks in memory, so they persist only once
 * saveUnlocks runs. getRank compares a value against the character's thresholds row and its stored
 * limits.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CharacterProgress {

    public static int INVALID_ID = -1;
    public static int FIRST_ID = 0;
    public static int SECOND_ID = 1;
    public static int THIRD_ID = 2;
    public static int FOURTH_ID = 3;
    public static int FIFTH_ID = 4;
    public static int SIXTH_ID = 5;
    public static int SEVENTH_ID = 6;
    public static int EIGHTH_ID = 7;
    /**
     * Bit n set means character n is unlocked; the default 7 (binary 111) unlocks characters 0, 1
     * and 2.
     */
    public static int unlockedCharacters = 7;
    /**
     * Bit n set means item n is unlocked; the default 1 unlocks only item 0.
     */
    public static int unlockedItems = 1;
    /**
     * One row per character id 0 to 5 and one column per rank category 0 to 2; initStats and the
     * getRank methods index it by characterId, so an id outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException there.
     */
    public static byte[][] thresholds = new byte[][]{
                {3, 1, 1},
                {1, 1, 3},
                {1, 3, 1},
                {1, 3, 3},
                {3, 2, 3},
                {4, 2, 3}
            };
    public short points = 0;
    public short bonus = 0;
    public short bestScore = 0;
    public short wins = 0;
    private byte flagsA = 0;
    private byte flagsB = 0;
    /**
     * Runs from 1 to 20; advanceTournament wraps 20 back to 1, and updateUnlocks branches on this
     * value modulo 5.
     */
    public byte tournamentProgress = 1;
    public boolean finalUnlocked = false;
    public int characterId;
    /**
     * Per-category limits saved with the record; initStats sets them equal to the thresholds row,
     * so getRank returns 2 only when a loaded record holds a limit above the threshold.
     */
    private int limitA;
    private int limitB;
    private int limitC;
    /**
     * Milliseconds summed over startTimer/stopTimer pairs; it is not part of the saved record.
     */
    public int playTime = 0;
    private long startTime = 0L;

    /**
     * Returns 0 for no change, 1 after unlocking cp's character, 2 after unlocking item index and
     * 3 on reaching the final step. Steps 5, 10 and 15 unlock the character, and steps 1, 6, 11
     * and 16 unlock the item. The case 3 test passes only at step 3, not at 8, 13 or 18, and steps
     * 2, 4, 7, 9 and so on do nothing. A bit already set gives 0.
     */
    public final int updateUnlocks(int index, CharacterProgress cp) {
        new StringBuffer().append("updateUnlocks, tournamentProgress = ").append(tournamentProgress).toString();
        int result = 0;
        switch (tournamentProgress % 5) {
            case 0:
                // At step 20 the first call sets finalUnlocked and returns 3 without touching the
                // character mask; later calls fall through to the character check until
                // resetProgress clears the flag.
                if (tournamentProgress == 20) {
                    if (!finalUnlocked) {
                        result = 3;
                        finalUnlocked = true;
                        break;
                    }
                }

                if ((unlockedCharacters & 1 << cp.characterId) == 0) {
                    result = 1;
                    unlockedCharacters |= 1 << cp.characterId;
                    break;
                }
                break;
            case 1:
                if ((unlockedItems & 1 << index) == 0) {
                    result = 2;
                    unlockedItems |= 1 << index;
                }
                break;
            case 2:
            default:
                break;

            case 3:
                if (tournamentProgress == tournamentProgress % 5 && (unlockedItems & 1 << index) == 0) {
                    result = 2;
                    unlockedItems |= 1 << index;
                    break;
                }
        }

        return result;
    }

    public static final int getPortraitId(int id) {
        if (id == FIRST_ID) {
            return 71;
        } else if (id == SECOND_ID) {
            return 72;
        } else if (id == THIRD_ID) {
            return 73;
        } else if (id == FOURTH_ID) {
            return 74;
        } else if (id == FIFTH_ID) {
            return 75;
        } else {
            // Ids 0 to 5 map to 71 to 76; any other id, including SEVENTH_ID and EIGHTH_ID, gives
            // -1.
            return id == SIXTH_ID ? 76 : -1;
        }
    }

    public static final int getButtonId(int id) {
        if (id == FIRST_ID) {
            return 64;
        } else if (id == SECOND_ID) {
            return 65;
        } else if (id == THIRD_ID) {
            return 66;
        } else if (id == FOURTH_ID) {
            return 67;
        } else if (id == FIFTH_ID) {
            return 68;
        } else if (id == SIXTH_ID) {
            return 69;
        } else {
            // Ids 0 to 5 map to 64 to 69 and EIGHTH_ID (7) maps to 70; SEVENTH_ID (6) and any
            // other id give -1.
            return id == EIGHTH_ID ? 70 : -1;
        }
    }

    public static final String getCharacterName(int id) {
        // Names sit in consecutive StringTable entries from 21; with FIRST_ID at 0, id 2 reads
        // entry 23.
        return StringTable.get(21 + id - FIRST_ID);
    }

    public static final int getLabelId(int id) {
        if (id == FIRST_ID) {
            return 78;
        } else if (id == SECOND_ID) {
            return 82;
        } else if (id == THIRD_ID) {
            return 98;
        } else if (id == FOURTH_ID) {
            return 94;
        } else if (id == FIFTH_ID) {
            return 86;
        } else {
            // Ids 0 to 5 give 78, 82, 98, 94, 86 and 90, which step by 4 but not in id order; any
            // other id gives -1.
            return id == SIXTH_ID ? 90 : -1;
        }
    }

    /**
     * Reads the stored record for this id, or falls back to threshold defaults when none exists.
     */
    public CharacterProgress(int characterId) {
        load(characterId);
    }

    public static final boolean isItemLocked(int index) {
        // While a cheat is active every item reports unlocked, whatever the mask holds.
        if (ScreenUtils.isCheatActive()) {
            return false;
        }
        return (unlockedItems & 1 << index) == 0;
    }

    public static final boolean isCharacterLocked(int index) {
        if (ScreenUtils.isCheatActive()) {
            return false;
        }
        return (unlockedCharacters & 1 << index) == 0;
    }

    /**
     * Clears only scores and tournament state; flags, limits, characterId and playTime keep their
     * values.
     */
    public final void resetProgress() {
        bonus = 0;
        bestScore = 0;
        wins = 0;
        points = 0;
        tournamentProgress = 1;
        finalUnlocked = false;
    }

    public final void advanceTournament() {
        if (++tournamentProgress > 20) {
            tournamentProgress = 1;
        }
    }

    public final void resetPlayTime() {
        playTime = 0;
    }

    public final void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public final void stopTimer() {
        // Adds the milliseconds since the last startTimer, so startTimer must run first. A second
        // call without a new startTimer counts the time up to the first call again.
        playTime += (int) (System.currentTimeMillis() - startTime);
    }

    public final int getCurrentPortraitId() {
        return getPortraitId(characterId);
    }

    /**
     * Sets fresh-character defaults: limits copied from the thresholds row, flags zeroed and
     * progress reset. Nothing is written until save runs.
     */
    private void initStats() {
        limitA = (int) thresholds[characterId][0];
        limitB = (int) thresholds[characterId][1];
        limitC = (int) thresholds[characterId][2];
        flagsB = 0;
        resetProgress();
        flagsA = 0;
    }

    /**
     * The record is an int version 1, four shorts, three bytes, a boolean and three ints, 28 bytes
     * in all, and it replaces record getSlot(characterId). load reads the fields in this same
     * order.
     */
    public final void save() {
        try {
            ByteArrayOutputStream bai = new ByteArrayOutputStream();
            try {
                DataOutputStream out = new DataOutputStream(bai);
                try {
                    int version = 1;
                    out.writeInt(version);
                    out.writeShort(points);
                    out.writeShort(bonus);
                    out.writeShort(bestScore);
                    out.writeShort(wins);
                    out.writeByte(flagsA);
                    out.writeByte(flagsB);
                    out.writeByte(tournamentProgress);
                    out.writeBoolean(finalUnlocked);
                    out.writeInt(limitA);
                    out.writeInt(limitB);
                    out.writeInt(limitC);
                    out.flush();
                    new StringBuffer().append("...Saving character data (").append(bai.size()).append(" bytes)...").toString();
                    ResourceStore.writeRecord(getSlot(characterId), bai.toByteArray(), null);
                    return;
                } finally {
                    out.close();
                }
            } finally {
                bai.close();
            }
        } catch (Exception ex) {
            // Any failure, including one from writeRecord, pushes a dialog built from StringTable
            // entries 124 and 50 onto the screen stack; nothing is rethrown.
            Exception e = ex;
            ex.printStackTrace();
            FormPanel dialog;
            (dialog = new FormPanel(StringTable.get(124), null, 33)).placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
            dialog.setBodyText(StringTable.get(50));
            AppController.pushScreen(dialog);
            return;
        }
    }

    // each character is stored in its own record, starting at record 8
    private static int getSlot(int id) {
        // Ids 0 to 5 use records 8 to 13, just below the unlock record 14.
        return 8 + id;
    }

    /**
     * Reuses one instance: the record the constructor loads for id 0 is replaced. Each pass
     * rebuilds defaults for the current id, saves them and moves to the next id. Records 8 to 13
     * are written for ids 0 to 5, and the loop stops once the id reaches 6.
     */
    public static final void initAllCharacters() {
        int i = FIRST_ID;
        CharacterProgress cp = new CharacterProgress(i);

        do {
            cp.initStats();
            cp.save();
            cp.characterId = ++i;
        } while (cp.characterId <= SIXTH_ID);

        // The masks are reset and saved after the characters, so record 14 also ends up at its
        // defaults.
        unlockedCharacters = 7;
        unlockedItems = 1;
        saveUnlocks();
    }

    /**
     * A missing record gives initStats defaults, which are not saved. A record whose version is
     * not 1 is ignored, and the fields keep their previous values. On an IOException, such as a
     * record shorter than 28 bytes, fields read before the failure keep their new values.
     */
    public final void load(int characterId) {
        this.characterId = characterId;
        byte[] data;
        if ((data = ResourceStore.readResourceBytes(getSlot(this.characterId))) == null) {
            initStats();
        } else {
            try {
                ByteArrayInputStream bai = new ByteArrayInputStream(data);
                try {
                    DataInputStream in = new DataInputStream(bai);
                    try {
                        new StringBuffer().append("...Reading characters's data (").append(data.length).append(" bytes)...").toString();
                        int version;
                        if (1 != (version = in.readInt())) {
                            return;
                        }
                        // The read order mirrors save field for field; any change to one must be
                        // made to the other.
                        points = (short) in.readShort();
                        bonus = (short) in.readShort();
                        bestScore = (short) in.readShort();
                        wins = (short) in.readShort();
                        flagsA = (byte) in.readByte();
                        flagsB = (byte) in.readByte();
                        tournamentProgress = (byte) in.readByte();
                        finalUnlocked = in.readBoolean();
                        limitA = in.readInt();
                        limitB = in.readInt();
                        limitC = in.readInt();
                    } finally {
                        in.close();
                    }
                } finally {
                    bai.close();
                }
            } catch (IOException ex) {
                IOException e = ex;
                ex.printStackTrace();
            }

        }
    }

    /**
     * Writes record 14 as a version int 1 followed by the two masks, 12 bytes. Unlike save, a
     * failure here is only printed and no dialog is shown.
     */
    public static final void saveUnlocks() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            try {
                DataOutputStream out = new DataOutputStream(bytes);

                try {
                    int version = 1;
                    out.writeInt(version);
                    out.writeInt(unlockedCharacters);
                    out.writeInt(unlockedItems);
                    out.flush();
                    new StringBuffer().append("...Saving unlocked data (").append(bytes.size()).append(" bytes)...").toString();
                    ResourceStore.writeRecord(14, bytes.toByteArray(), null);
                } finally {
                    out.close();
                }
            } finally {
                bytes.close();
            }
        } catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
        }
    }

    public static final void resetUnlocks() {
        unlockedCharacters = 7;
        unlockedItems = 1;
    }

    /**
     * With no record, the defaults 7 and 1 are restored; a version other than 1 leaves the current
     * masks unchanged.
     */
    public static final void loadUnlocks() {
        byte[] data;
        if ((data = ResourceStore.readResourceBytes(14)) == null) {
            resetUnlocks();
        } else {
            try {
                ByteArrayInputStream bai = new ByteArrayInputStream(data);
                try {
                    DataInputStream in = new DataInputStream(bai);
                    try {
                        new StringBuffer().append("...Reading unlocked data (").append(data.length).append(" bytes)...").toString();
                        int version;
                        if (1 != (version = in.readInt())) {
                            return;
                        }
                        unlockedCharacters = in.readInt();
                        unlockedItems = in.readInt();
                    } finally {
                        in.close();
                    }
                } finally {
                    bai.close();
                }
            } catch (IOException ex) {
                IOException e = ex;
                ex.printStackTrace();
            }

        }
    }

    public final String getName() {
        return getCharacterName(characterId);
    }

    /**
     * Category 0, 1 or 2 picks the rank method for that thresholds column; any other category
     * gives 0.
     */
    public final int getRank(int category, int value) {
        switch (category) {
            case 0:
                return getRankA(value);
            case 1:
                return getRankB(value);
            case 2:
                return getRankC(value);
        }

        return 0;
    }

    /**
     * Returns 1 below the character's threshold, 2 from the threshold up to but not including
     * limitA, and 0 otherwise. For character 0 (threshold 3), value 2 gives 1. Value 3 gives 0
     * when limitA is 3, and 2 when a loaded limitA is 5.
     */
    public final int getRankA(int value) {
        if (value < thresholds[characterId][0]) {
            return 1;
        } else {
            return value < limitA ? 2 : 0;
        }
    }

    /**
     * Same rule as getRankA, using column 1 and limitB.
     */
    public final int getRankB(int value) {
        if (value < thresholds[characterId][1]) {
            return 1;
        } else {
            return value < limitB ? 2 : 0;
        }
    }

    /**
     * Same rule as getRankA, using column 2 and limitC.
     */
    public final int getRankC(int value) {
        if (value < thresholds[characterId][2]) {
            return 1;
        } else {
            return value < limitC ? 2 : 0;
        }
    }
}
