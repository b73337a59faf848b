package unnamed;

// --- The tournament match: the player against an opponent who rolls through NoiseGenerator ---
public class ImageEffect extends LaneGameBase {

	public Bracket opponentTimer;
	public CharacterProgress opponent;
	public NoiseGenerator noise;
	public int[] samples;
	public boolean opponentTurn;

	public ImageEffect() {
		frameTimer = new Bracket(5, 2, (byte) 0);
		opponentTimer = new Bracket(5, 2, (byte) 0);
		pinPanel = new NumberSpinner((byte) 3);
		noise = new NoiseGenerator();
		samples = new int[3];
		opponentTurn = false;

		PinRack.init(false);
		PinRack.resetPins();
	}

	public final Bracket turnBracket() {
		return opponentTurn ? opponentTimer : frameTimer;
	}

	public void pauseGame() {
		opponent = GameSession.getOpponent(lane);
		noise.index = lane.tournamentProgress - 1;
		pinPanel.primaryRow = frameTimer;
		pinPanel.secondaryRow = opponentTimer;
		pinPanel.title = lane.getName();
		pinPanel.footer = opponent.getName();
		opponentTimer.show();
		super.pauseGame();
	}

	public void changeState(int num) {
		if (opponentTurn && num == 2) {
			// the opponent aims by itself: its roll goes straight to the engine
			byte[] stats = CharacterProgress.thresholds[opponent.characterId];
			noise.fillSamples(stats[0] + stats[1] + stats[2], samples);
			applyMove(450);
			lane.startTimer();
			num = 5;
		}
		super.changeState(num);
		switch (num) {
		case 0:
			lane.resetPlayTime();
			// falls through
		case 1:
			if (opponentTurn) {
				ballBox.setId(opponent.characterId);
				showMessage(opponent.getName());
			}
			scoreBoard.setSelected(turnBracket().getScores());
			scoreBoard.setCount(turnBracket().currentFrame);
			applyStartPosition(450);
			break;
		}
	}

	public void saveState() {
		if (opponentTurn) {
			posX = samples[0];
			startPos = samples[1];
			speedX = samples[2];
		} else {
			super.saveState();
		}
	}

	public int processInput(int delta) {
		if (opponentTurn && state == 1 && isReady() && frameView.isVisible()) {
			frameView.moveDest(450);
			ballBox.moveDest(450);
		}
		return super.processInput(delta);
	}

	public void onBallEnd() {
		int pinCount = this.pinCount - PinRack.countStanding();
		turnBracket().recordRoll(pinCount);
		setRollAim(PinRack.countStanding(), pinCount);

		changeState(7);
	}

	public boolean handleKey(int key) {

		boolean handled = super.handleKey(key);

		if (key == 512 && state == 8 && pending == false) {

			ballBox.moveDest(450);
			pinPanel.moveDest(450);

			if (turnBracket().isFrameComplete()) {
				if (turnBracket().advanceFrame() && opponentTurn) {
					onFrameEnd();
					return true;
				}
				opponentTurn = !opponentTurn;
				PinRack.resetPins();
			} else if (turnBracket().canRefill && PinRack.countStanding() <= 0) {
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
		if (frameTimer.choice == 0) {
			frameTimer.choice = frameTimer.getTotalScore() > opponentTimer.getTotalScore() ? 1 : 2;
		}
		messagePanel.setText(StringTable.get(134 + frameTimer.choice));
		messagePanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
		messagePanel.moveHome(0);
		changeState(10);
	}

	public void onMatchEnd() {
		debugOn = false; // auto fire would end the match again under the result panel
		int score = frameTimer.getTotalScore();
		if (score > lane.bestScore) {
			lane.bestScore = (short) score;
		}
		if (frameTimer.choice == 1) {
			lane.wins++;
			lane.updateUnlocks(GameSession.getLevel(lane), opponent);
			lane.advanceTournament();
		}
		lane.save();
		CharacterProgress.saveUnlocks();

		ResultPanel dialog = new ResultPanel((byte) frameTimer.choice, lane, opponent);
		dialog.setValues(Integer.toString(score),
				ScreenUtils.formatTime(lane.playTime),
				Integer.toString(opponentTimer.getTotalScore()));

		AppController.pushScreen(dialog);
	}
}
