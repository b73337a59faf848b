/*
 * Runs one ten-pin lane screen as a state machine kept in the static state field. processInput
 * advances the current state each tick, handleKey routes keys to the panel that owns that state,
 * and paint draws it. changeState does each state's entry work and sets pending so processInput
 * can report the change. States 0 and 1 show the title panels; 2 to 4 run rollScorer, spinAimer
 * and spinScorer, whose values readAim collects; 5 and 6 turn them into a trajectory and move the
 * ball; 7 and 8 run the Engine result and pin panel. loadResources requests resources in stepped
 * bands, releaseAll frees the same ones, and a visible dialog takes over input and is painted on
 * top.
 */
package unnamed;

public abstract class LaneGameBase
{
	public LaneGameBase()
	{
		pinBuffer = null;
		idleFrame = 103;
		aimFrame = 175;
		arrowSprite = 174;
		maxSteps = 27;
		// With maxSteps 27 this is 749076 / 28 = 26752 in integer division; clampFrame divides
		// travel by it to pick one of the 27 ball frames.
		stepWidth = 749076 / (maxSteps + 1);
		pending = false;
		spinAimer = null;
		rollScorer = null;
		spinScorer = null;
		pinPanel = null;
		frameView = null;
		scoreBoard = null;
		dialog = null;
		ballBox = null;
		speedX = 0;
		posX = 0;
		startPos = 0;
		bowler = null;
		pinMask = 1023;
		pinCount = 10;
		scoreCard = null;
		messagePanel = null;
		wrapped = false;
		pendingRedraw = false;
		// Handed to Engine here and again on entering state 5, so the Engine draws into this array
		// until releaseBuffers detaches it.
		pinBuffer = new short[2640];
		Engine.init(aimFrame, 130, 3);
		Engine.setBuffer(pinBuffer);
		LevelTimer.setEnabled(false);
		rollScorer = new PaddleView();
		spinAimer = new SettingsPanel();
		spinScorer = new MeterView();
		HudBar.setProgress(-1);
		ballBox = new Indicator(24, CharacterProgress.FIRST_ID);
		frameView = new ScrollableTextBox(StringTable.get(28), 1, 217, 40);
		scoreBoard = new HudPanel((byte) 0);
		String[] args = new String[1];
		args[0] = StringTable.get(37);
		dialog = new ScrollingMenu(StringTable.format(31, args), 1, 20, 3, CharacterProgress.INVALID_ID, true);
		messagePanel = new ScrollingMenu(StringTable.get(128), 
		1, 17, 3, CharacterProgress.EIGHTH_ID, true);
	}

	/**
	 * Each preset picks five consecutive sprite ids for the lane art; presets 3 to 5 run in
	 * descending blocks (25, 20, 15). Any other value leaves the previous ids in place, which are
	 * 0 for a new instance.
	 */
	public final void setLayoutPreset(final int preset)
	{
		switch (preset)
		{
			case 0:
				spriteTop = 0;
				spriteMiddle = 1;
				spriteBottom = 2;
				spriteLeft = 3;
				spriteRight = 4;
				return;
			case 1:
				spriteTop = 5;
				spriteMiddle = 6;
				spriteBottom = 7;
				spriteLeft = 8;
				spriteRight = 9;
				return;
			case 2:
				spriteTop = 10;
				spriteMiddle = 11;
				spriteBottom = 12;
				spriteLeft = 13;
				spriteRight = 14;
				return;
			case 3:
				spriteTop = 25;
				spriteMiddle = 26;
				spriteBottom = 27;
				spriteLeft = 28;
				spriteRight = 29;
				return;
			case 4:
				spriteTop = 20;
				spriteMiddle = 21;
				spriteBottom = 22;
				spriteLeft = 23;
				spriteRight = 24;
				return;
			case 5:
				spriteTop = 15;
				spriteMiddle = 16;
				spriteBottom = 17;
				spriteLeft = 18;
				spriteRight = 19;
				return;
			case 6:
				spriteTop = 30;
				spriteMiddle = 31;
				spriteBottom = 32;
				spriteLeft = 33;
				spriteRight = 34;
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the dialog to its dest position and forces the next paint to redraw the whole screen
	 * rather than a clipped part.
	 */
	private void markRedraw()
	{
		if (dialog != null)
		{
			dialog.moveDest(0);
		}

		needsRedraw = true;
	}

	/**
	 * While the cheat is active, any key switches it off; only 8192, 16384 and 2048 are consumed.
	 * Keys 8192 and 16384 set the scoreCard outcome to 1 or 2 before onFrameEnd. Key 64 activates
	 * the cheat but returns false, so handleKey still handles 64 as usual.
	 */
	public boolean handleSpecialKey(final int key)
	{
		if (ScreenUtils.isCheatActive())
		{
			ScreenUtils.deactivateCheat();

			if (key == 8192)
			{
				scoreCard.outcome = 1;
				onFrameEnd();
				return true;
			}
			else if (key == 16384)
			{
				scoreCard.outcome = 2;
				onFrameEnd();
				return true;
			}
			else if (key == 2048)
			{
				LevelTimer.stop();
				return true;
			}
		}
		else if (key == 64)
		{
			ScreenUtils.activateCheat();
		}
		else if (key == 32 && ScreenUtils.cheatEnabled)
		{
			// When debugOn is set, paint calls handleKey(512) after every frame.
			debugOn = !debugOn;
		}

		return false;
	}

	/**
	 * Reads the standing pins into pinMask before scoreCard.show and returns to state 0, where
	 * changeState reloads the bowler's id and name.
	 */
	public void pauseGame()
	{
		LevelTimer.begin();
		collectPinMask();
		scoreCard.show();
		changeState(0);
		SoundManager.playWhenUnmuted(1, AppSettings.soundLoop);
	}

	/**
	 * Detaches pinBuffer from Engine first, then frees panels and images through releaseAll.
	 */
	public void releaseBuffers()
	{
		Engine.setBuffer(null);
		releaseAll();
	}

	/**
	 * Frees the same images that loadResources requests, including the fixed ids 237, 35 and 36,
	 * so a layout preset changed in between frees different sprites than it loaded.
	 */
	public final void releaseAll()
	{
		frameView.release();
		scoreBoard.release();
		if (ballBox != null)
		{
			ballBox.release();
		}

		if (pinPanel != null)
		{
			pinPanel.release();
		}

		BitmapFont.releaseImage(idleFrame);
		BitmapFont.releaseImage(aimFrame);
		if (rollScorer != null)
		{
			rollScorer.unload();
		}

		if (spinAimer != null)
		{
			spinAimer.hide();
		}

		if (spinScorer != null)
		{
			spinScorer.hide();
		}

		BitmapFont.releaseImage(spriteLeft);
		BitmapFont.releaseImage(spriteRight);
		BitmapFont.releaseImage(237);
		BitmapFont.releaseImage(spriteTop);
		BitmapFont.releaseImage(spriteMiddle);
		BitmapFont.releaseImage(spriteBottom);
		BitmapFont.releaseImage(35);
		BitmapFont.releaseImage(36);
	}

	/**
	 * Unlike setLane, this needs a non-null characterProgress, because it reads its characterId
	 * for ballBox.
	 */
	public final void initLane(final CharacterProgress characterProgress, final int layoutPreset)
	{
		setLane(characterProgress);
		setLayoutPreset(layoutPreset);
		ballBox.setId(bowler.characterId);
	}

	public final void setLane(final CharacterProgress characterProgress)
	{
		bowler = characterProgress;
		if (bowler != null)
		{
			showMessage(bowler.getName());
		}
	}

	/** Loads the resources belonging to one step of the loading progress. */
	public final void loadResources(final int step)
	{
		try
		{
			if (step != 100)
			{
				if (step >= 90)
				{
					frameView.load(step);
				}
				else if (step >= 80)
				{
					scoreBoard.load(step);
					HudBar.load();
				}
				else if (step >= 70)
				{
					if (ballBox != null)
					{
						ballBox.load(step);
					}

					if (pinPanel != null)
					{
						pinPanel.load(step);
					}
				}
				else if (step >= 60)
				{
					messagePanel.load(step);
					dialog.load(step);
					BitmapFont.requestImage(idleFrame);
				}
				else if (step >= 50)
				{
					BitmapFont.requestImage(aimFrame);
					if (rollScorer != null)
					{
						rollScorer.load();
					}

					if (spinAimer != null)
					{
						spinAimer.load();
					}
				}
				else if (step >= 40)
				{
					if (spinScorer != null)
					{
						spinScorer.load();
					}
				}
				else if (step >= 30)
				{
					BitmapFont.requestImage(spriteLeft);
					BitmapFont.requestImage(spriteRight);
					BitmapFont.requestImage(237);
				}
				else if (step >= 20)
				{
					BitmapFont.requestImage(spriteTop);
					BitmapFont.requestImage(spriteMiddle);
				}
				else if (step >= 10)
				{
					BitmapFont.requestImage(spriteBottom);
					BitmapFont.requestImage(35);
					BitmapFont.requestImage(36);
				}
			}

			return;
		}
		catch (Throwable ignored)
		{
			return;
		}
	}

	public final void gcAndReset()
	{
		System.gc();
		needsRedraw = true;
		pinPanel.onHide();
		SoundManager.playWhenUnmuted(1, AppSettings.soundLoop);
	}

	/**
	 * Returns false when no pin panel is set; otherwise reports whether it handled the key
	 * release.
	 */
	public final boolean checkPinPanel(final int value)
	{
		boolean result = false;
		if (pinPanel != null)
		{
			result = pinPanel.handleKeyRelease(value);
		}

		return result;
	}

	/**
	 * Key 512 confirms the current step, 64 restarts the Engine result from states 7 and 8, 128
	 * opens the dialog or dismisses it, and 8 or 4 scroll messagePanel in states 10, 16 and 17.
	 * After that, a visible dialog gets the key and the method returns false whatever was handled,
	 * so pinPanel only sees keys while the dialog is hidden.
	 */
	public boolean handleKey(final int key)
	{
		if (this.handleSpecialKey(key))
		{
			return true;
		}
		else
		{
			boolean returnValue = false;
			if (key == 512)
			{
				if (!dialog.isVisible())
				{
					if (state == 0 || state == 1)
					{
						// In the title states, 512 only slides the title and ball box away once
						// every panel has finished moving; advanceFrame then switches to state 2.
						if (this.isReady() && frameView.isVisible())
						{
							frameView.moveDest(450);
							ballBox.moveDest(450);
							returnValue = true;
						}
					}
					else if (state == 2)
					{
						returnValue = this.rollScorer.handleKey(key);
					}
					else if (state == 3)
					{
						returnValue = spinAimer.handleKey(key);
					}
					else if (state == 4)
					{
						returnValue = spinScorer.handleKey(key);
						// Only when spinScorer accepts the key do the panels slide out and the
						// ball run start in state 5.
						if (returnValue)
						{
							this.applyMove(450);
							spinScorer.slideOut(450);
							this.changeState(5);
						}
					}
					else if (state == 7)
					{
						Engine.reset();
						this.changeState(8);
						returnValue = true;
					}
					else if (state == 10)
					{
						this.onMatchEnd();
					}
				}
			}
			else if (key == 64 && !dialog.isVisible())
			{
				if (state == 7 || state == 8)
				{
					Engine.setMode(2);
					this.changeState(7);
					returnValue = true;
				}
			}
			else if (key == 128)
			{
				if (dialog != null && !dialog.isVisible())
				{
					dialog.moveHome(0);
				}
				else
				{
					this.markRedraw();
				}
			}
			else if (key == 8 || key == 4)
			{
				if (state == 10)
				{
					messagePanel.handleKey(key);
				}
				else if (state == 16)
				{
					messagePanel.handleKey(key);
				}
				else if (state == 17)
				{
					messagePanel.handleKey(key);
				}
			}

			if (dialog.isVisible())
			{
				dialog.handleKey(key);
				dialog.releaseKey(key);
				return false;
			}

			if (this.pinPanel != null)
			{
				returnValue |= this.pinPanel.handleKey(key);
			}

			return returnValue;
		}
	}

	/**
	 * Clears pending before dispatching so the result is the new state only if changeState ran
	 * during this tick, otherwise -1. With the dialog visible nothing else updates and pending is
	 * left untouched.
	 */
	public int processInput(final int delta)
	{
		dialog.update(delta);
		if (dialog.isVisible())
		{
			return -1;
		}
		else
		{
			pending = false;
			if (state == 0)
			{
				this.rollSimple(delta);
			}
			else if (state == 1)
			{
				this.rollSimpleAlt(delta);
			}
			else if (state == 2)
			{
				this.rollAiming(delta);
			}
			else if (state == 3)
			{
				this.spinAiming(delta);
			}
			else if (state == 4)
			{
				this.rollStep(delta);
			}
			else if (state == 5)
			{
				this.onPlayerTurn(delta);
			}
			else if (state == 6)
			{
				this.advancePosition(delta);
			}
			else if (state == 7)
			{
				this.updateStop(delta);
			}
			else if (state == 8)
			{
				this.updateSpinner(delta);
			}
			else if (state == 10)
			{
				messagePanel.update(delta);
			}

			AppController.checkpoint();
			AppController.checkpoint();
			return this.pending ? LaneGameBase.state : -1;
		}
	}

	/**
	 * With mode above 0, pins 0 to 2 give ballBox mode 1, pins 3 to 6 mode 0 and pins 7 and up
	 * mode 2; mode 0 or below always gives 2. For example pin 5 with mode 1 sets mode 0.
	 */
	public final void setRollAim(final int pin, final int mode)
	{
		if (mode > 0)
		{
			if (pin < 3)
			{
				ballBox.mode = 1;
			}
			else if (pin < 7)
			{
				ballBox.mode = 0;
			}
			else
			{
				ballBox.mode = 2;
			}
		}
		else
		{
			ballBox.mode = 2;
		}
	}

	public abstract void onFrameEnd();

	/**
	 * True only when the title box, score board and ball box have all finished their moves.
	 */
	public final boolean isReady()
	{
		if (frameView.isFinished() && scoreBoard.isFinished() && ballBox.isFinished())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Home x is LayoutConfig.originX unless keyboardType is 40 with softkeys not reversed, when it
	 * is the box width. The box is placed one box height below its home, so moveHome slides it up.
	 */
	public final void layoutTitle()
	{
		int homeX = LayoutConfig.originX;
		frameView.layout();
		if (KeyCodes.keyboardType == 40 && !AppSettings.reverseSoftkeys)
		{
			homeX = frameView.width;
		}

		frameView.setHome(homeX, LayoutConfig.originY);
		frameView.setPos(homeX, LayoutConfig.originY + frameView.height);
	}

	/**
	 * Sprite sizes and the font height are read here for paintPinDeck, paintCounters and
	 * paintStatus. The panels then start moving home over 450, and a full repaint is forced.
	 */
	public final void initSwingPosition()
	{
		layoutTitle();
		scoreBoard.onInit();
		if (ballBox != null)
		{
			ballBox.onInit();
			ballBox.setHome(LayoutConfig.originX, 0);
			ballBox.setPos(LayoutConfig.originX + ballBox.width, 0);
		}

		if (this.pinPanel != null)
		{
			this.pinPanel.onInit();
			this.pinPanel.setHome(0, LayoutConfig.originY);
			this.pinPanel.setPos(0, LayoutConfig.originY + this.pinPanel.height);
		}

		dialog.onInit();
		dialog.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
		this.halfIconHeight  = BitmapFont.getSpriteX(spriteMiddle) >> 1;
		this.baseY = 22;
		this.labelOffset = BitmapFont.getSpriteY(spriteLeft);
		this.rowSpacing = BitmapFont.getFontHeight(1);
		this.rollScorer.reset();
		this.spinAimer.update();
		this.spinScorer.layout();
		this.messagePanel.onInit();
		this.applyStartPosition(450);
		needsRedraw = true;
	}

	/**
	 * In states 0 and 1, play moves to state 2 once the title box has finished and is hidden while
	 * the score board is still visible.
	 */
	public final void advanceFrame(final int delta)
	{
		frameView.update(delta);
		scoreBoard.update(delta);
		ballBox.update(delta);
		if ((state == 0 || state == 1) && 
		frameView.isFinished() && !frameView.isVisible() && scoreBoard.isVisible())
		{
			this.changeState(2);
		}

	}
	public final void applyStartPosition(final int dur)
	{
		frameView.moveHome(dur);
		scoreBoard.moveHome(dur);
		// Mode -1 is one that setRollAim never sets.
		ballBox.mode = -1;
		ballBox.moveHome(dur);
	}

	public final void applyMove(final int dur)
	{
		frameView.moveDest(dur);
		scoreBoard.moveDest(dur);
		ballBox.moveDest(dur);
	}
	
	/**
	 * Drives the Engine result in state 7 and moves to state 8 when it reports done.
	 */
	public final void updateStop(final int step)
	{
		Engine.advance(step);
		if (Engine.isDone())
		{
			this.changeState(8);
		}

	}

	public final void updateSpinner(final int delta)
	{
		if (pinPanel != null)
		{
			pinPanel.update(delta);
		}

		if (ballBox != null)
		{
			ballBox.update(delta);
		}
	}

	/**
	 * State 5 moves to state 6 only when HudBar is done, the panels have finished and spinScorer
	 * is aligned; until then each tick feeds one Engine sample through waitForPins.
	 */
	public void onPlayerTurn(final int state)
	{
		spinScorer.update(state);
		advanceFrame(state);
		HudBar.onTimer(state);
		if (HudBar.isDone() && isReady() && spinScorer.isAligned())
		{
			this.changeState(6);
		}
		else
		{
			this.waitForPins(state);
		}
	}

	/**
	 * The loop body runs once per call, so each tick reads one sample into HudBar. The tick is
	 * skipped once Engine has no more, and errors from it are swallowed.
	 */
	public final void waitForPins(final int state)
	{
		for (int i = 0; i < 1; ++i)
		{
			int sample = Engine.nextSample();
			HudBar.setProgress(sample);
			if (!Engine.hasMore())
			{
				return;
			}

			try
			{
				LevelTimer.setLevel(LevelTimer.peakLevel);
				Engine.tick();
			}
			catch (Throwable ignored)
			{
				;
			}
		}

	}

	/**
	 * Travel grows by 2 * speedX * delta divided by FixedMath.scale(128000). The ball ends only
	 * when travel has passed laneLength and Engine has no more samples, so a longer Engine run
	 * keeps the ball going past the lane end.
	 */
	public final void advancePosition(final int delta)
	{
		travel += 2 * (speedX * delta) / 
		FixedMath.scale(128000);
		targetPos = this.mapPosition(travel);
		if (travel > LevelTimer.laneLength && 
		!Engine.hasMore())
		{
			this.onBallEnd();
		}

	}

	public abstract void onBallEnd();

	/**
	 * Before wrapping, the position is posX plus an interpolation towards -startPos by how far
	 * travel is along laneLength. It wraps only when both this result and posX - startPos fall
	 * outside 9012 to 52020. After that it snaps to 4506 or 56526, choosing by whether targetPos
	 * is below 30516, the midpoint of those two values.
	 */
	public final int mapPosition(final int travel)
	{
		int returnValue = 0;
		if (!wrapped)
		{
			returnValue = FixedMath.interpolate(0, 0, -startPos, FixedMath.ratio(travel, LevelTimer.laneLength)) + posX;
			if ((returnValue < 9012 || returnValue > 52020) && (posX - startPos < 9012 || posX - startPos > 52020))
			{
				wrapped = true;
			}
		}
		else if (targetPos < 30516)
		{
			returnValue = 4506;
		}
		else
		{
			returnValue = 56526;
		}

		return returnValue;
	}

	private void rollSimple(final int state)
	{
		advanceFrame(state);
	}

	private void rollSimpleAlt(final int state)
	{
		advanceFrame(state);
	}

	private void rollAiming(final int state)
	{
		this.advanceFrame(state);
		rollScorer.update(state);
		if (rollScorer.isDone())
		{
			changeState(3);
		}
	}

	private void spinAiming(final int state)
	{
		this.advanceFrame(state);
		spinAimer.update(state);
		if (spinAimer.isFinished())
		{
			changeState(4);
		}
	}

	private void rollStep(final int state)
	{
		this.advanceFrame(state);
		spinScorer.update(state);
	}

	/**
	 * Tests bit pinIndex of pinMask; with the full mask 1023, pins 0 to 9 all read as standing.
	 */
	public final boolean isPinStanding(final short pinIndex)
	{
	if ((pinMask & 1 << pinIndex) != 0)
	{
		return true;
		}
	else
	{
		return false;
		}
	}

	/**
	 * While a switch into state 10 is pending, further changes in the same tick are dropped.
	 * States 0 and 1 refresh the ball box id and title from bowler, so bowler must be set first.
	 * State 5 stops the bowler timer and computes the trajectory before the ball run.
	 */
	public void changeState(final int state)
	{
		if (pending && LaneGameBase.state == 10)
		{
			return;
		}

		if (state != 1 && state != 0)
		{
			if (state == 2)
			{
				rollScorer.resetPosition();
				rollScorer.slide(450);
				bowler.startTimer();
			}
			else if (state == 3)
			{
				spinAimer.reset();
				spinAimer.slideIn(450);
			}
			else if (state == 4)
			{
				spinScorer.deactivate();
				spinScorer.start(450);
			}
			else if (state == 5)
			{
				bowler.stopTimer();
				recalcTrajectory();
				HudBar.reset(0);
				BitmapFont.requestImage(idleFrame);
				Engine.setBuffer(pinBuffer);
			}
			else if (state == 8)
			{
				pinPanel.moveHome(450);
				ballBox.moveHome(450);
			}
			else if (state == 7)
			{
				Engine.start();
				if (pinPanel != null)
				{
					pinPanel.moveDest(450);
				}

				if (ballBox != null)
				{
					ballBox.moveDest(450);
				}
			}
			else if (state == 10)
			{
				messagePanel.scrollY = 0;
				messagePanel.setCursorFrame(0);
			}
			else if (state == 16 || state == 17)
			{
				messagePanel.scrollY = 0;
			}
		}
		else
		{
			ballBox.setId(bowler.characterId);
			showMessage(bowler.getName());
		}

		LaneGameBase.state = state;
		pending = true;
	}

	public final void showMessage(final String msg)
	{
		frameView.setText(msg);
		frameView.setSize(frameView.width, frameView.height);
		this.layoutTitle();
	}

	/**
	 * Rescales the raw aim values: speedX becomes 4505 plus a scaled term and posX becomes 9012
	 * plus a scaled term, so posX alone stays in the 9012 to 52020 band. If posX - startPos is
	 * already outside that band, the ball is marked wrapped and targetPos snaps to 4506 or 56526.
	 */
	public final void recalcTrajectory()
	{
		readAim();
		startPos = FixedMath.scale(28672 * startPos);
		speedX = 4505 + FixedMath.scale(speedX * 4506);
		posX = 9012 + FixedMath.scale(posX * 
		43008);
		targetPos = posX;
		travel = 0;
		wrapped = false;
		if (posX - startPos > 52020)
		{
			wrapped = true;
			targetPos = 56526;
		}
		else if (posX - startPos < 9012)
		{
			wrapped = true;
			targetPos = 4506;
		}

		// The wrapped argument is read after both mapPosition calls, so it includes any wrap they
		// detect. Resetting it afterwards makes the ball run in state 6 start unwrapped again.
		LevelTimer.configure(speedX, mapPosition(LevelTimer.laneLength), 
		mapPosition(LevelTimer.laneLength - speedX), wrapped);
		wrapped = false;
	}

	public void readAim()
	{
		startPos = spinAimer.swingAngle;
		speedX = spinScorer.power;
		posX = rollScorer.getPosition();
	}

	/**
	 * Rebuilds pinMask and pinCount from the first ten LevelTimer slots. For example, active slots
	 * 0 and 9 give mask 513 and count 2, which are copied to the score board.
	 */
	public final void collectPinMask()
	{
		pinCount = 0;
		pinMask = 0;
		LevelTimer.Slot[] pins = LevelTimer.getSlots();

		for (int i = 0; i < 10; ++i)
		{
			if (pins[i].active)
			{
				pinCount++;
				pinMask |= 1 << i;
			}
		}

		scoreBoard.mask = pinMask;
	}

	/**
	 * Divides by stepWidth and clamps to 0 through maxSteps - 1. For example travel 100000 gives
	 * 100000 / 26752 = 3, and anything past 722304 gives 26.
	 */
	public final int clampFrame(final int value)
	{
		int returnValue;
		if ((returnValue = value / stepWidth ) < 0)
		{
			returnValue = 0;
		}
		else if (returnValue >= maxSteps)
		{
			returnValue = maxSteps - 1;
		}

		return returnValue;
		}

	/**
	 * Screen y of the ball, from eyeHeight times focalLength taken as a ratio against travel plus
	 * 263411, offset down by 21.
	 */
	private int computeY(final int travel)
	{
		return FixedMath.scale(FixedMath.ratio(FixedMath.multiply(LayoutConfig.eyeHeight, LayoutConfig.focalLength), 263411 + travel)) + 21;
	}

	/**
	 * Lane x is measured from 30516, the midpoint of the two wrap positions, and depth is offset
	 * by the same 263411 used in computeY before the ratio is scaled onto centerX.
	 */
	private int computeX(final int x, final int depth)
	{
		int returnValue = depth + 263411;
		return LayoutConfig.centerX + FixedMath.scale(FixedMath.ratio(FixedMath.multiply(x - 30516, LayoutConfig.focalLength), returnValue));
	}

	/**
	 * Any Throwable from drawing is swallowed, so a failed frame leaves the screen as drawn so
	 * far. A visible dialog sets needsRedraw so the next frame repaints fully beneath it.
	 */
	public void paint(final BitmapFont gc)
	{
		AppController.checkpoint();

		try
		{
			if (state != 0 && state != 1)
			{
				if (state == 2)
				{
					paintRollStep(gc);
				}
				else if (state == 3)
				{
					paintSpinAiming(gc);
				}
				else if (state == 4)
				{
					paintRollAim(gc);
				}
				else if (state == 5)
				{
					paintAimingMode(gc);
				}
				else if (state == 6)
				{
					paintBallRun(gc);
				}
				else if (state == 7)
				{
					paintSpinStage(gc);
				}
				else if (state == 8)
				{
					paintRollResult(gc);
				}
				else if (state == 10)
				{
					// Clearing pending here lets changeState leave state 10 after the overlay has
					// been drawn once.
					pending = false;
					paintOverlay(gc);
				}
			}
			else
			{
				gc.foreground = 0;
				gc.fillRect(0, 0, gc.getWidth2(), gc.getHeight2());
				paintBase(gc);
				gc.drawText(StringTable.get(9), LayoutConfig.centerX, LayoutConfig.centerY, 3);
			}

			if (dialog.isVisible())
			{
				needsRedraw = true;
				dialog.onPaint(gc);
			}
		}
		catch (Throwable ignored)
		{
			;
		}

		if (debugOn)
		{
			this.handleKey(512);
		}

	}

	public final void paintOverlay(final BitmapFont gc)
	{
		paintLane(gc);
		if (messagePanel != null)
		{
			messagePanel.onPaint(gc);
		}

	}
	
	public final void paintBase(final BitmapFont gc)
	{
		paintLane(gc);
		paintPins(gc);
		scoreBoard.onPaint(gc);
		ballBox.onPaint(gc);
		frameView.onPaint(gc);
	  }

	public final void paintBorder(final BitmapFont gc)
	{
		gc.drawSprite(237, LayoutConfig.centerX, 0, 17);
	}

	public final void paintSpinStage(final BitmapFont gc)
	{
		gc.foreground = 0;
		gc.fillRect(0, 0, gc.getWidth2(), gc.getHeight2());
		paintBorder(gc);
		Engine.draw(gc);
		int textY = LayoutConfig.originY - this.rowSpacing * 2;
		if (AppSettings.replayOffsetY != 0)
		{
			textY += AppSettings.replayOffsetY;
		}

		ScreenUtils.drawWrappedText(gc, StringTable.get(10), 1, LayoutConfig.originX - 10, LayoutConfig.centerX, textY, 17);
		this.paintBottomBar(gc, LayoutConfig.originY);
	}
	
	public void paintRollResult(final BitmapFont gc)
	{
		gc.foreground = 0;
		gc.fillRect(0, 0, gc.getWidth2(), gc.getHeight2());
		paintBorder(gc);
		Engine.draw(gc);
		ballBox.onPaint(gc);
		pinPanel.onPaint(gc);
		int barY = LayoutConfig.originY - pinPanel.height;
		if (KeyCodes.keyboardType == 40 && !AppSettings.reverseSoftkeys)
		{
			barY += this.rowSpacing;
		}

		paintBottomBar(gc, barY);
		int textY = LayoutConfig.originY - (pinPanel.height + this.rowSpacing * 3);
		ScreenUtils.drawWrappedText(gc, StringTable.get(10), 1, LayoutConfig.originX - 10, LayoutConfig.centerX, textY, 17);
	}

	/**
	 * While any panel is still visible, the base and meter are drawn and pendingRedraw is set.
	 * Once all three panels are hidden, one full repaint clears both flags, after which only
	 * HudBar and its text are drawn each frame.
	 */
	public final void paintAimingMode(final BitmapFont gc)
	{
		if (!frameView.isVisible() && !scoreBoard.isVisible() && !ballBox.isVisible())
		{
			if (!this.pendingRedraw && !needsRedraw)
			{
				int textY = HudBar.yOffset;
				HudBar.draw(gc);
				gc.drawText(StringTable.get(13), LayoutConfig.centerX, textY, 3);
			}
			else
			{
				gc.foreground = 0;
				gc.fillRect(0, 0, gc.getWidth2(), gc.getHeight2());
				paintBase(gc);
				pendingRedraw = false;
				needsRedraw = false;
			}
		}
		else
		{
			paintBase(gc);
			spinScorer.draw(gc);
			pendingRedraw = true;
		}
	}

	/**
	 * Without a pending full redraw, only the area from y 57 down is clipped and redrawn;
	 * otherwise the screen is cleared and the pin deck drawn. paintTrack then clears needsRedraw.
	 */
	public final void paintBallRun(final BitmapFont gc)
	{
		if (!needsRedraw)
		{
			gc.setClip(0, 57, LayoutConfig.originX, LayoutConfig.originY);
		}
		else
		{
			gc.foreground = 0;
			gc.fillRect(0, 0, gc.getWidth2(), gc.getHeight2());
			paintPinDeck(gc);
		}

		paintCounters(gc);
		paintStatus(gc);
		paintPins(gc);
		paintTrack(gc);
		this.paintBottomBar(gc, LayoutConfig.originY);
	}

	private void paintPins(final BitmapFont gc)
	{
		// Runs from index 9 down to 0. Pins 6 to 9 use row 52, 3 to 5 row 53, 1 and 2 row 54 and
		// pin 0 row 55. pinSpots holds pairs, depth at 2 * pin and lateral offset at 2 * pin + 1,
		// and the depth is counted back from 749076.
		for (short pin = 9; pin >= 0; --pin)
		{
			if (this.isPinStanding(pin))
			{
				int row;
				if (pin > 5)
				{
					row = 52;
				}
				else if (pin > 2)
				{
					row = 53;
				}
				else if (pin != 0)
				{
					row = 54;
				}
				else
				{
					row = 55;
				}

				int pinX = LevelTimer.pinSpots[(pin << 1) + 1];
				int pinDepth = LevelTimer.pinSpots[pin << 1];
				int drawX = this.computeX(30516 + pinX, 
				749076 - pinDepth);
				gc.drawSprite(arrowSprite, drawX, row, 33);
			}
		}

	}
	
	public final void paintLane(final BitmapFont gc)
	{
		paintCounters(gc);
		paintPinDeck(gc);
		paintStatus(gc);
		this.paintBottomBar(gc, LayoutConfig.originY);
	}

	private void paintCounters(final BitmapFont gc)
	{
		int offset = 0;
		gc.drawSprite(spriteLeft, LayoutConfig.centerX, baseY - 0, 24);
		gc.drawSprite(spriteRight, LayoutConfig.centerX, baseY - 0, 20);
	}

	private void paintPinDeck(final BitmapFont gc)
	{
		gc.drawSprite(spriteTop, LayoutConfig.centerX - halfIconHeight, 0, 24);
		gc.drawSprite(spriteMiddle, LayoutConfig.centerX, 0, 17);
		gc.drawSprite(spriteBottom, LayoutConfig.centerX + halfIconHeight, 0, 20);
	}

	private void paintStatus(final BitmapFont gc)
	{
		int statusY = baseY + labelOffset;
		gc.drawSprite(35, LayoutConfig.centerX, statusY, 24);
		gc.drawSprite(36, LayoutConfig.centerX, statusY, 20);
	}

	/**
	 * The ball sprite is idleFrame plus the clamped travel frame, so ids 103 to 129 with the
	 * default idleFrame.
	 */
	private void paintTrack(final BitmapFont gc)
	{
		int frame = clampFrame(travel);
		int drawX = this.computeX(targetPos, travel);
		int drawY = this.computeY(travel);
		gc.setClip(0, 0, LayoutConfig.originX, 
		LayoutConfig.originY);
		gc.drawSprite(idleFrame + frame, drawX, drawY, 
		3);
		gc.setClip(0, 0, LayoutConfig.originX, 
		LayoutConfig.originY);
		needsRedraw = false;
	}

	private void paintSpinAiming(final BitmapFont gc)
	{
		System.out.println("Lane:paintSpinAiming");
		if (spinAimer.isAligned() && !needsRedraw)
		{
			int left = 0;
			int top = 0;
			int width = 0;
			paintCounters(gc);
		}

		// Whatever the preceding check does, this state always clears the screen and repaints it
		// in full before drawing spinAimer on top.
		gc.foreground = 0;
		gc.fillRect(0, 0, gc.getWidth2(), gc.getHeight2());
		paintBase(gc);
		rollScorer.draw(gc);

		gc.setClip(0, 0, LayoutConfig.originX, LayoutConfig.originY);
		spinAimer.paint(gc);
		spinAimer.paintMain(gc);
		needsRedraw = false;
	}

	private void paintRollAim(final BitmapFont gc)
	{
		// When the meter is aligned and no full redraw is pending, only the meter's area is
		// clipped and redrawn; otherwise the whole screen is cleared and the base redrawn.
		if (spinScorer.isAligned() && !needsRedraw)
		{
			int left = spinScorer.getLeft();
			int top = spinScorer.getTop();
			int width = spinScorer.getWidth();
			gc.setClip(left, top, spinScorer.panelHeight, width);
			paintCounters(gc);
			paintPins(gc);
		}
		else
		{
			gc.foreground = 0;
			gc.fillRect(0, 0, gc.getWidth2(), gc.getHeight2());
			paintBase(gc);
			this.rollScorer.draw(gc);
		}

		gc.setClip(0, 0, LayoutConfig.originX, LayoutConfig.originY);
		spinScorer.draw(gc);
		spinScorer.drawHeader(gc);
		needsRedraw = false;
	}

	private void paintRollStep(final BitmapFont gc)
	{
		// When rollScorer is ready and no full redraw is pending, only a band from y 167, two
		// pixels taller than the scorer, is redrawn.
		if (rollScorer.isReady() && !needsRedraw)
		{
			int clipHeight = rollScorer.getHeight() + 2;
			gc.setClip(0, 167, LayoutConfig.originX, 
			clipHeight);
			paintCounters(gc);
			paintStatus(gc);
		}
		else
		{
			gc.foreground = 0;
			gc.fillRect(0, 0, gc.getWidth2(), gc.getHeight2());
			paintBase(gc);
		}

		rollScorer.draw(gc);
		rollScorer.drawPanel(gc);
		gc.setClip(0, 0, LayoutConfig.originX, 
		LayoutConfig.originY);
		this.paintBottomBar(gc, LayoutConfig.originY);
		needsRedraw = false;
	}

	/**
	 * Draws the softkey label at the right edge when keyboardType is 40 with softkeys not
	 * reversed, otherwise at the left, shifted by the configured key offset.
	 */
	public final void paintBottomBar(final BitmapFont gc, final int yPos)
	{
		if (KeyCodes.keyboardType == 40 && !AppSettings.reverseSoftkeys)
		{
			gc.drawText(StringTable.get(5), LayoutConfig.originX - 5 - AppSettings.rightKeyOffset, yPos, 40);
		}
		else
		{
			gc.drawText(StringTable.get(5), 5 + AppSettings.leftKeyOffset, yPos, 36);
		}

	}

	public SettingsPanel spinAimer;
	public PaddleView rollScorer;
	public MeterView spinScorer;
	public NumberSpinner pinPanel;
	public ScrollableTextBox frameView;
	public HudPanel scoreBoard;
	/**
	 * Static, so a dialog from the most recently constructed instance is the one every instance
	 * checks and paints.
	 */
	public static ScrollingMenu dialog;
	public Indicator ballBox;
	public CharacterProgress bowler;
	public ScrollingMenu messagePanel;
	public int travel;
	/**
	 * Static flag forcing the next paint to clear and redraw the whole screen instead of a clipped
	 * area.
	 */
	public static boolean needsRedraw;
	public short[] pinBuffer;
	public int idleFrame;
	public int aimFrame;
	public int arrowSprite;
	public int baseY;
	public int labelOffset;
	public int stepWidth;
	public int halfIconHeight;
	public int maxSteps;
	public int spriteMiddle;
	public int spriteBottom;
	public int spriteLeft;
	public int spriteRight;
	public int spriteTop;
	/**
	 * Static, so the current state is shared by every instance and read by processInput's return
	 * value.
	 */
	public static int state;
	/**
	 * Set by changeState and cleared at the start of each processInput tick and when the state 10
	 * overlay is painted.
	 */
	public boolean pending;
	/**
	 * Set once mapPosition leaves the lane band; from then on positions snap to 4506 or 56526.
	 */
	public boolean wrapped;
	public int speedX;
	public int posX;
	public int startPos;
	public int rowSpacing;
	/**
	 * Bit i is set when pin i is standing; collectPinMask rebuilds it from LevelTimer slots.
	 */
	public short pinMask;
	public byte pinCount;
	public int targetPos;
	public boolean pendingRedraw;
	public static boolean debugOn = false;
	public Bracket scoreCard;
	public abstract void onMatchEnd();
	}
