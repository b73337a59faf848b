/*
 * Plays a five-frame tournament match. The player and the opponent each keep a Bracket, and
 * turnCard picks the one taking the current roll. On the opponent's turn, changeState fills three
 * NoiseGenerator samples, and readAim uses them in place of the player's aim. onBallEnd records
 * each ball. Confirming in state 8 advances the card, swaps turns after a complete frame and
 * resets the rack. The opponent's last frame leads to onFrameEnd.
 */
package unnamed;

// --- The tournament match: the player against an opponent who rolls through NoiseGenerator ---
public class ImageEffect extends LaneGameBase {

	public Bracket opponentCard;
	public CharacterProgress opponent;
	public NoiseGenerator noise;
	public int[] samples;
	public boolean opponentTurn;

	public ImageEffect() {
		scoreCard = new Bracket(5, 2, (byte) 0);
		opponentCard = new Bracket(5, 2, (byte) 0);
		pinPanel = new NumberSpinner((byte) 3);
		noise = new NoiseGenerator();
		samples = new int[3];
		opponentTurn = false;

		PinRack.init(false);
		PinRack.resetPins();
	}

	public final Bracket turnCard() {
		return opponentTurn ? opponentCard : scoreCard;
	}

	public void pauseGame() {
		opponent = GameSession.getOpponent(bowler);
		// The noise sequence is picked by tournament round, 0..19.
		noise.index = bowler.tournamentProgress - 1;
		pinPanel.primaryRow = scoreCard;
		pinPanel.secondaryRow = opponentCard;
		pinPanel.title = bowler.getName();
		pinPanel.footer = opponent.getName();
		// Resets the opponent's card for the new match.
		opponentCard.show();
		super.pauseGame();
	}

	public void changeState(int num) {
		if (opponentTurn && num == 2) {
			// the opponent aims by itself: its roll goes straight to the engine
			byte[] stats = CharacterProgress.thresholds[opponent.characterId];
			// The opponent's three stats are summed and the three samples filled; readAim takes
			// them as posX, startPos and speedX.
			noise.fillSamples(stats[0] + stats[1] + stats[2], samples);
			applyMove(450);
			bowler.startTimer();
			num = 5;
		}
		super.changeState(num);
		switch (num) {
		case 0:
			bowler.resetPlayTime();
			// falls through
		case 1:
			if (opponentTurn) {
				ballBox.setId(opponent.characterId);
				showMessage(opponent.getName());
			}
			// The scoreboard shows the running total and frame of whoever rolls next.
			scoreBoard.setSelected(turnCard().getScores());
			scoreBoard.setCount(turnCard().currentFrame);
			applyStartPosition(450);
			break;
		}
	}

	public void readAim() {
		if (opponentTurn) {
			posX = samples[0];
			startPos = samples[1];
			speedX = samples[2];
		} else {
			super.readAim();
		}
	}

	public int processInput(int delta) {
		if (opponentTurn && state == 1 && isReady() && frameView.isVisible()) {
			// On the opponent's turn the frame view and badge slide away once the lane is ready.
			frameView.moveDest(450);
			ballBox.moveDest(450);
		}
		return super.processInput(delta);
	}

	public void onBallEnd() {
		// Pins standing before the ball minus those left; e.g. 10 before and 3 after records 7.
		int pinCount = this.pinCount - PinRack.countStanding();
		turnCard().recordRoll(pinCount);
		setRollAim(PinRack.countStanding(), pinCount);

		changeState(7);
	}

	public boolean handleKey(int key) {

		boolean handled = super.handleKey(key);

		if (key == 512 && state == 8 && pending == false) {

			ballBox.moveDest(450);
			pinPanel.moveDest(450);

			if (turnCard().isFrameComplete()) {
				// advanceFrame is true only on a card's last frame, and only the opponent's ends
				// the match; after the player's last frame the turn still passes to the opponent.
				if (turnCard().advanceFrame() && opponentTurn) {
					onFrameEnd();
					return true;
				}
				opponentTurn = !opponentTurn;
				PinRack.resetPins();
			} else if (turnCard().canRefill && PinRack.countStanding() <= 0) {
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
		if (scoreCard.outcome == 0) {
			// Decided once; only a strictly higher player total gives 1, so a tie gives 2. The
			// message is string 134 + outcome.
			scoreCard.outcome = scoreCard.getTotalScore() > opponentCard.getTotalScore() ? 1 : 2;
		}
		messagePanel.setText(StringTable.get(134 + scoreCard.outcome));
		messagePanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
		messagePanel.moveHome(0);
		changeState(10);
	}

	public void onMatchEnd() {
		debugOn = false; // auto fire would end the match again under the result panel
		int score = scoreCard.getTotalScore();
		if (score > bowler.bestScore) {
			bowler.bestScore = (short) score;
		}
		if (scoreCard.outcome == 1) {
			// Only a win counts, unlocks and moves the tournament on; progress and unlocks are
			// saved either way.
			bowler.wins++;
			bowler.updateUnlocks(GameSession.getLevel(bowler), opponent);
			bowler.advanceTournament();
		}
		bowler.save();
		CharacterProgress.saveUnlocks();

		ResultPanel dialog = new ResultPanel((byte) scoreCard.outcome, bowler, opponent);
		dialog.setValues(Integer.toString(score),
				ScreenUtils.formatTime(bowler.playTime),
				Integer.toString(opponentCard.getTotalScore()));

		AppController.pushScreen(dialog);
	}
}
