package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules at the end of a tournament match (ImageEffect.onFrameEnd / onMatchEnd): the higher
// total wins, a tie loses; only a win advances the round; wins unlock as CharacterProgress.updateUnlocks says.
public class TournamentResultTest extends GameHarness {
    @BeforeClass
    public static void start() throws Exception {
        // The game boots once for both tests, so saves and unlocks carry over from one test to the
        // next.
        boot();
        startToMainMenu(0, false);
        AppController.setMode((byte) 3);
    }

    // Starts the bowler's match in the given round (as StageSelectScreen's last dialog does), plays one
    // ball each and ends it as the opponent's last frame does; fire closes the message and the result panel.
    static String play(int bowler, int round, int pins, int opponentPins) throws Exception {
        CharacterProgress cp = new CharacterProgress(bowler);
        cp.tournamentProgress = (byte) round;
        AppController.setProfile(cp);
        // Without this, the state 0 left by the previous match would satisfy waitState at once.
        LaneGameBase.state = -1; // until the new match starts (state 0)
        AppController.startGame();
        waitFor(GameSession.class, 10000);
        waitState(0);
        ImageEffect match = (ImageEffect) field(screen(), "game");
        match.scoreCard.recordRoll(pins);
        // One ball each is the whole match, because onFrameEnd below closes it as the last frame
        // does.
        match.opponentCard.recordRoll(opponentPins);
        match.onFrameEnd();
        String message = match.messagePanel.text;
        press(FIRE);
        assertTrue(screen() instanceof ResultPanel);
        press(FIRE);
        waitFor(LanguageMenu.class, 5000);
        settle();
        return message;
    }

    @Test
    public void higherTotalWinsAndAdvancesTieAndLossKeepTheRound() throws Exception {
        // A tie counts as a loss, so Max stays at round 3 with no wins.
        assertEquals("YOU LOSE!", play(2, 3, 7, 7));
        CharacterProgress max = new CharacterProgress(2);
        assertEquals(3, max.tournamentProgress);
        assertEquals(0, max.wins);
        assertEquals(7, max.bestScore); // the best score is kept, win or lose
        assertEquals("YOU WIN!", play(2, 3, 8, 7));
        max = new CharacterProgress(2);
        assertEquals(4, max.tournamentProgress);
        assertEquals(1, max.wins);
        assertEquals(8, max.bestScore);
    }

    @Test
    public void winsUnlockAlleysBowlersAndTheFinalByRound() throws Exception {
        // This starts both masks from the base: items bit 0 and characters 7, bits 0 to 2.
        CharacterProgress.resetUnlocks();
        play(0, 1, 1, 0);
        assertEquals(1 | 1 << 1, CharacterProgress.unlockedItems); // round 1 is played on alley 1
        play(0, 3, 1, 0);
        assertEquals(1 | 1 << 1 | 1 << 2, CharacterProgress.unlockedItems);
        play(0, 9, 1, 0); // played on alley 3, which only round 6 unlocks
        assertEquals(7, CharacterProgress.unlockedItems);
        // Round 6 unlocks alley 3, which adds bit 3: 7 | 8 = 15.
        play(0, 6, 1, 0);
        assertEquals(15, CharacterProgress.unlockedItems);
        play(0, 5, 1, 0);
        assertEquals(7 | 1 << 3, CharacterProgress.unlockedCharacters); // round 5's opponent, Rosa
        // Round 20 is the last round. Winning it sets finalUnlocked and sends the bowler back to
        // round 1.
        play(0, 20, 1, 0);
        CharacterProgress jack = new CharacterProgress(0);
        assertTrue(jack.finalUnlocked);
        assertEquals(1, jack.tournamentProgress);
        // Reloading after a reset shows that every unlock was written to the store.
        CharacterProgress.resetUnlocks();
        CharacterProgress.loadUnlocks();
        assertEquals(15, CharacterProgress.unlockedItems);
        // 15 is the base 7 plus Rosa's bit 3.
        assertEquals(15, CharacterProgress.unlockedCharacters);
    }
}
