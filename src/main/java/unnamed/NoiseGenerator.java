/*
 * Fills a three-value sample array for a ball. When all ten pins stand, a knot is chosen from
 * CURVE_TABLE using posture and the offset pair at index in NOISE_TABLE. Otherwise random values
 * are drawn from ranges picked by which pins are knocked. Both paths end by shifting samples[0] by
 * 2048 and scaling samples[1] by three quarters.
 */
package unnamed;

public final class NoiseGenerator {

	/**
	 * This table holds 20 pairs of minimum and maximum offsets, read at index * 2 and index * 2 +
	 * 1, so index must be 0 to 19.
	 */
	private static final byte[] NOISE_TABLE = new byte[] {
		-3, 1, -3, 1, -3, 1, -2, 1, -2, 1, -2, 1, -2, 1, -1, 1, -1, 1, -3, 1, -2, 2, -1, 2,
		-3, 2, -2, 2, -1, 2, -2, 2, -1, 2, -1, 2, 0, 2, 0, 2
	};

	/**
	 * The values are read in triples, one knot per three entries.
	 */
	private static final short[] CURVE_TABLE = new short[] {
		-1639, -3960, 0, -342, -1229, 136, -342, -1502, 273, 1979, 3822, 341, 546, 682,
		477, 887, 1501, 614, 1911, 3822, 750, 68, -410, 1092, 1433, 3276, 3686, 1570, 3413, 4096, -1844, -4096, 0,
		-1024, -1912, 136, -1775, -1639, 273, -1093, -1775, 409, -205, -683, 546, -547, -547, 819, -683, -820, 1092,
		-1571, -3550, 3686, 1570, 2867, 3891, 1774, 4040, 4096, -1912, -4096, 0, -274, 136, 136, -1707, -2731, 341,
		-1434, -820, 477, -751, 682, 614, 136, -1639, 887, -1775, -2868, 1160, 2048, 3959, 3686, 940, 3141, 3959,
		1706, 3276, 4096, -2048, -4096, 0, 1365, 546, 136, 1706, 3686, 341, -205, -3277, 614, 682, 3686, 682, 0,
		-547, 887, 68, -683, 1092, -1161, -1366, 3686, -1434, -683, 3891, 1706, 4096, 4096, -1980, -4096, 0, 1228,
		3959, 204, -137, -1502, 477, -547, 682, 750, 273, 409, 955, 1297, 2730, 1092, 136, -1229, 3686, 204, -1366,
		3822, 0, 0, 3959, 1979, 4096, 4096, -1571, -4096, 0, -342, -2731, 204, -1912, -956, 409, -1775, -683, 614,
		1433, 3686, 750, 614, 819, 955, -1093, 0, 1160, 136, -2185, 3822, 1160, 1501, 3959, 955, 4096, 4096, -547,
		-4096, 0, 2048, 1911, 204, 546, 3959, 409, -1502, 546, 750, -1639, -2185, 955, 955, 3959, 1092, 1365, -410,
		3686, 2048, 1365, 3822, 477, 136, 3959, 750, 4096, 4096, -615, -4096, 0, 409, -1912, 204, 1365, 136, 341,
		-1024, 1092, 477, 1228, -137, 750, -1434, -274, 887, 1092, -820, 1092, -820, 1365, 1160, -1024, 546, 3891,
		614, 4096, 4096, -342, -4096, 68, -956, 1501, 136, 955, -1502, 546, -410, 2730, 955, -274, -3960, 1092, -69,
		-3277, 3618, -410, 2594, 3618, -1161, 1774, 3822, 341, -1775, 4027, 887, 4096, 4096, -274, -4096, 0, -69,
		-3823, 273, -205, 3413, 477, -1980, 1501, 614, -1161, 1365, 750, 1160, -3414, 1024, -1639, 3959, 1024, 1979,
		136, 3686, 1979, -2048, 3959, 341, 4096, 4096, 68, -4096, 0, -69, 4096, 341, -69, 4096, 819, -69, 4096,
		1297, -69, 4096, 1843, 68, -4096, 2389, 68, -4096, 2798, 68, -4096, 3276, 68, -4096, 3686, -69, 4096, 4096
	};

	/**
	 * Selects the offset pair in NOISE_TABLE. It is public, so callers set it before fillSamples.
	 */
	public int index = 0;

	public final void fillSamples(int posture, int[] samples) {

		if (PinRack.countStanding() == 10) { 
			byte minOffset = NOISE_TABLE[index * 2 + 0];

			byte maxOffset = NOISE_TABLE[index * 2 + 1];

			// The lower bound is posture + minOffset, kept at least 1, times 10. The upper bound
			// is posture + maxOffset, kept at most 10, plus 1, times 10. For posture 5 and pair
			// (-3, 1) this gives 20 and 70, so rawSample = 20 + randomInt(50).
			int minRange = Math.max(posture + minOffset, 1) * 10;
			int maxRange = (Math.min(posture + maxOffset, 10) + 1) 
								* 10;
			int rangeBase = minRange;

			int rawSample = rangeBase
					+ ScreenUtils.randomInt(maxRange - rangeBase);

			// the table holds 110 knots of three values each
			int knotIdx = 110 - rawSample;

			try {
				// An index outside the table's range is replaced by a random one near the matching
				// end.
				if (knotIdx < 0) {
					knotIdx = ScreenUtils.randomInt(10);
				} else if (knotIdx >= 110) {
					knotIdx = 110 - ScreenUtils.randomInt(10);
				}

				samples[0] = CURVE_TABLE[knotIdx * 3 + 0];
				samples[1] = CURVE_TABLE[knotIdx * 3 + 1];
				samples[2] = CURVE_TABLE[knotIdx * 3 + 2];
			} catch (Throwable t) {
			}
		} else {
			try {
				PinRack.Pin[] pins = PinRack.getPins();
				// The checks run in order, so pin 0 wins over pin 6, and pin 6 wins over pin 9.
				if (pins[0].knocked) {
					samples[0] = ScreenUtils.randomInt(1024);
					samples[1] = samples[0] * 3;
					samples[2] = 3072 + ScreenUtils.randomInt(1024);
				} else if (pins[6].knocked) {
					samples[0] = ScreenUtils.randomInt(512);
					samples[1] = 4096 - ScreenUtils.randomInt(512);
					samples[2] = 2048 + ScreenUtils.randomInt(2048);
				} else if (pins[9].knocked) { 
					samples[0] = 2048 - ScreenUtils.randomInt(512);
					samples[1] = ScreenUtils.randomInt(512);
					samples[2] = 2048 + ScreenUtils.randomInt(2048);
				} else {
					samples[0] = ScreenUtils.randomInt(2048) - 1024;
					samples[1] = ScreenUtils.randomInt(2048);
					samples[2] = 2048 + ScreenUtils.randomInt(2048);
				}
			} catch (Throwable t) {
			}
		}

		// This applies on both paths; for example samples[1] = 1000 becomes 3000 and then 750.
		samples[0] += 2048;
		samples[1] *= 3;
		samples[1] >>= 2;
	}
}
