package unnamed;

/**
 * The ball on the pin deck: LevelTimer.configure gives its path, tick() simulates it (the ball and the
 * pins are discs that collide with momentum; a pin hit hard enough falls and slides, knocking others)
 * and records each frame in the buffer (22 shorts: x/depth of the ball and the ten pins), then
 * start/advance/draw replay it from above in close-up.
 */
public final class Engine
{
	/**
	 * Lane units: CENTER is half of WIDTH. START lies 16000 in front of the head pin, PIT 38298
	 * behind it. MID is the centre of the drawn view.
	 */
	private static final int CENTER = 30516;
	private static final int WIDTH = 61032;
	private static final int HEAD = 749076;
	private static final int START = HEAD - 16000;
	private static final int PIT = HEAD + 38298;
	private static final int MID = (START + PIT) / 2;
	private static final int BALL_R = 4400;
	private static final int PIN_R = 2470;
	private static final int FALLEN_R = 4000;
	private static final int BALL_MASS = 5;
	private static final int KNOCK = 40;
	/**
	 * At most 120 frames are recorded, so the buffer must hold 120 × 22 = 2640 shorts.
	 */
	private static final int FRAMES = 120;
	private static final int FRAME_MS = 40;
	private static final short OUT = Short.MIN_VALUE;

	private static int size;
	private static int steps;
	private static short[] buffer;
	private static int frames;
	private static int mode;
	private static int time;

	// body 0 is the ball, 1..10 the pins; x and depth in lane units, speeds in units per step
	private static final int[] x = new int[11];
	private static final int[] y = new int[11];
	private static final int[] vx = new int[11];
	private static final int[] vy = new int[11];
	private static final boolean[] out = new boolean[11];
	private static final boolean[] moving = new boolean[11];
	private static final int[] fellAt = new int[11];

	/** sprite: the close-up's image (not drawn: plain shapes); viewSize: width of the deck in pixels; stepsPerFrame: simulation steps per recorded frame. */
	public static final void init(final int sprite, final int viewSize, final int stepsPerFrame)
	{
		size = viewSize;
		steps = stepsPerFrame;
	}

	/** The buffer to record the next roll in (null frees it). */
	public static final void setBuffer(final short[] frameBuffer)
	{
		buffer = frameBuffer;
		frames = 0;
		mode = 0;
	}

	public static final boolean hasMore()
	{
		return LevelTimer.enabled;
	}

	/** Percent of the roll computed. */
	public static final int nextSample()
	{
		// 60 of 120 frames done gives 50.
		return hasMore() ? frames * 100 / FRAMES : 100;
	}

	/** Computes and records the next LevelTimer.level frames of the roll. */
	public static final void tick()
	{
		// The first tick after setBuffer lays out the ball and the rack.
		if (frames == 0)
		{
			setup();
		}

		for (int n = 0; n < LevelTimer.level && LevelTimer.enabled; ++n)
		{
			boolean still = true;
			for (int s = 0; s < steps; ++s)
			{
				still = step();
			}

			record();
			// A roll ends when the deck is still after the frame's last step or the buffer is
			// full.
			if (still || frames == FRAMES)
			{
				LevelTimer.enabled = false;
			}
		}
	}

	private static void setup()
	{
		// With speed 9011 and 4 steps per frame the ball moves 9011 × 16 / 124 = 1162 units per
		// step.
		int speed = LevelTimer.speed * 16 / (31 * steps);
		vy[0] = speed;
		// Sideways speed is the x change over one speed step, scaled to this step speed. The
		// product is taken in long to avoid overflow.
		vx[0] = (int) ((long) speed * (LevelTimer.endX - LevelTimer.endXBefore) / LevelTimer.speed);
		y[0] = START;
		// Traces the straight path back from endX at laneLength to the START depth, 775778 −
		// 733076 = 42702 units earlier.
		x[0] = LevelTimer.endX - (int) ((long) (LevelTimer.laneLength - START) * (LevelTimer.endX - LevelTimer.endXBefore) / LevelTimer.speed);
		out[0] = false;
		LevelTimer.Slot[] slots = LevelTimer.getSlots();
		for (int i = 1; i < 11; ++i)
		{
			// pinSpots depths are negative for back pins, so subtracting them puts those pins
			// deeper.
			y[i] = HEAD - LevelTimer.pinSpots[(i - 1) << 1];
			x[i] = CENTER + LevelTimer.pinSpots[((i - 1) << 1) + 1];
			vx[i] = 0;
			vy[i] = 0;
			// A pin missing from the rack starts out, so it neither collides nor is drawn.
			out[i] = !slots[i - 1].active;
			moving[i] = false;
			// FRAMES means the pin has not fallen, so it is drawn standing for the whole replay.
			fellAt[i] = FRAMES;
		}
	}

	/** One simulation step; true when nothing moves on the deck any more. */
	private static boolean step()
	{
		boolean still = true;
		for (int i = 0; i < 11; ++i)
		{
			// The ball always moves until it is out. A standing pin moves only once fall() sets it
			// moving.
			if (out[i] || (i > 0 && !moving[i]))
			{
				continue;
			}

			x[i] += vx[i];
			y[i] += vy[i];
			if (y[i] > PIT)
			{
				out[i] = true;
				continue;
			}

			if (i > 0)
			{
				// A pin at a side wall bounces back at half speed. The ball has no wall and no
				// friction.
				if ((x[i] < PIN_R && vx[i] < 0) || (x[i] > WIDTH - PIN_R && vx[i] > 0))
				{
					vx[i] = -vx[i] / 2;
				}

				// Friction takes 1/32 of the speed per step. Below 40 on both axes the pin stops,
				// though it stays fallen.
				vx[i] -= vx[i] >> 5;
				vy[i] -= vy[i] >> 5;
				if (vx[i] < 40 && vx[i] > -40 && vy[i] < 40 && vy[i] > -40)
				{
					vx[i] = 0;
					vy[i] = 0;
					continue;
				}
			}

			still = false;
		}

		// In the gutter the ball no longer touches the pins.
		for (int i = LevelTimer.gutter ? 1 : 0; i < 11; ++i)
		{
			for (int j = i + 1; j < 11; ++j)
			{
				if (!out[i] && !out[j])
				{
					collide(i, j);
				}
			}
		}

		return still;
	}

	private static void collide(final int i, final int j)
	{
		long dx = x[j] - x[i];
		long dy = y[j] - y[i];
		// Fallen pins lie flat and reach further (FALLEN_R) than standing ones.
		int reach = (i == 0 ? BALL_R : moving[i] ? FALLEN_R : PIN_R) + (moving[j] ? FALLEN_R : PIN_R);
		// Squared in long: a dx of up to 61032 squared exceeds int.
		long d2 = dx * dx + dy * dy;
		if (d2 >= (long) reach * reach)
		{
			return;
		}

		int d = sqrt(d2);
		if (d == 0)
		{
			return;
		}

		// Unit normal from i to j in 16.16.
		int nx = (int) (dx * 65536 / d);
		int ny = (int) (dy * 65536 / d);
		int mi = i == 0 ? BALL_MASS : 1;
		int push = reach - d;
		// The overlap is split by mass when both bodies move. A standing body is never pushed, so
		// the other takes all of it: a ball against a moving pin moves the pin 5/6 of it.
		int pushJ = i == 0 || moving[i] ? (moving[j] ? push * mi / (mi + 1) : 0) : push;
		x[j] += FixedMath.multiply(pushJ, nx);
		y[j] += FixedMath.multiply(pushJ, ny);
		x[i] -= FixedMath.multiply(push - pushJ, nx);
		y[i] -= FixedMath.multiply(push - pushJ, ny);

		int closing = FixedMath.multiply(vx[i] - vx[j], nx) + FixedMath.multiply(vy[i] - vy[j], ny);
		// Bodies already moving apart get no impulse.
		if (closing <= 0)
		{
			return;
		}

		// impulse with restitution 0.7
		int impulse = closing * 17 * mi / (10 * (mi + 1));
		vx[i] -= FixedMath.multiply(impulse / mi, nx);
		vy[i] -= FixedMath.multiply(impulse / mi, ny);
		vx[j] += FixedMath.multiply(impulse, nx);
		vy[j] += FixedMath.multiply(impulse, ny);
		fall(i);
		fall(j);
	}

	/** A standing pin that was hit falls if it was hit hard enough, or else stays where it stands. */
	private static void fall(final int i)
	{
		if (i == 0 || moving[i])
		{
			return;
		}

		// Below KNOCK on both axes a hit pin stays put and its velocity is dropped.
		if (vx[i] > KNOCK || vx[i] < -KNOCK || vy[i] > KNOCK || vy[i] < -KNOCK)
		{
			moving[i] = true;
			fellAt[i] = frames;
			PinRack.getPins()[i - 1].knocked = true;
		}
		else
		{
			vx[i] = 0;
			vy[i] = 0;
		}
	}

	private static void record()
	{
		int at = frames * 22;
		for (int i = 0; i < 11; ++i)
		{
			// Stored relative to CENTER/HEAD and divided by 4 to fit a short. OUT
			// (Short.MIN_VALUE) lies outside the range of positions on the deck.
			buffer[at + i * 2] = out[i] ? OUT : (short) ((x[i] - CENTER) >> 2);
			buffer[at + i * 2 + 1] = (short) ((y[i] - HEAD) >> 2);
		}

		++frames;
	}

	/** Starts the replay. */
	public static final void start()
	{
		mode = 2;
		time = 0;
	}

	/** 2: replaying; 0: stopped on the last frame. */
	public static final void setMode(final int newMode)
	{
		mode = newMode;
	}

	public static final void advance(final int dt)
	{
		if (mode == 2)
		{
			time += dt;
			// The last frame is held for 20 more frames (800 ms) before the replay stops.
			if (time > (frames + 20) * FRAME_MS)
			{
				mode = 0;
			}
		}
	}

	public static final boolean isDone()
	{
		return mode != 2;
	}

	/** Skips the replay to its end. */
	public static final void reset()
	{
		mode = 0;
	}

	/** Draws the deck from above, the bowler's end at the bottom, at the replay's current frame. */
	public static final void draw(final BitmapFont g)
	{
		if (buffer == null || frames == 0)
		{
			return;
		}

		int frame = mode == 2 ? time / FRAME_MS : frames - 1;
		if (frame >= frames)
		{
			frame = frames - 1;
		}

		int cx = LayoutConfig.centerX;
		int cy = LayoutConfig.centerY;
		int top = cy - toPixels(PIT - MID);
		int bottom = cy + toPixels(MID - START);
		g.foreground = 0x404040;
		g.fillRect(cx - toPixels(CENTER), top, toPixels(WIDTH), bottom - top);
		g.foreground = 0xC89858;
		// The lane between the gutters: from 9012 to 52020, 43008 units wide.
		g.fillRect(cx - toPixels(CENTER - 9012), top, toPixels(43008), bottom - top);
		int at = frame * 22;
		// Drawn from pin 10 down, so the ball comes last and on top.
		for (int i = 10; i >= 0; --i)
		{
			if (buffer[at + i * 2] == OUT)
			{
				continue;
			}

			int px = cx + toPixels(buffer[at + i * 2] << 2);
			// Depth grows upward on screen, centred on MID.
			int py = cy - toPixels((buffer[at + i * 2 + 1] << 2) + HEAD - MID);
			if (i == 0)
			{
				g.foreground = 0x2040A0;
				disc(g, px, py, toPixels(BALL_R));
			}
			else
			{
				g.foreground = frame >= fellAt[i] ? 0x909090 : 0xFFFFFF;
				disc(g, px, py, toPixels(PIN_R));
			}
		}
	}

	private static int toPixels(final int units)
	{
		return units * size / WIDTH;
	}

	private static void disc(final BitmapFont g, final int px, final int py, final int r)
	{
		for (int dy = -r; dy <= r; ++dy)
		{
			int w = sqrt(r * r - dy * dy);
			g.fillRect(px - w, py + dy, 2 * w + 1, 1);
		}
	}

	/**
	 * Integer Newton's method giving the floor of the square root. An input of 0 gives 0, 1 gives
	 * 1.
	 */
	private static int sqrt(final long n)
	{
		long r = n;
		long next = (r + 1) >> 1;
		while (next < r)
		{
			r = next;
			next = (r + n / r) >> 1;
		}

		return (int) r;
	}
}
