package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// StageSelectScreen's dialogs over the saved round: the dialog names the tournament and round
// (tournamentProgress 1..20, five rounds a tournament); RESTART asks, No keeps, Yes clears that bowler
// only; the opponent screen names the round's opponent and alley (the next bowler when the round's
// opponent is the player's own).
public class TournamentRoundsTest extends GameHarness {
    // Presses the keys and waits for the dialog they open.
    static FormPanel dialogAfter(int... keys) throws Exception {
        Object old = screen();
        press(keys);
        // The loop waits until the screen is new and is a dialog. After 5 s it gives up, and the
        // cast below then fails.
        for (long end = System.currentTimeMillis() + 5000; (screen() == old || !(screen() instanceof FormPanel)) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        settle();
        return (FormPanel) screen();
    }

    @Test
    public void dialogsFollowTheRoundAndRestartClearsOnlyThatBowler() throws Exception {
        boot();
        startToMainMenu(0, false);
        CharacterProgress lucy = new CharacterProgress(1);
        // Progress 10 is the fifth round of the second tournament: (10 - 1) / 5 = 1 and (10 - 1) %
        // 5 + 1 = 5.
        lucy.tournamentProgress = 10;
        lucy.wins = 9;
        lucy.save();
        CharacterProgress jack = new CharacterProgress(0);
        jack.tournamentProgress = 4;
        // Jack has progress too, so the test can show that RESTART leaves him alone.
        jack.save();

        press(RIGHT, FIRE);
        Object bowlers = waitFor(StageSelectScreen.class, 5000);
        // RIGHT moves to Lucy before her dialog opens.
        FormPanel dialog = dialogAfter(RIGHT, FIRE);
        assertEquals("CITY OPEN\nROUND 5", dialog.header.text);
        assertEquals("[CONTINUE, RESTART]", dialog.body.items.toString());
        assertEquals("[NO, YES]", dialogAfter(RIGHT, FIRE).body.items.toString());
        // FIRE chooses NO, which keeps the round.
        press(FIRE);
        waitFor(StageSelectScreen.class, 5000);
        assertEquals(10, new CharacterProgress(1).tournamentProgress);

        // The cursor is still on Lucy. This goes CONTINUE/RESTART, then RESTART, then YES.
        dialogAfter(FIRE);
        dialogAfter(RIGHT, FIRE);
        press(RIGHT, FIRE);
        waitFor(StageSelectScreen.class, 5000);
        lucy = new CharacterProgress(1);
        assertEquals(1, lucy.tournamentProgress);
        // RESTART clears wins as well as the round.
        assertEquals(0, lucy.wins);
        assertEquals(4, new CharacterProgress(0).tournamentProgress);

        dialog = dialogAfter(FIRE);
        // Round 1 shows no round line.
        assertEquals("ROOKIE CUP", dialog.header.text);
        assertEquals("[START]", dialog.body.items.toString());
        press(FIRE);
        // Lucy's round-1 opponent would be Lucy herself, so the next bowler, Max, takes the place.
        assertEquals("LUCY VS MAX\nAT CITY BOWL", ((ScrollingMenu) field(bowlers, "hintLabel")).text);
    }
}
