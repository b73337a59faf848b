package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Tournament: bowler, the round dialog (START), the opponent screen (one fire starts), the match in which the
// opponent rolls by itself between the player's frames; cheat 7 wins it: message, result panel, the
// progress saved (round 2, a win, round 1's alley unlocked), and the dialog then offers CONTINUE / RESTART.
public class TournamentTest extends GameHarness {
    @Test
    public void roundIsPlayedAgainstTheOpponentWonAndSaved() throws Exception {
        // Cheat keys work only when the app is booted with this attribute.
        boot("Glu-Cheats-Enable: true");
        startToMainMenu(0, false);
        press(RIGHT, FIRE);
        Object bowlers = waitFor(StageSelectScreen.class, 5000);
        press(FIRE);
        FormPanel round = (FormPanel) waitFor(FormPanel.class, 5000);
        assertEquals("ROOKIE CUP", round.header.text);
        assertEquals("[START]", round.body.items.toString());
        press(UP, RIGHT, 51, UP, 51, FIRE); // the cheat code, then START: the opponent screen with its dialog at once
        FormPanel versus = (FormPanel) screen();
        // START opens a new dialog, the opponent screen, in place of the round dialog.
        assertNotSame(round, versus);
        assertEquals("TOURNAMENT", versus.body.titleLabel.text);
        assertEquals("JACK VS LUCY\nAT CITY BOWL", ((ScrollingMenu) field(bowlers, "hintLabel")).text);
        press(FIRE);
        assertTrue(waitFor(GameSession.class, 10000) instanceof GameSession);
        ImageEffect match = (ImageEffect) field(screen(), "game");

        // The 500-press limit keeps the test from hanging if the opponent's turn never comes.
        for (int i = 0; !match.opponentTurn && i < 500; i++) { // the player's first frame: title, position, hook, power, replay, next ball
            press(FIRE);
        }
        // State 8 comes with no key pressed, which shows the opponent rolls by itself.
        waitState(8); // the opponent's first ball, with no key pressed
        assertTrue(match.opponentCard.getValue(0, 0) >= 0);
        assertSame(match.scoreCard, match.pinPanel.primaryRow); // both rows on the card
        assertSame(match.opponentCard, match.pinPanel.secondaryRow);

        // STAR then 55 is cheat 7. It wins the match at once and moves to state 10.
        press(STAR, 55);
        assertEquals(10, LaneGameBase.state);
        assertEquals("YOU WIN!", match.messagePanel.text);
        press(FIRE);
        assertTrue(screen() instanceof ResultPanel);
        press(FIRE);
        assertTrue(waitFor(LanguageMenu.class, 5000) instanceof LanguageMenu);
        // This reloads Jack from his record store, so the checks below see what was saved.
        CharacterProgress jack = new CharacterProgress(0);
        assertEquals(2, jack.tournamentProgress);
        assertEquals(1, jack.wins);
        // Item 1 is round 1's alley.
        assertFalse(CharacterProgress.isItemLocked(1));

        press(RIGHT, FIRE);
        waitFor(StageSelectScreen.class, 5000);
        press(FIRE);
        round = (FormPanel) waitFor(FormPanel.class, 5000);
        // The dialog now offers CONTINUE because Jack is past round 1.
        assertEquals("ROOKIE CUP\nROUND 2", round.header.text);
        assertEquals("[CONTINUE, RESTART]", round.body.items.toString());
    }
}
