/*
 * Menu form with four items and a sprite panel centred on screen. The confirm key 512 stores the
 * highlighted index in selectedItem and slides the form out; the back key 256 stores 0 instead.
 * showPendingDialog acts on selectedItem. Items 1 and 3 push a two-option confirmation panel, item
 * 2 pushes a two-option sound panel preset from the mute state, and item 0 replaces the stack with
 * a splash screen built around the popped screen. onDialogChoice takes the panel's answer and
 * slides the form back in. It then restarts the session, switches to the language menu, or applies
 * the sound setting.
 */
package unnamed;

public final class MenuScreen extends Form {
    public SpriteWidget menuPanel;

    public MenuScreen() {
        super(StringTable.get(49), null);
        this.menuPanel = null;
        this.menuPanel = new SpriteWidget(47, 3);
        this.menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        this.addChild(this.menuPanel);
        // The order of these items fixes the indexes 0 to 3 that showPendingDialog and
        // onDialogChoice test.
        this.menu.addItem(StringTable.get(59));
        this.menu.addItem(StringTable.get(68));
        this.menu.addItem(StringTable.get(61));
        this.menu.addItem(StringTable.get(80));
        this.menu.setSelectedIndex(0);
    }

    public final void onShow() {
        super.onShow();
        this.setTitle(StringTable.get(59));
        this.setBody(StringTable.get(55));
        // Sound is stopped both when showing and when hiding, so no sound carries over into or out
        // of the menu.
        SoundManager.stopAll();
    }

    public final void onHide() {
        super.onHide();
        SoundManager.stopAll();
    }

    public final void refreshLayout() {
        this.menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        super.refreshLayout();
    }

    public final void showPendingDialog() {
        if (this.selectedItem == 1 || this.selectedItem == 3) {
            String title = null;
            if (this.selectedItem == 1) {
                title = StringTable.get(105);
            } else {
                title = StringTable.get(104);
            }
            // Item 1 is captioned with string 68 and item 3 with string 80, the same strings as
            // their menu entries.
            final String caption = (this.selectedItem == 1) ? StringTable.get(68) : StringTable.get(80);
            final FormPanel panel;
            (panel = new FormPanel(title, caption, 33)).placeAt(LayoutConfig.centerX, LayoutConfig.originY - this.softkeyBar.height);
            panel.setBodyText(StringTable.get(74));
            panel.setBodyText(StringTable.get(73));
            panel.setListener(this);
            this.setTitle(StringTable.get(54));
            AppController.pushScreen(panel);
        } else if (this.selectedItem == 0) {
            // The popped screen is kept and handed to the splash screen before the rest of the
            // stack is cleared.
            final GameScreen previous = AppController.popScreen();
            AppController.clearScreen();
            AppController.setScreen(new SplashScreen(previous, 2));
        } else if (this.selectedItem == 2) {
            final int centerX = LayoutConfig.centerX;
            final int n = LayoutConfig.originY - this.softkeyBar.height;
            final String caption = StringTable.get(61);
            final String firstOption = StringTable.get(71);
            final String secondOption = StringTable.get(70);
            final FormPanel panel;
            (panel = new FormPanel(null, caption, 33)).setBodyText(firstOption);
            panel.setBodyText(secondOption);
            panel.placeAt(centerX, n);
            panel.setListener(this);
            // Option 0 is preselected when muted and option 1 otherwise, matching onDialogChoice,
            // where choice 1 turns sound on.
            panel.setBodyValue(SoundManager.isMuted() ? 0 : 1);
            this.setTitle(StringTable.get(54));
            AppController.pushScreen(panel);
        }
        super.showPendingDialog();
    }

    public final boolean onKeyPressed(final int key) {
        boolean handleKeyPress;
        // Keys are handled here only when the base form did not consume them.
        if (!(handleKeyPress = super.onKeyPressed(key))) {
            if (key == 512) {
                this.selectedItem = this.menu.selectedIndex;
                this.slideOut(450);
                handleKeyPress = true;
            } else if (key == 256) {
                this.selectedItem = 0;
                this.slideOut(450);
                handleKeyPress = true;
            }
        }
        return handleKeyPress;
    }

    public final void onDialogChoice(final int n) {
        this.stopAnimation();
        this.slideIn(450);
        if (this.selectedItem == 1) {
            if (n == 1) {
                // The first pop discards the top screen. The second must be a GameSession, or the
                // cast throws ClassCastException.
                AppController.popScreen();
                ((GameSession)AppController.popScreen()).restart();
            }
        } else if (this.selectedItem == 3) {
            if (n == 1) {
                this.dialog = null;
                AppController.clearStack();
                AppController.showScreenWrapped(new LanguageMenu());
            }
        } else if (this.selectedItem == 2 && n != -1) {
            SoundManager.endInterruption();
            // Choice 1 means sound on; any other choice except -1 mutes.
            AppController.muted = (n != 1);
            SoundManager.setMuted(AppController.muted);
            // After unmuting, sound 2 is started unless the current player is already in its
            // started state.
            if (!AppController.muted && !SoundManager.isReady(2)) {
                SoundManager.playWhenUnmuted(2, false);
            }
        }
    }
}
