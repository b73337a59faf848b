/*
 * Shows each character's progress in a form with a seven-item menu. Item 0 shows a summary button
 * listing the name and wins of every character from FIRST_ID up to, but not including, SEVENTH_ID,
 * followed by a total. The other items swap in an info panel and a portrait for character id
 * selectedItem - 1. A single CharacterProgress, gameState, is reloaded for every lookup, so it
 * holds whichever character was loaded last. layout positions everything, then detaches the info
 * panel and the portrait. handleMenuChoice re-attaches them when the selection leaves item 0.
 */
package unnamed;

public final class LevelResultScreen extends Form {
	private SpriteWidget progressBar = null;

	private TextWidget infoPanel = null;

	private TextWidget percentLabel = null;

	private ScrollingMenu nextButton = null;

	private SpriteWidget progressPanel = null;

	private ScrollingMenu actionButton = null;

	private TextWidget scoreLabel = null;

	private TextWidget pageLabel = null;

	private TextWidget comboLabel = null;

	/**
	 * This one instance is shared by the summary loop and by the per-character view. Each of them
	 * calls load on it before reading it.
	 */
	private CharacterProgress gameState = null;

	/**
	 * Builds the widget tree: infoPanel holds percentLabel and progressPanel, and progressPanel
	 * holds the button and three labels stacked by layout. The portrait and the summary button are
	 * direct children of the form.
	 */
	public LevelResultScreen(GameScreen gameScreen) {
		super(StringTable.get(111), gameScreen);

		infoPanel = new TextWidget(StringTable.get(28), 
				1, 20, 48, 20);
		percentLabel = new TextWidget(StringTable.get(48), 
				1, 20, -1, 36);
		infoPanel.addChild(percentLabel);
		progressPanel = new SpriteWidget(49, 20);
		infoPanel.addChild(progressPanel);
		actionButton = new ScrollingMenu(StringTable.get(117),
				1, 20, 20, CharacterProgress.INVALID_ID, false);
		progressPanel.addChild(actionButton);
		scoreLabel = new TextWidget(StringTable.get(102), 
				1, 10, 50, 24);
		progressPanel.addChild(scoreLabel);
		pageLabel = new TextWidget(StringTable.get(118), 
				1, 6, -1, 20);
		progressPanel.addChild(pageLabel);
		comboLabel = new TextWidget(StringTable.get(102),
				1, 10, 50, 24);
		progressPanel.addChild(comboLabel);

		addChild(infoPanel);

		gameState = new CharacterProgress(CharacterProgress.FIRST_ID);
		progressBar = new SpriteWidget(gameState.getCurrentPortraitId(), 17);
		addChild(progressBar);

		nextButton = new ScrollingMenu(StringTable.get(102), 1, 20, 33,
				CharacterProgress.INVALID_ID, true);
		nextButton.setMaxSize(LayoutConfig.originX, LayoutConfig.originY);
		nextButton.refreshLayout();
		addChild(nextButton);

		menu.addItem(StringTable.get(112));
		menu.addItem(StringTable.get(21));
		menu.addItem(StringTable.get(22));
		menu.addItem(StringTable.get(23)); 
		menu.addItem(StringTable.get(24));
		menu.addItem(StringTable.get(25));
		menu.addItem(StringTable.get(26));
		selectedItem = 0;
		menu.setSelectedIndex(selectedItem);
	}

	public final void onShow() {
		super.onShow();
		setBody(StringTable.get(28));
	}

	private void showGameState(CharacterProgress x) {
		scoreLabel.setText(Integer.toString(x.bestScore));
		scoreLabel.update();
		comboLabel.setText(Integer.toString(x.wins));
		comboLabel.update();
		int completion;
		// Completion is 100 once the final is unlocked. Otherwise it is (tournamentProgress - 1) *
		// 100 / 20 with integer division, so a progress of 11 gives 50 and a progress of 1 gives
		// 0.
		if (x.finalUnlocked) {
			completion = 100;
		} else {
			completion = ((x.tournamentProgress - 1)
					* 100)
						/ 20;
		}
		percentLabel.setText(new StringBuffer().append(StringTable.get(48))
				.append(" ")
				.append(completion)
				.append("%")
				.toString());
		percentLabel.update();

		// Changing the image needs this sequence: load requests the new sprite, onInit resizes the
		// widget to it, and updateBounds refreshes its extent.
		progressBar.imageId = x.getCurrentPortraitId();
		progressBar.load(100);
		progressBar.onInit();
		progressBar.updateBounds();
	}

	private String buildSummaryText() {
		String txt = "";
		int n = 0;

		// Each character adds a line of the form "name wins". After a blank line comes the
		// StringTable 109 label and the sum of all wins. The call leaves gameState loaded with the
		// last id in the range, and creates it if it is still null.
		for (int i = CharacterProgress.FIRST_ID; i < CharacterProgress.SEVENTH_ID; ++i) {
			if (gameState != null) {
				gameState.load(i);
			} else {
				gameState = new CharacterProgress(i);
			}
			txt = new StringBuffer().append(txt)
					.append(gameState.getName())
					.toString();
			txt = new StringBuffer().append(txt)
					.append(" ")
					.toString();
			txt = new StringBuffer().append(txt)
					.append(gameState.wins)
					.toString();
			txt = new StringBuffer().append(txt)
					.append("\n")
					.toString();
			n += gameState.wins;
		}
		txt = new StringBuffer().append(txt)
				.append("\n")
				.toString();
		txt = new StringBuffer().append(txt)
				.append(StringTable.get(109))
				.toString();
		txt = new StringBuffer().append(txt)
				.append(" ")
				.toString();
		txt = new StringBuffer().append(txt).append(n).toString();

		return txt;
	}

	public final void layout() {
		super.layout();

		actionButton.setSize(progressPanel.width, actionButton.height);
		pageLabel.setSize(progressPanel.width, pageLabel.height);

		// height is captured before the margins below may change it
		int infoHeight = infoPanel.height;
		int total = infoHeight + progressPanel.height;
		int infoX = 0;
		// The home position is the origin, but the current position starts above it by the
		// combined height of both panels.
		int infoY = -total;

		infoPanel.setHome(0, 0);
		infoPanel.setPos(infoX, infoY);
		infoPanel.setBounds(5, 5, infoPanel.width, infoPanel.height);
		percentLabel.placeAt(5, infoPanel.height);

		// This centres the panel's width within originX and uses the right edge; for originX 240
		// and width 200 it gives 240 - 20 = 220. The hidden position is one portrait width past
		// originX.
		int agentX = LayoutConfig.originX - ((LayoutConfig.originX - progressPanel.width) >> 1);
		int agentY = infoHeight;
		int agentHideX = LayoutConfig.originX + progressBar.width;

		progressBar.setHome(agentX, agentY);
		progressBar.setPos(agentHideX, agentY);
		progressBar.onInit();
		progressBar.updateBounds();

		progressPanel.placeAt(0, infoHeight);
		actionButton.placeAt(5, 2);

		// The rows stack downward from just below the button. The score and combo labels are
		// placed at the panel's right edge minus 5, and pageLabel at the left inset.
		int rowY = 2 + actionButton.height;

		scoreLabel.placeAt(progressPanel.width - 5, rowY);
		rowY += scoreLabel.height;
		pageLabel.placeAt(5, rowY);
		rowY += pageLabel.height;
		comboLabel.placeAt(progressPanel.width - 5, rowY);

		// Both are detached so that layout always opens on the summary. handleMenuChoice(0) adds
		// them back when a character item is already selected.
		children.removeElement(infoPanel);
		children.removeElement(progressBar);

		int nextX = LayoutConfig.centerX;
		// The summary button sits above the softkey bar and the menu content, shifted by the
		// configured offset.
		int nextY = LayoutConfig.originY - softkeyBar.height - menu.getContentHeight();

		nextButton.placeAt(nextX, nextY + AppSettings.menuOptionOffsetY);
		nextButton.setText(buildSummaryText());
		nextButton.setMaxSize(LayoutConfig.originX, LayoutConfig.originY);
		nextButton.refreshLayout();

		// A character item still selected, for example after a relayout, has its view rebuilt as
		// if it came from item 0. Otherwise the form just slides in.
		if (selectedItem != 0) {
			handleMenuChoice(0);
		} else {
			slideIn(0);
		}
	}

	public final boolean onKeyPressed(int key) {
		boolean handled = super.onKeyPressed(key);

		// Keys 1 and 2 that the base form leaves unhandled count as a selection move. If the index
		// did not change, the key is consumed without any work.
		if (handled == false && (key == 1 || key == 2)) {
			int startIdx = selectedItem;
			selectedItem = menu.selectedIndex;

			if (startIdx == selectedItem) {
				return true;
			} else {
				handleMenuChoice(startIdx);
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * startIdx is the previous selection. The widgets are swapped only when moving off item 0 or
	 * back onto it, while moves between character items only reload data. Item n loads character
	 * id n - 1.
	 */
	private void handleMenuChoice(int startIdx) {
		selectedItem = menu.selectedIndex;
		if (selectedItem != 0) {
			if (startIdx == 0) {
				children.removeElement(nextButton);
				addChild(infoPanel);
				addChild(progressBar);
				menu.setTitle(StringTable.get(28));
			}

			gameState.load(selectedItem - 1);
			showGameState(gameState);

			progressBar.imageId = gameState.getCurrentPortraitId();
			progressBar.load(100);
			progressBar.onInit();
			progressBar.updateBounds();

			slideIn(0);
		} else {
			slideOut(0);
			children.removeElement(infoPanel);
			children.removeElement(progressBar);
			menu.setTitle(StringTable.get(111));
			addChild(nextButton);

			// The base layout runs again after the summary button is re-attached, and then the
			// menu is laid out, so that the restored children are positioned.
			super.layout();

			menu.layout();
			menu.updateBounds();
			slideIn(0);
		}
	}
}
