package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// With Glu-Cheats-Enable, up, right, 3, up, 3 in a dialog unlocks the cheats; in a match
// * arms one: 3 gives four strikes, 1 stops the roll being computed, 9 loses and 7 wins the match;
// 0 toggles automatic fire.
public class CheatsTest extends GameHarness {
    @Test
    public void unlockThenFourStrikesAutofireStopRollLoseAndWin() throws Exception {
        boot("Glu-Cheats-Enable: true");
        startToMainMenu(0, false);
        // 51 is the '3' key's character code; STAR, 49 ('1'), 57 ('9') and 55 ('7') below follow
        // the same scheme.
        press(SOFT_RIGHT, UP, RIGHT, 51, UP, 51);
        assertTrue(ScreenUtils.isCheatUnlocked());
        press(LEFT, FIRE);
        LaneGameBase lane = (LaneGameBase) field(startQuickGame(), "game");
        Bracket card = lane.scoreCard;
        press(STAR, 51);
        // Four strikes finish frames 0 to 3; frame 1's running total is 30 + 30.
        assertEquals(4, card.currentFrame);
        assertEquals(60, card.getValue(1));
        // The armed cheat is used up by the one key.
        assertFalse(ScreenUtils.isCheatActive());

        press(48);
        waitState(5);
        press(48);
        waitState(8);
        assertTrue(card.getValue(4, 0) >= 0);

        fireUntil(4);
        // Waits for spinScorer's mode 1, so that fire and * 1 land while the roll is being
        // computed.
        for (int i = 0; i < 200 && (Integer) field(lane.spinScorer, "mode") != 1; i++) {
            Thread.sleep(20); // the power needle moves: fire, then * 1 at once, while the roll is computed
        }
        game.keyPressed(FIRE);
        game.keyPressed(STAR);
        game.keyPressed(49);
        assertFalse(Engine.hasMore());
        // After * 1 the engine has nothing left to run, and has run no more than
        // LevelTimer.peakLevel frames.
        assertTrue((Integer) field(Engine.class, "frames") <= LevelTimer.peakLevel);

        waitState(8);
        press(STAR, 57);
        // 9 ends the match with outcome 2, and 7 (below) with outcome 1.
        assertEquals(2, card.outcome);
        assertTrue(screen() instanceof ResultPanel);
        press(FIRE);
        waitFor(LanguageMenu.class, 5000);
        card = ((LaneGameBase) field(startQuickGame(), "game")).scoreCard;
        press(STAR, 55);
        assertEquals(1, card.outcome);
        assertTrue(screen() instanceof ResultPanel);
    }
}
