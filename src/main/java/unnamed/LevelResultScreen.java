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

	private CharacterProgress gameState = null;

	public LevelResultScreen(GameScreen gameScreen) {
		super(StringTable.get(111), gameScreen);

		infoPanel = new TextWidget(StringTable.get(28), 
				1, 20, 48, 20);
		percentLabel = new TextWidget(StringTable.get(48), 
				1, 20, -1, 36);
		infoPanel.add(percentLabel);
		progressPanel = new SpriteWidget(49, 20);
		infoPanel.add(progressPanel);
		actionButton = new ScrollingMenu(StringTable.get(117),
				1, 20, 20, CharacterProgress.INVALID_ID, false);
		progressPanel.add(actionButton);
		scoreLabel = new TextWidget(StringTable.get(102), 
				1, 10, 50, 24);
		progressPanel.add(scoreLabel);
		pageLabel = new TextWidget(StringTable.get(118), 
				1, 6, -1, 20);
		progressPanel.add(pageLabel);
		comboLabel = new TextWidget(StringTable.get(102),
				1, 10, 50, 24);
		progressPanel.add(comboLabel);

		add(infoPanel);

		gameState = new CharacterProgress(CharacterProgress.FIRST_ID);
		progressBar = new SpriteWidget(gameState.getCurrentPortraitId(), 17);
		add(progressBar);

		nextButton = new ScrollingMenu(StringTable.get(102), 1, 20, 33,
				CharacterProgress.INVALID_ID, true);
		nextButton.setArea(LayoutConfig.originX, LayoutConfig.originY);
		nextButton.update();
		add(nextButton);

		menu.addItem(StringTable.get(112));
		menu.addItem(StringTable.get(21));
		menu.addItem(StringTable.get(22));
		menu.addItem(StringTable.get(23)); 
		menu.addItem(StringTable.get(24));
		menu.addItem(StringTable.get(25));
		menu.addItem(StringTable.get(26));
		selectedItem = 0;
		menu.setSelected(selectedItem);
	}

	public final void onShow() {
		super.onShow();
		setTitle(StringTable.get(28));
	}

	private void showGameState(CharacterProgress x) {
		scoreLabel.setText(Integer.toString(x.penalty));
		scoreLabel.update();
		comboLabel.setText(Integer.toString(x.combo));
		comboLabel.update();
		int completion;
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

		progressBar.imageId = x.getCurrentPortraitId();
		progressBar.onKeyEvent(100);
		progressBar.onInit();
		progressBar.resetAnimation();
	}

	private String buildSummaryText() {
		String txt = "";
		int n = 0;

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
					.append(gameState.combo)
					.toString();
			txt = new StringBuffer().append(txt)
					.append("\n")
					.toString();
			n += gameState.combo;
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
		int infoY = -total;

		infoPanel.setShownPosition(0, 0);
		infoPanel.setHiddenPosition(infoX, infoY);
		infoPanel.setContentBounds(5, 5, infoPanel.width, infoPanel.height);
		percentLabel.setPosition(5, infoPanel.height);

		int agentX = LayoutConfig.originX - ((LayoutConfig.originX - progressPanel.width) >> 1);
		int agentY = infoHeight;
		int agentHideX = LayoutConfig.originX + progressBar.width;

		progressBar.setShownPosition(agentX, agentY);
		progressBar.setHiddenPosition(agentHideX, agentY);
		progressBar.onInit();
		progressBar.resetAnimation();

		progressPanel.setPosition(0, infoHeight);
		actionButton.setPosition(5, 2);

		int rowY = 2 + actionButton.height;

		scoreLabel.setPosition(progressPanel.width - 5, rowY);
		rowY += scoreLabel.height;
		pageLabel.setPosition(5, rowY);
		rowY += pageLabel.height;
		comboLabel.setPosition(progressPanel.width - 5, rowY);

		widgets.removeElement(infoPanel);
		widgets.removeElement(progressBar);

		int nextX = LayoutConfig.centerX;
		int nextY = LayoutConfig.originY - titleBar.height - menu.getHeight();

		nextButton.setPosition(nextX, nextY + AppSettings.menuOptionOffsetY);
		nextButton.setText(buildSummaryText());
		nextButton.setArea(LayoutConfig.originX, LayoutConfig.originY);
		nextButton.update();

		if (selectedItem != 0) {
			handleMenuChoice(0);
		} else {
			show(0);
		}
	}

	public final boolean onKeyPressed(int key) {
		boolean handled = super.onKeyPressed(key);

		if (handled == false && (key == 1 || key == 2)) {
			int startIdx = selectedItem;
			selectedItem = menu.selectedIndex;

			if (startIdx == selectedItem) {
				return true;
			} else {
				handleMenuChoice(startIdx);
			}
		}

		return handled;
	}

	private void handleMenuChoice(int startIdx) {
		selectedItem = menu.selectedIndex;
		if (selectedItem != 0) {
			if (startIdx == 0) {
				widgets.removeElement(nextButton);
				add(infoPanel);
				add(progressBar);
				menu.setCaption(StringTable.get(28));
			}

			gameState.load(selectedItem - 1);
			showGameState(gameState);

			progressBar.imageId = gameState.getCurrentPortraitId();
			progressBar.onKeyEvent(100);
			progressBar.onInit();
			progressBar.resetAnimation();

			show(0);
		} else {
			hide(0);
			widgets.removeElement(infoPanel);
			widgets.removeElement(progressBar);
			menu.setCaption(StringTable.get(111));
			add(nextButton);

			super.layout();

			menu.layout();
			menu.resetAnimation();
			show(0);
		}
	}
}
