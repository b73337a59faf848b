package unnamed;

/**
 * The pin deck and the roll on it. Lane units: x runs 0..61032 across (the lane 9012..52020 between
 * the gutters, centre 30516), depth runs from the foul line to the head pin at 749076.
 */
public final class LevelTimer
{
	public static final class Slot
	{
		/** A pin stands on this spot when the roll starts. */
		public boolean active;
	}

	/** Length of the lane: the ball's travel runs to here, where the hook has fully taken. */
	public static final int laneLength = 775778;

	/** Per spot: depth in front of the head pin (negative: further back), then x from the lane centre. */
	public static final int[] pinSpots = new int[] {
		0, 0,
		-10766, -6216, -10766, 6216,
		-21532, -12432, -21532, 0, -21532, 12432,
		-32298, -18648, -32298, -6216, -32298, 6216, -32298, 18648
	};

	/** Most frames Engine.tick() records in one call. */
	public static int peakLevel = 3;
	/**
	 * Frames per tick. peakLevel is not used by Engine.
	 */
	public static int level = 3;

	/** The roll given by configure: speed (4505..9011), the ball's x at the end of the lane and one speed step earlier, in the gutter. */
	public static int speed;
	public static int endX;
	public static int endXBefore;
	public static boolean gutter;

	/** A roll is being computed (Engine.hasMore()). */
	public static boolean enabled;

	private static final Slot[] slots = new Slot[10];

	static
	{
		for (int i = 0; i < 10; ++i)
		{
			slots[i] = new Slot();
			// Every spot starts filled.
			slots[i].active = true;
		}
	}

	public static final Slot[] getSlots()
	{
		// The live array: changes to it set which pins Engine racks.
		return slots;
	}

	/** Sets the path of the next roll and starts computing it. */
	public static final void configure(final int speedX, final int x, final int xBefore, final boolean inGutter)
	{
		speed = speedX;
		endX = x;
		endXBefore = xBefore;
		gutter = inGutter;
		// Engine.tick computes frames while this stays true. The roll is laid out on the first
		// tick after setBuffer.
		enabled = true;
	}

	public static final void setEnabled(final boolean on)
	{
		enabled = on;
	}

	/** The match begins: no roll running, the spots show the rack. */
	public static final void begin()
	{
		enabled = false;
		PinRack.nextRoll();
	}

	/** Ends the roll being computed: the pins down now are its result. */
	public static final void stop()
	{
		enabled = false;
	}

	public static final void setLevel(final int framesPerTick)
	{
		level = framesPerTick;
	}
}
