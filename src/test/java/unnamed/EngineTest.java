package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// The pin engine through the game's own input path: the stopped position, hook and power
// (LaneGameBase.readAim) -> recalcTrajectory -> LevelTimer.configure -> Engine.tick, as state 5 runs it.
public class EngineTest extends GameHarness {
    static LaneGameBase lane;

    /**
     * Pins knocked down by one ball from a full rack; the engine runs to its end through
     * waitForPins, as in the game.
     */
    static int knocked(int position, int hook, int power) throws Exception {
        PinRack.resetPins();
        set(lane.rollScorer, "position", position);
        lane.spinAimer.swingAngle = hook;
        lane.spinScorer.power = power;
        lane.recalcTrajectory();
        Engine.setBuffer(lane.pinBuffer);
        while (Engine.hasMore()) {
            lane.waitForPins(50);
        }
        assertEquals(100, Engine.nextSample());
        return 10 - PinRack.countStanding();
    }

    @Test
    public void gutterBallKnocksNoneHeadOnLeavesSomePocketHitStrikes() throws Exception {
        boot();
        lane = new GameScreen2();
        // Hooked hard from position 0, the ball knocks nothing down and sets the gutter flag.
        assertEquals(0, knocked(0, 4096, 2048));
        assertTrue(LevelTimer.gutter);
        int headOn = knocked(0, 0, 2048);
        assertTrue(headOn > 0 && headOn < 10);
        assertEquals(10, knocked(1024, 1024, 2048));
    }
}
