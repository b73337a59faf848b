package unnamed;

public final class StageSelectScreen extends Form {
    private byte mode;
    private TextWidget titleBox;
    private Widget titleLabel;
    private Widget detailBox;
    private Widget optionRow;
    private TextWidget leftOption;
    private TextWidget middleOption;
    private TextWidget rightOption;
    private int optionWidth;
    private int optionGap;
    private int optionStep;
    private CharacterProgress stageData;
    private ScrollingMenu hintLabel;
    private byte startStage;

    public StageSelectScreen(GameScreen nextScreen, byte initialStage) {
        super(null, nextScreen);
        titleLabel = null;
        detailBox = null;
        hintLabel = null;
        mode = 0;
        startStage = 0;
        titleBox = null;
        optionRow = null;
        leftOption = null;
        middleOption = null;
        rightOption = null;
        optionWidth = 1;
        optionGap = 1;
        optionStep = 1;
        stageData = null;
        titleBox = new TextWidget(StringTable.get(52), 1, 20, 48, 20);
        add(titleBox);
        createOptions();
        titleBox.add(optionRow);
        stageData = new CharacterProgress(CharacterProgress.FIRST_ID);
        titleLabel = new Widget(stageData.getCurrentPortraitId(), 17);
        add(titleLabel);
        detailBox = new Widget(CharacterProgress.getPortraitId(CharacterProgress.FIRST_ID), 17);
        hintLabel = new ScrollingMenu(StringTable.get(28), 1, 17, 3, -1, false);
        menu.addItem(StringTable.get(21));
        menu.addItem(StringTable.get(22));
        menu.addItem(StringTable.get(23));
        menu.addItem(StringTable.get(24));
        menu.addItem(StringTable.get(25));
        menu.addItem(StringTable.get(26));
        for (int id = 0; id < CharacterProgress.SEVENTH_ID; id++) {
            if (CharacterProgress.isCharacterLocked(id)) {
                menu.disableItem(id);
            }
        }
        menu.select(0);
        startStage = initialStage;
    }

    private void createOptions() {
        optionRow = new Widget(49, 20);
        leftOption = new TextWidget(StringTable.get(6), 1, 6, -1, 20);
        middleOption = new TextWidget(StringTable.get(7), 1, 6, -1, 20);
        rightOption = new TextWidget(StringTable.get(8), 1, 6, -1, 20);
        optionRow.add(leftOption);
        optionRow.add(middleOption);
        optionRow.add(rightOption);
    }

    private void layoutOptions() {
        optionRow.moveTo(0, titleBox.height);
        int x = 5;
        int y = (optionRow.height >> 1) - (leftOption.height + optionGap + 5) * 3 / 2;
        leftOption.moveTo(x, y);
        y += leftOption.height + optionGap + 5;
        middleOption.moveTo(x, y);
        y += middleOption.height + optionGap + 5;
        rightOption.moveTo(x, y);
    }

    public final void load(int priority) {
        super.load(priority);
        Graphics2.requestImage(50);
        Graphics2.requestImage(52);
        detailBox.load(priority);
        hintLabel.load(priority);
    }

    public final void refreshCursor() {
        centerWidget.moveTo(LayoutConfig.centerX, LayoutConfig.centerY);
        softkeyBar.moveTo(LayoutConfig.centerX, LayoutConfig.originY);
        menu.moveTo(LayoutConfig.centerX, softkeyBar.minY);
        menu.layoutItems();
        if (mode == 2) {
            setMode((byte) 2);
            layoutDetail();
        }
    }

    public final void layout() {
        slideOut(0);
        super.layout();
        detailBox.layout();
        hintLabel.layout();
        int titleHeight = titleBox.height;
        titleBox.setRestPosition(0, 0);
        titleBox.setExitPosition(0, -titleHeight - optionRow.height);
        titleBox.setTextBounds(5 + AppSettings.nokiaGOffset, 5, titleBox.width, titleBox.height);
        optionWidth = Graphics2.getSpriteX(50);
        optionGap = Graphics2.getSpriteY(50);
        Graphics2.getSpriteX(52);
        optionStep = optionWidth / 5;
        layoutOptions();
        layoutTitle();
        layoutDetail();
        setMode(startStage);
        slideIn(450);
    }

    private void layoutTitle() {
        int minY = titleBox.height;
        int width = optionRow.width;
        int maxX = LayoutConfig.originX + titleLabel.width;
        int minX = LayoutConfig.originX - (LayoutConfig.originX - width >> 1);
        titleLabel.setRestPosition(minX, minY);
        titleLabel.setExitPosition(maxX, minY);
        titleLabel.layout();
    }

    private void layoutDetail() {
        int minY = (LayoutConfig.originY - softkeyBar.height - menu.getMenuHeight() >> 2) - (detailBox.height >> 1);
        int maxY = (LayoutConfig.centerX >> 1) + LayoutConfig.centerX;
        detailBox.moveTo(maxY, minY);
        minY = minY + detailBox.height + 5 + LayoutConfig.originY - softkeyBar.height - menu.getMenuHeight() >> 1;
        maxY = LayoutConfig.centerX;
        hintLabel.moveTo(maxY, minY);
    }

    public final void setStageData(CharacterProgress data) {
        stageData = data;
        refreshStageData();
        selectedItem = stageData.characterId;
        menu.select(selectedItem);
    }

    public final void unload() {
        super.unload();
        Graphics2.releaseImage(52);
        Graphics2.releaseImage(50);
    }

    public final void setMode(byte newMode) {
        if (mode == 2) {
            widgets.removeElement(detailBox);
            add(titleBox);
            add(menu);
            int y = titleBox.height + AppSettings.offsetY;
            int rowWidth = optionRow.width;
            int maxX = LayoutConfig.originX + titleLabel.width;
            int minX = LayoutConfig.originX - (LayoutConfig.originX - rowWidth >> 1);
            titleLabel.setRestPosition(minX, y);
            titleLabel.setExitPosition(maxX, y);
            widgets.removeElement(hintLabel);
        }
        if (newMode == 2) {
            widgets.removeElement(titleBox);
            widgets.removeElement(menu);
            CharacterProgress opponent = GameSession.getOpponent(stageData);
            int level = GameSession.getLevel(stageData);
            AppController.setLevel(level);
            int x = -(LayoutConfig.centerX >> 1) + LayoutConfig.centerX;
            int y = (LayoutConfig.originY - softkeyBar.height - menu.getMenuHeight() >> 2) - (titleLabel.height >> 1);
            titleLabel.moveTo(x, y);
            add(detailBox);
            detailBox.imageId = opponent.getCurrentPortraitId();
            detailBox.load(100);
            detailBox.layout();
            detailBox.resetAnimation();
            add(hintLabel);
            String[] args = new String[]{stageData.getName(), opponent.getName(), SettingsScreen.labelFor(level)};
            hintLabel.addItem(StringTable.format(45, args));
        }
        mode = newMode;
    }

    public final void updateCommands() {
        if (selectedItem != -1) {
            if (mode == 0) {
                String caption = StringTable.get(81);
                int x = LayoutConfig.centerX;
                int y = LayoutConfig.originY - softkeyBar.height + AppSettings.offsetY;
                int progress = stageData.tournamentProgress - 1;
                String text = GameSession.getTournamentName(progress / 5);
                int round = progress % 5 + 1;
                if (round != 1) {
                    text = StringTable.format(82, new String[]{Integer.toString(round), text});
                }
                CommandBar bar = new CommandBar(text, caption, 33);
                bar.moveTo(x, y);
                if (round == 1) {
                    bar.addCommand(StringTable.get(44));
                    stageData.matchIndex = 0;
                } else {
                    bar.addCommand(StringTable.get(50));
                    bar.addCommand(StringTable.get(68));
                }
                bar.setListener(this, false);
                AppController.setCommandBar(bar);
            } else if (mode == 1) {
                String caption = StringTable.get(81);
                int x = LayoutConfig.centerX;
                int y = LayoutConfig.originY - softkeyBar.height;
                String text = StringTable.get(105);
                CommandBar bar = new CommandBar(text, caption, 33);
                bar.moveTo(x, y + AppSettings.offsetY);
                bar.addCommand(StringTable.get(74));
                bar.addCommand(StringTable.get(73));
                bar.setListener(this, false);
                AppController.setCommandBar(bar);
            } else if (mode == 2) {
                String caption = StringTable.get(81);
                int x = LayoutConfig.centerX;
                int y = LayoutConfig.originY - softkeyBar.height;
                CommandBar bar = new CommandBar(null, caption, 33);
                bar.moveTo(x, y + AppSettings.offsetY);
                bar.setListener(this, false);
                AppController.setCommandBar(bar);
            }
        }
        super.updateCommands();
    }

    public final void paintContent(Graphics2 g) {
        super.paintContent(g);
        if (mode == 0) {
            int x = optionRow.toScreenX(optionRow.maxX) - 5;
            int y = leftOption.toScreenY(leftOption.maxY) + (optionGap >> 1);
            paintTitle(g, x, y);
            paintOption(g, x - optionWidth, y, 0);
            y = middleOption.toScreenY(middleOption.maxY) + (optionGap >> 1);
            paintTitle(g, x, y);
            paintOption(g, x - optionWidth, y, 1);
            y = rightOption.toScreenY(rightOption.maxY) + (optionGap >> 1);
            paintTitle(g, x, y);
            paintOption(g, x - optionWidth, y, 2);
        }
    }

    public final void onCommand(int command) {
        if (command == -1) {
            if (mode == 0) {
                slideIn(450);
            } else if (mode == 1) {
                setMode((byte) 0);
                slideIn(450);
            } else if (mode == 2) {
                setMode((byte) 0);
                slideIn(450);
            }
        } else if (command == 0) {
            if (mode == 0) {
                setMode((byte) 2);
                slideOut(0);
                slideIn(0);
            } else if (mode == 1) {
                setMode((byte) 0);
                slideIn(450);
            } else if (mode == 2) {
                AppController.startGame();
            }
        } else if (command == 1) {
            if (mode == 0) {
                byte progress = stageData.tournamentProgress;
                if (progress != 1) {
                    setMode((byte) 1);
                }
            } else if (mode == 1) {
                stageData.resetProgress();
                stageData.save();
                setMode((byte) 0);
                slideIn(450);
            }
        }
    }

    public final boolean handleAction(int key) {
        boolean handled = false;
        if (!(handled = super.handleAction(key))) {
            if (key == 512) {
                selectedItem = menu.selection;
                if (menu.isEnabled(selectedItem)) {
                    AppController.setProfile(stageData);
                    int appMode;
                    if ((appMode = AppController.getMode()) != 3) {
                        pendingScreen = new SettingsScreen(this);
                    }
                    slideOut(450);
                    handled = true;
                }
            } else if (key == 1 || key == 2) {
                selectedItem = menu.selection;
                stageData.load(selectedItem);
                refreshStageData();
            }
        }
        return handled;
    }

    private void refreshStageData() {
        titleLabel.imageId = stageData.getCurrentPortraitId();
        titleLabel.load(100);
        titleLabel.layout();
        titleLabel.resetAnimation();
    }

    private void paintTitle(Graphics2 g, int x, int y) {
        g.drawImage(50, x, y, 10);
    }

    private void paintOption(Graphics2 g, int x, int y, int row) {
        int iconX = x + optionStep;
        int column = 0;
        for (column = 0; column < 4; column++) {
            g.drawImage(52 + stageData.getRank(row, column), iconX, y, 3);
            iconX += optionStep;
        }
    }
}
