/*
 * Shows a character menu with tournament progress and moves between three modes. Mode 0 lists
 * characters with a rank grid for three options, mode 1 offers resetting progress, and mode 2
 * shows the player's portrait beside the opponent's with a match summary. Keys change the
 * highlighted character and load its CharacterProgress, while confirming stores the profile and
 * slides the form out. showPendingDialog pushes a FormPanel that reports back through
 * onDialogChoice, which switches modes, resets progress or starts the game. layout applies the
 * mode passed to the constructor and slides the form in.
 */
package unnamed;

public final class StageSelectScreen extends Form {
    private byte mode;
    private TextWidget titleBox;
    private SpriteWidget titleLabel;
    private SpriteWidget detailBox;
    private SpriteWidget optionRow;
    private TextWidget leftOption;
    private TextWidget middleOption;
    private TextWidget rightOption;
    private int optionWidth;
    private int optionGap;
    private int optionStep;
    private CharacterProgress stageData;
    private ScrollingMenu hintLabel;
    private byte startStage;

    public StageSelectScreen(GameScreen previous, byte initialStage) {
        super(null, previous);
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
        addChild(titleBox);
        createOptions();
        titleBox.addChild(optionRow);
        stageData = new CharacterProgress(CharacterProgress.FIRST_ID);
        titleLabel = new SpriteWidget(stageData.getCurrentPortraitId(), 17);
        addChild(titleLabel);
        detailBox = new SpriteWidget(CharacterProgress.getPortraitId(CharacterProgress.FIRST_ID), 17);
        hintLabel = new ScrollingMenu(StringTable.get(28), 1, 17, 3, -1, false);
        // Six entries come from string ids 21 to 26; any id below SEVENTH_ID that
        // CharacterProgress reports locked is disabled.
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
        menu.setSelectedIndex(0);
        // Kept until layout, which applies it through setMode.
        startStage = initialStage;
    }

    private void createOptions() {
        optionRow = new SpriteWidget(49, 20);
        leftOption = new TextWidget(StringTable.get(6), 1, 6, -1, 20);
        middleOption = new TextWidget(StringTable.get(7), 1, 6, -1, 20);
        rightOption = new TextWidget(StringTable.get(8), 1, 6, -1, 20);
        optionRow.addChild(leftOption);
        optionRow.addChild(middleOption);
        optionRow.addChild(rightOption);
    }

    private void layoutOptions() {
        optionRow.placeAt(0, titleBox.height);
        int x = 5;
        // Centers three rows around the middle of optionRow with a pitch of row height + gap + 5;
        // height 20 and gap 6 give a pitch of 31 and a first row 46 above the middle.
        int y = (optionRow.height >> 1) - (leftOption.height + optionGap + 5) * 3 / 2;
        leftOption.placeAt(x, y);
        y += leftOption.height + optionGap + 5;
        middleOption.placeAt(x, y);
        y += middleOption.height + optionGap + 5;
        rightOption.placeAt(x, y);
    }

    public final void load(int priority) {
        super.load(priority);
        BitmapFont.requestImage(50);
        BitmapFont.requestImage(52);
        detailBox.load(priority);
        hintLabel.load(priority);
    }

    public final void refreshLayout() {
        centerWidget.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        softkeyBar.placeAt(LayoutConfig.centerX, LayoutConfig.originY);
        menu.placeAt(LayoutConfig.centerX, softkeyBar.minY);
        menu.layout();
        // In mode 2, setMode(2) first undoes mode 2 and then rebuilds it, reapplying the new
        // positions.
        if (mode == 2) {
            setMode((byte) 2);
            layoutDetail();
        }
    }

    public final void layout() {
        // Snaps to the off-screen positions before measuring, so slideIn(450) at the end animates
        // from there.
        slideOut(0);
        super.layout();
        detailBox.onInit();
        hintLabel.onInit();
        int titleHeight = titleBox.height;
        titleBox.setHome(0, 0);
        // The title box starts above y 0 by its own height plus optionRow's, so it slides down to
        // 0,0.
        titleBox.setPos(0, -titleHeight - optionRow.height);
        titleBox.setBounds(5 + AppSettings.nokiaGOffset, 5, titleBox.width, titleBox.height);
        optionWidth = BitmapFont.getSpriteX(50);
        optionGap = BitmapFont.getSpriteY(50);
        BitmapFont.getSpriteX(52);
        // Four rank icons are drawn at multiples of optionStep, so they span four fifths of sprite
        // 50's width.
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
        // The shift binds after the subtraction, so originX 240 and width 100 give 240 - 70 = 170;
        // the start x lies beyond originX by the label's width.
        int minX = LayoutConfig.originX - (LayoutConfig.originX - width >> 1);
        titleLabel.setHome(minX, minY);
        titleLabel.setPos(maxX, minY);
        titleLabel.onInit();
    }

    private void layoutDetail() {
        // The box's center sits at a quarter of the height left above the softkey bar and menu,
        // horizontally at 1.5 times centerX.
        int minY = (LayoutConfig.originY - softkeyBar.height - menu.getContentHeight() >> 2) - (detailBox.height >> 1);
        int maxY = (LayoutConfig.centerX >> 1) + LayoutConfig.centerX;
        detailBox.placeAt(maxY, minY);
        // The whole sum is halved because >> binds after +, placing the hint midway between 5
        // below the box and the top of the area reserved for the softkey bar and menu.
        minY = minY + detailBox.height + 5 + LayoutConfig.originY - softkeyBar.height - menu.getContentHeight() >> 1;
        maxY = LayoutConfig.centerX;
        hintLabel.placeAt(maxY, minY);
    }

    /**
     * The menu selection follows the character stored in the new data.
     */
    public final void setStageData(CharacterProgress data) {
        stageData = data;
        refreshStageData();
        selectedItem = stageData.characterId;
        menu.setSelectedIndex(selectedItem);
    }

    /**
     * Releases the two images requested in load.
     */
    public final void release() {
        super.release();
        BitmapFont.releaseImage(52);
        BitmapFont.releaseImage(50);
    }

    public final void setMode(byte newMode) {
        // Leaving mode 2 restores the title box and menu, removes the detail widgets and gives
        // titleLabel new slide positions lowered by menuOptionOffsetY.
        if (mode == 2) {
            children.removeElement(detailBox);
            addChild(titleBox);
            addChild(menu);
            int y = titleBox.height + AppSettings.menuOptionOffsetY;
            int rowWidth = optionRow.width;
            int maxX = LayoutConfig.originX + titleLabel.width;
            int minX = LayoutConfig.originX - (LayoutConfig.originX - rowWidth >> 1);
            titleLabel.setHome(minX, y);
            titleLabel.setPos(maxX, y);
            children.removeElement(hintLabel);
        }
        if (newMode == 2) {
            children.removeElement(titleBox);
            children.removeElement(menu);
            // Entering mode 2 hides the title box and menu, sets the session level and shows the
            // opponent's portrait at 1.5 times centerX opposite titleLabel at half centerX; the
            // hint fills string 45 with both names and the level label.
            CharacterProgress opponent = GameSession.getOpponent(stageData);
            int level = GameSession.getLevel(stageData);
            AppController.setLevel(level);
            int x = -(LayoutConfig.centerX >> 1) + LayoutConfig.centerX;
            int y = (LayoutConfig.originY - softkeyBar.height - menu.getContentHeight() >> 2) - (titleLabel.height >> 1);
            titleLabel.placeAt(x, y);
            addChild(detailBox);
            detailBox.imageId = opponent.getCurrentPortraitId();
            detailBox.load(100);
            detailBox.onInit();
            detailBox.updateBounds();
            addChild(hintLabel);
            String[] args = new String[]{stageData.getName(), opponent.getName(), SettingsScreen.labelFor(level)};
            hintLabel.setText(StringTable.format(45, args));
        }
        mode = newMode;
    }

    public final void showPendingDialog() {
        // Nothing is pushed when no item is selected; otherwise each mode pushes its own FormPanel
        // with this screen as listener before the base behaviour runs.
        if (selectedItem != -1) {
            if (mode == 0) {
                String caption = StringTable.get(81);
                int x = LayoutConfig.centerX;
                int y = LayoutConfig.originY - softkeyBar.height + AppSettings.menuOptionOffsetY;
                // Progress counts rounds from 1, five per tournament: progress 8 gives 7,
                // tournament 7/5 = 1 and round 7%5+1 = 3.
                int progress = stageData.tournamentProgress - 1;
                String text = GameSession.getTournamentName(progress / 5);
                int round = progress % 5 + 1;
                if (round != 1) {
                    text = StringTable.format(82, new String[]{Integer.toString(round), text});
                }
                FormPanel bar = new FormPanel(text, caption, 33);
                bar.placeAt(x, y);
                if (round == 1) {
                    bar.setBodyText(StringTable.get(44));
                    // A first round starts with zero points.
                    stageData.points = 0;
                } else {
                    bar.setBodyText(StringTable.get(50));
                    bar.setBodyText(StringTable.get(68));
                }
                bar.setListener(this, false);
                AppController.pushScreen(bar);
            } else if (mode == 1) {
                String caption = StringTable.get(81);
                int x = LayoutConfig.centerX;
                int y = LayoutConfig.originY - softkeyBar.height;
                String text = StringTable.get(105);
                FormPanel bar = new FormPanel(text, caption, 33);
                bar.placeAt(x, y + AppSettings.menuOptionOffsetY);
                bar.setBodyText(StringTable.get(74));
                bar.setBodyText(StringTable.get(73));
                bar.setListener(this, false);
                AppController.pushScreen(bar);
            } else if (mode == 2) {
                String caption = StringTable.get(81);
                int x = LayoutConfig.centerX;
                int y = LayoutConfig.originY - softkeyBar.height;
                FormPanel bar = new FormPanel(null, caption, 33);
                bar.placeAt(x, y + AppSettings.menuOptionOffsetY);
                bar.setListener(this, false);
                AppController.pushScreen(bar);
            }
        }
        super.showPendingDialog();
    }

    public final void paintOverlay(BitmapFont g) {
        super.paintOverlay(g);
        if (mode == 0) {
            // Each row's title sprite is anchored 5 left of optionRow's right edge and half a gap
            // below the option's bottom, with its rank icons starting optionWidth further left.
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

    public final void onDialogChoice(int command) {
        // Command -1 returns to mode 0 from any mode and slides the form back in.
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
                // Sliding out and in with time 0 snaps the widgets into place without animation.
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
                // At progress 1 the mode stays 0; otherwise mode 1 is entered to offer the reset.
                if (progress != 1) {
                    setMode((byte) 1);
                }
            } else if (mode == 1) {
                // The progress is reset and persisted before returning to mode 0.
                stageData.resetProgress();
                stageData.save();
                setMode((byte) 0);
                slideIn(450);
            }
        }
    }

    public final boolean onKeyPressed(int key) {
        boolean handled = false;
        // The base form sees the key first; this code acts only on keys it leaves unhandled.
        if (!(handled = super.onKeyPressed(key))) {
            if (key == 512) {
                selectedItem = menu.selectedIndex;
                if (menu.isItemEnabled(selectedItem)) {
                    AppController.setProfile(stageData);
                    int appMode;
                    // In application mode 3 no SettingsScreen is queued, but the form still slides
                    // out.
                    if ((appMode = AppController.getMode()) != 3) {
                        pendingScreen = new SettingsScreen(this);
                    }
                    slideOut(450);
                    handled = true;
                }
            } else if (key == 1 || key == 2) {
                // Keys 1 and 2 reload stageData for the newly highlighted character and update its
                // portrait, yet are reported as unhandled.
                selectedItem = menu.selectedIndex;
                stageData.load(selectedItem);
                refreshStageData();
            }
        }
        return handled;
    }

    /**
     * Points titleLabel at the current portrait and reloads it so its size and bounds match the
     * new image.
     */
    private void refreshStageData() {
        titleLabel.imageId = stageData.getCurrentPortraitId();
        titleLabel.load(100);
        titleLabel.onInit();
        titleLabel.updateBounds();
    }

    private void paintTitle(BitmapFont g, int x, int y) {
        g.drawSprite(50, x, y, 10);
    }

    /**
     * Draws four rank icons for the row, one optionStep apart and starting one step right of x;
     * the sprite id is 52 plus the rank, so ranks select consecutive sprites from 52.
     */
    private void paintOption(BitmapFont g, int x, int y, int row) {
        int iconX = x + optionStep;
        int column = 0;
        for (column = 0; column < 4; column++) {
            g.drawSprite(52 + stageData.getRank(row, column), iconX, y, 3);
            iconX += optionStep;
        }
    }
}
