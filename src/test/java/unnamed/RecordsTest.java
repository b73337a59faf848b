/*
 * Saves progress for two bowlers before opening the records screen from the main menu, so the
 * screen shows those saved values; the test then reads the screen's widgets by field name, first
 * the summary text and then one bowler's figures after each arrow key.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Records (main menu, third entry): every bowler's wins with the total; left/right step through
// the bowlers (wins, best score, completion), back returns to the main menu.
public class RecordsTest extends GameHarness {
    @Test
    public void recordsSumWinsAndStepThroughBowlers() throws Exception {
        boot();
        startToMainMenu(0, false);
        CharacterProgress lucy = new CharacterProgress(1);
        lucy.wins = 3;
        lucy.bestScore = 120;
        // Round 6 is what the screen later shows as COMPLETE 25%, while Jack's unsaved default
        // shows 0%.
        lucy.tournamentProgress = 6;
        lucy.save();
        CharacterProgress max = new CharacterProgress(2);
        max.wins = 2;
        max.save();

        press(RIGHT, RIGHT, FIRE);
        Object records = waitFor(LevelResultScreen.class, 5000);
        assertTrue(records instanceof LevelResultScreen);
        // Lets the screen finish filling its widgets before their text is read.
        settle();
        String summary = ((TextWidget) field(records, "nextButton")).text;
        // Jack has no save, so he is listed with 0 wins; 3 + 2 gives the total of 5.
        assertTrue(summary, summary.startsWith("JACK 0\nLUCY 3\nMAX 2\n"));
        assertTrue(summary, summary.endsWith("TOTAL 5"));

        press(RIGHT, RIGHT);
        assertEquals("3", ((TextWidget) field(records, "comboLabel")).text);
        assertEquals("120", ((TextWidget) field(records, "scoreLabel")).text);
        assertEquals("COMPLETE 25%", ((TextWidget) field(records, "percentLabel")).text);
        assertEquals(CharacterProgress.getPortraitId(1), ((SpriteWidget) field(records, "progressBar")).imageId);
        press(LEFT);
        assertEquals("0", ((TextWidget) field(records, "comboLabel")).text);
        assertEquals("COMPLETE 0%", ((TextWidget) field(records, "percentLabel")).text);

        press(SOFT_RIGHT);
        assertTrue(waitFor(LanguageMenu.class, 5000) instanceof LanguageMenu);
    }
}
