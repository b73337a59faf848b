/*
 * Checks Bracket's frame scoring without booting the emulator: strike and spare bonuses, frames
 * still pending, and the bonus balls of the last frame.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// The score card's ten-pin rules (needs nothing booted).
public class BracketTest {
    /**
     * Feeds the balls one at a time and advances the frame as soon as it is complete, as a match
     * does.
     */
    static void roll(Bracket card, int... balls) {
        for (int pins : balls) {
            card.recordRoll(pins);
            if (card.isFrameComplete()) {
                card.advanceFrame();
            }
        }
    }

    @Test
    public void strikesAndSparesWaitForTheirBonusBallsOpenFramesDoNot() {
        Bracket card = new Bracket(5, 2, (byte) 0);
        roll(card, 10);
        assertTrue(card.isStrike());
        assertEquals(1, card.currentFrame);
        roll(card, 7);
        // -1 marks a frame, or the running total, that still waits for bonus balls.
        assertEquals(-1, card.getValue(0));
        assertEquals(-1, card.getScores());
        roll(card, 3);
        assertTrue(card.isSpare());
        // Frame 0 is 10 + 7 + 3 = 20. Frame 1, a spare, adds 10 + 4 for 34. Frame 2 is open at 4 +
        // 5, giving 43.
        assertEquals(20, card.getValue(0));
        assertEquals(-1, card.getValue(1));
        roll(card, 4);
        assertEquals(34, card.getValue(1));
        assertEquals(-1, card.getValue(2));
        roll(card, 5);
        assertEquals(43, card.getValue(2));
        assertEquals(43, card.getScores());
        assertEquals(5, card.getValue(2, 1));
        assertEquals(-1, card.getValue(3, 0));
    }

    @Test
    public void lastFrameGivesTwoBonusBallsAfterAStrikeOneAfterASpareNoneAfterAnOpenFrame() {
        Bracket card = new Bracket(2, 2, (byte) 0);
        // With two frames the second is the last. A strike there earns two more balls, so frame 0
        // is 30 and the total is 30 + 30 = 60.
        roll(card, 10, 10);
        assertTrue(card.canRefill);
        roll(card, 10);
        assertTrue(card.isStrike());
        assertFalse(card.isFrameComplete());
        roll(card, 10);
        assertTrue(card.isFrameComplete());
        assertTrue(card.advanceFrame());
        assertEquals(30, card.getValue(0));
        assertEquals(60, card.getValue(1));
        assertEquals(60, card.getTotalScore());

        card.reset();
        roll(card, 0, 0, 3, 7);
        assertTrue(card.canRefill);
        assertFalse(card.isFrameComplete());
        roll(card, 5);
        assertTrue(card.isFrameComplete());
        assertEquals(15, card.getValue(1));

        card.reset();
        roll(card, 0, 0, 3, 4);
        assertFalse(card.canRefill);
        assertTrue(card.isFrameComplete());
        // An open last frame gets no bonus ball. The extra 5 fills no slot, and the total stays 3
        // + 4 = 7.
        roll(card, 5);
        assertEquals(-1, card.getValue(1, 2));
        assertEquals(7, card.getTotalScore());
    }
}
