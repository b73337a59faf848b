package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// A whole quick game played with fire: each ball stops the position, the hook and the power;
// the pins that fall follow from the aim, the result panel shows the card's score, fire leaves for
// the main menu. The markers swing with time, so the test sets the stopped position (centre) and hook
// where the game reads them: hooked hard the ball runs into the gutter, straight it hits the head pin.
public class QuickGameTest extends GameHarness {
    @Test
    public void wholeGameFollowsTheAimAndEndsWithTheCardsScore() throws Exception {
        boot();
        startToMainMenu(0, false);
        GameSession session = startQuickGame();
        LaneGameBase lane = (LaneGameBase) field(session, "game");
        Bracket card = lane.scoreCard;
        // Plays until the result panel replaces the session.
        for (int ball = 0; screen() == session; ball++) {
            fireUntil(3);
            set(lane.rollScorer, "position", 0);
            fireUntil(4);
            // Even balls are hooked hard into the gutter and odd balls go straight at the head
            // pin, so every frame is 0 then some pins.
            lane.spinAimer.swingAngle = ball % 2 == 0 ? 4096 : 0;
            fireUntil(8);
            press(FIRE);
        }
        for (int frame = 0; frame < card.lastIndex; frame++) {
            assertEquals(0, card.getValue(frame, 0));
            assertTrue(card.getValue(frame, 1) > 0);
        }
        ResultPanel result = (ResultPanel) screen();
        // The panel shows the last frame's running total as a string.
        assertEquals(Integer.toString(card.getValue(card.lastIndex - 1)), field(result, "score"));
        press(FIRE);
        assertTrue(waitFor(LanguageMenu.class, 5000) instanceof LanguageMenu);
    }
}
