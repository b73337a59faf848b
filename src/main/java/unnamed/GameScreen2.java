/*
 * Runs a bowling game mode on top of LaneGameBase, keeping a Bracket score card that has 5 frames
 * unless AppSettings.unusedFlag is set with a positive AppSettings.unusedCounter. After each ball,
 * onBallEnd records the knocked pins and moves to state 7. Pressing key 512 in state 8 then
 * advances or refills the rack and returns to state 1, which refreshes the score board. When
 * advanceFrame reports the end, onFrameEnd opens a ResultPanel with the total and the play time.
 */
package unnamed;

public class GameScreen2 extends LaneGameBase {

	public GameScreen2() {
		setLayoutPreset(0);
		if (AppSettings.unusedFlag
				&& AppSettings.unusedCounter > 0) {
			scoreCard = new Bracket(AppSettings.unusedCounter,
					2, (byte) 0);
		} else {
			scoreCard = new Bracket(5, 2, (byte) 0);
		}
		pinPanel = new NumberSpinner((byte) 0);

		PinRack.init(false);
		PinRack.resetPins();
	}

	public void pauseGame() {
		pinPanel.primaryRow = scoreCard;
		pinPanel.title = bowler.getName();
		super.pauseGame();
	}

	public void changeState(int num) {
		super.changeState(num);
		switch (num) {
		// Only state 0 resets the play time; it then falls through so that states 0 and 1 both
		// refresh the board and reset the start position.
		case 0:
			bowler.resetPlayTime();
			// falls through
		case 1:
			scoreBoard.setSelected(scoreCard.getScores());
			scoreBoard.setCount(scoreCard.currentFrame);
			applyStartPosition(450);
			break;
		}
	}

	public void onBallEnd() {
		// This is the inherited pinCount minus the pins still standing; for example 10 and 3 gives
		// 7 recorded for this ball.
		int pinCount = this.pinCount - PinRack.countStanding();
		scoreCard.recordRoll(pinCount);
		setRollAim(PinRack.countStanding(), pinCount);

		changeState(7);
	}

	public boolean handleKey(int key) {

		boolean handled = super.handleKey(key);

		// Confirming only counts in state 8 with nothing pending, after the base handler has run.
		if (key == 512 && state == 8 && pending == false) {

			ballBox.moveDest(450);
			pinPanel.moveDest(450);

			// A complete frame always gets a fresh rack. An incomplete one is re-racked only when
			// the card allows refills and no pins stand.
			if (scoreCard.isFrameComplete()) {
				if (scoreCard.advanceFrame()) {
					onFrameEnd();
				}
				PinRack.resetPins();
			} else if (scoreCard.canRefill && PinRack.countStanding() <= 0) {
				PinRack.resetPins();
			}

			PinRack.nextRoll();

			collectPinMask();

			changeState(1);

			handled = true;
		}

		return handled;
	}

	public void onFrameEnd() {
		onMatchEnd();
	}

	public void onMatchEnd() {
		ResultPanel dialog = new ResultPanel((byte) 0, bowler, null);
		int pinCount = scoreCard.getTotalScore();
		dialog.setValues(Integer.toString(pinCount),
				ScreenUtils.formatTime(bowler.playTime),
				Integer.toString(pinCount));

		AppController.pushScreen(dialog);
	}

	public void paint(BitmapFont g) {
		super.paint(g);

		if (state == 8) {
			drawWarnings(g);
		}
	}

	public final void drawWarnings(BitmapFont g) {

		// The warning sits 10 pixels above half the panel's top edge on screen.
		int contentTop = pinPanel.toScreenY(pinPanel.minY) >> 1;
		int contentMid = contentTop - 10; 

		if (dialog.isVisible() == false) {
			if (scoreCard.isStrike()) { 
				g.drawText(StringTable.get(11),
						LayoutConfig.centerX, contentMid, 3);
			} else if (scoreCard.isSpare()) {
				g.drawText(StringTable.get(12),
						LayoutConfig.centerX, contentMid, 3);
			}
		}
	}

	public boolean handleSpecialKey(int key) {
		boolean stop = false;

		// This shortcut clears the card and records four strikes, advancing a frame after each
		// one.
		if (ScreenUtils.isCheatActive() && key == 4096) { 
			scoreCard.reset();

			for (int i = 0; i < 4; ++i) {
				scoreCard.recordRoll(10); 
				scoreCard.advanceFrame();

			}

			ScreenUtils.deactivateCheat();
			stop = true;
		} else {
			stop = super.handleSpecialKey(key);
		}
		return stop;
	}

}
