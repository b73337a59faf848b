/*
 * Keeps one bowler's score card. Each ball goes through recordRoll into the current frame's
 * ChainCounter and into a flat list of every roll, and earlier frames take their bonus values from
 * that list. advanceFrame moves to the next frame and marks where its rolls begin, and getValue
 * and getScores add the frames' results into running totals.
 */
package unnamed;

// --- Score card: one ChainCounter per frame, ten-pin rules ---
public final class Bracket
{
    public int currentFrame;
    public int maxIndex;
    public int lastIndex;
    public int outcome;
    public boolean canRefill;
    public byte type;
    private int span;
    private ChainCounter[] frames;
    private int[] rolls;
    private int[] firstRoll;
    private int rollCount;
    private int rackBalls;
    private int rackPins;
    private boolean strike;
    private boolean spare;

    public Bracket(int frameCount, int rollsPerFrame, byte type)
    {
        this.type = type;
        lastIndex = frameCount;
        span = rollsPerFrame;
        frames = new ChainCounter[frameCount];
        for (int i = 0; i < frameCount; i++)
        {
            // Only the final frame's counter gets 1 as its second argument.
            frames[i] = new ChainCounter(rollsPerFrame, i == frameCount - 1 ? 1 : 0);
        }
        // One more entry than the regular balls, e.g. 11 for five frames of two.
        rolls = new int[frameCount * rollsPerFrame + 1];
        firstRoll = new int[frameCount];
        reset();
    }

    public final void reset()
    {
        for (int i = 0; i < lastIndex; i++)
        {
            frames[i].reset();
            // recordRoll can raise the last frame's threshold for its bonus ball, so the threshold
            // goes back to span here or a new game would keep the extra ball.
            frames[i].threshold = span;
        }
        currentFrame = 0;
        maxIndex = 0;
        outcome = 0;
        canRefill = false;
        rollCount = 0;
        rackBalls = 0;
        rackPins = 0;
        strike = false;
        spare = false;
    }

    public final void show()
    {
        reset();
    }

    public final void recordRoll(int pins)
    {
        ChainCounter frame = frames[currentFrame];
        // Once the frame is complete, further balls are dropped until advanceFrame is called.
        if (frame.complete || rollCount >= rolls.length)
        {
            return;
        }
        rolls[rollCount++] = pins;
        frame.addValue(pins);
        rackBalls++;
        rackPins += pins;
        // e.g. 10 on the rack's first ball sets strike; 6 then 4 sets spare on the second.
        strike = rackBalls == 1 && pins == 10;
        spare = rackBalls == 2 && rackPins == 10;
        // Frame f gets the first two rolls from frame f+1's start onward, which may run into later
        // frames; e.g. firstRoll[1] = 1 and rolls 10, 7, 2 give frame 0 the values 7 and 2.
        for (int f = 0; f < currentFrame; f++)
        {
            for (int j = 0; j < 2 && firstRoll[f + 1] + j < rollCount; j++)
            {
                frames[f].setExtra(j, rolls[firstRoll[f + 1] + j]);
            }
        }
        if (currentFrame == lastIndex - 1)
        {
            // last frame: a strike or spare earns the bonus balls on fresh pins
            if (frame.complete && frame.threshold < 3 && (frame.isSingleTen() || frame.isSpare()))
            {
                frame.raiseThreshold();
                canRefill = true;
            }
            // A cleared rack in the last frame restarts the counters, so the next ball can again
            // be a strike.
            if (rackPins == 10)
            {
                rackBalls = 0;
                rackPins = 0;
            }
        }
    }

    public final boolean isFrameComplete()
    {
        return frames[currentFrame].complete;
    }

    /** Moves to the next frame; true when the last frame is over. */
    public final boolean advanceFrame()
    {
        // On the last frame currentFrame stays put, so it never passes lastIndex - 1.
        if (currentFrame >= lastIndex - 1)
        {
            return true;
        }
        currentFrame++;
        maxIndex = currentFrame;
        // recordRoll reads this start to hand bonus balls to the frame before.
        firstRoll[currentFrame] = rollCount;
        rackBalls = 0;
        rackPins = 0;
        return false;
    }

    public final boolean isStrike()
    {
        return strike;
    }

    public final boolean isSpare()
    {
        return spare;
    }

    public final int getSpan()
    {
        return span;
    }

    public final int getValue(int frame, int roll)
    {
        if (frame < 0 || frame >= lastIndex)
        {
            return -1;
        }
        return frames[frame].valueAt(roll);
    }

    /** Cumulative score up to this frame; -1 while it is not known. */
    public final int getValue(int frame)
    {
        int total = 0;
        // e.g. results 9 and 20 give 29 for frame 1; one unknown result makes the whole answer -1.
        for (int i = 0; i <= frame && i < lastIndex; i++)
        {
            int score = frames[i].result();
            if (score < 0)
            {
                return -1;
            }
            total += score;
        }
        return total;
    }

    /** The latest known running total; -1 when no frame is scored yet. */
    public final int getScores()
    {
        int total = -1;
        // Stops at the first unknown total, so the last total before a gap is returned.
        for (int i = 0; i <= maxIndex && getValue(i) >= 0; i++)
        {
            total = getValue(i);
        }
        return total;
    }

    public final int getTotalScore()
    {
        int total = 0;
        for (int i = 0; i < lastIndex; i++)
        {
            total += frames[i].totalScore();
        }
        return total;
    }
}
