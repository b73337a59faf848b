package unnamed;

public final class MenuScreen extends Form {
    public SpriteWidget menuPanel;

    public MenuScreen() {
        super(StringTable.get(49), null);
        this.menuPanel = null;
        this.menuPanel = new SpriteWidget(47, 3);
        this.menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        this.addWidget(this.menuPanel);
        this.menu.setText(StringTable.get(59));
        this.menu.setText(StringTable.get(68));
        this.menu.setText(StringTable.get(61));
        this.menu.setText(StringTable.get(80));
        this.menu.setCursorFrame(0);
    }

    public final void onShow() {
        super.onShow();
        this.setTitle(StringTable.get(59));
        this.showMessage(StringTable.get(55));
        SoundManager.stopAll();
    }

    public final void onHide() {
        super.onHide();
        SoundManager.stopAll();
    }

    public final void refresh() {
        this.menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        super.refresh();
    }

    public final void buildMenu() {
        if (this.screenState == 1 || this.screenState == 3) {
            String title = null;
            if (this.screenState == 1) {
                title = StringTable.get(105);
            } else {
                title = StringTable.get(104);
            }
            final String caption = (this.screenState == 1) ? StringTable.get(68) : StringTable.get(80);
            final FormPanel panel;
            (panel = new FormPanel(title, caption, 33)).placeAt(LayoutConfig.centerX, LayoutConfig.originY - this.bottomBar.height);
            panel.setBodyText(StringTable.get(74));
            panel.setBodyText(StringTable.get(73));
            panel.setListener(this);
            this.setTitle(StringTable.get(54));
            AppController.pushScreen(panel);
        } else if (this.screenState == 0) {
            final GameScreen previous = AppController.popScreen();
            AppController.clearScreen();
            AppController.setScreen(new SplashScreen(previous, 2));
        } else if (this.screenState == 2) {
            final int centerX = LayoutConfig.centerX;
            final int n = LayoutConfig.originY - this.bottomBar.height;
            final String caption = StringTable.get(61);
            final String firstOption = StringTable.get(71);
            final String secondOption = StringTable.get(70);
            final FormPanel panel;
            (panel = new FormPanel(null, caption, 33)).setBodyText(firstOption);
            panel.setBodyText(secondOption);
            panel.placeAt(centerX, n);
            panel.setListener(this);
            panel.setBodyValue(SoundManager.isMuted() ? 0 : 1);
            this.setTitle(StringTable.get(54));
            AppController.pushScreen(panel);
        }
        super.buildMenu();
    }

    public final boolean handleKeyPress(final int screenState) {
        boolean handleKeyPress;
        if (!(handleKeyPress = super.handleKeyPress(screenState))) {
            if (screenState == 512) {
                this.screenState = this.menu.scrollX;
                this.startTransition(450);
                handleKeyPress = true;
            } else if (screenState == 256) {
                this.screenState = 0;
                this.startTransition(450);
                handleKeyPress = true;
            }
        }
        return handleKeyPress;
    }

    public final void handleCommand(final int n) {
        this.stopAnimation();
        this.startAnimation(450);
        if (this.screenState == 1) {
            if (n == 1) {
                AppController.popScreen();
                ((GameSession)AppController.popScreen()).resume();
            }
        } else if (this.screenState == 3) {
            if (n == 1) {
                this.dialog = null;
                AppController.clearStack();
                AppController.showScreenWrapped(new LanguageMenu());
            }
        } else if (this.screenState == 2 && n != -1) {
            SoundManager.endInterruption();
            AppController.sfxEnabled = (n != 1);
            SoundManager.setMuted(AppController.sfxEnabled);
            if (!AppController.sfxEnabled && !SoundManager.isReady(2)) {
                SoundManager.playWhenUnmuted(2, false);
            }
        }
    }
}
