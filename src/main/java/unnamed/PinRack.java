package unnamed;

/** The ten pins of the rack: which are down. Pin i stands on LevelTimer's spot i (0 head pin, 6 and 9 the back corners). */
public final class PinRack
{
	public static final class Pin
	{
		/** Down: felled by a roll of this rack. */
		public boolean knocked;
	}

	private static Pin[] pins;

	/** Makes the ten pins, all down or all standing. */
	public static final void init(final boolean knocked)
	{
		pins = new Pin[10];
		for (int i = 0; i < 10; ++i)
		{
			pins[i] = new Pin();
			pins[i].knocked = knocked;
		}
	}

	/** A fresh rack: every pin stands on its spot. */
	public static final void resetPins()
	{
		for (int i = 0; i < 10; ++i)
		{
			pins[i].knocked = false;
		}

		nextRoll();
	}

	/** Clears the fallen pins from the deck: only the standing ones keep their spot. */
	public static final void nextRoll()
	{
		LevelTimer.Slot[] slots = LevelTimer.getSlots();
		for (int i = 0; i < 10; ++i)
		{
			slots[i].active = !pins[i].knocked;
		}
	}

	public static final int countStanding()
	{
		int count = 0;
		for (int i = 0; i < 10; ++i)
		{
			if (!pins[i].knocked)
			{
				++count;
			}
		}

		return count;
	}

	public static final Pin[] getPins()
	{
		return pins;
	}
}
