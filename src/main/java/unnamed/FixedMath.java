package unnamed;

/**
 * Fixed point. Values are 16.16 (65536 = 1.0); fractions of a move (a power, a position,
 * a point along a curve) are 0..4096 (4096 = 1.0).
 */
public final class FixedMath
{
	/** Integer to 16.16. */
	public static final int toFixed(final int value)
	{
		return value << 16;
	}

	/** 16.16 to integer (rounds down). */
	public static final int toInt(final int value)
	{
		// Rounds toward negative infinity: −32768 (−0.5) gives −1.
		return value >> 16;
	}

	/** Product of two 16.16 values (or of an integer and a 16.16 value). */
	public static final int multiply(final int a, final int b)
	{
		// The product is taken in long so 32 × 32 bits do not overflow. Example: 1.5 × 0.5 is
		// 98304 × 32768 >> 16 = 24576 (0.375).
		return (int) ((long) a * b >> 16);
	}

	/** Quotient of two 16.16 values. */
	public static final int divide(final int a, final int b)
	{
		// A b of 0 throws ArithmeticException.
		return (int) (((long) a << 16) / b);
	}

	/** Ratio a / b as a fraction of 4096. */
	public static final int ratio(final int a, final int b)
	{
		// ratio(1, 4) is 1024.
		return (int) (((long) a << 12) / b);
	}

	/** A value counted in 4096ths back to an integer. */
	public static final int scale(final int value)
	{
		return value >> 12;
	}

	/** Point t (0..4096) on the curve from a to c drawn towards b (a quadratic Bezier). */
	public static final int interpolate(final int a, final int b, final int c, final int t)
	{
		final long u = 4096 - t;
		// The weights u², 2ut and t² sum to 4096² = 2^24, hence the shift. t = 0 gives a and t =
		// 4096 gives c.
		return (int) ((u * u * a + 2 * u * t * b + (long) t * t * c) >> 24);
	}
}
