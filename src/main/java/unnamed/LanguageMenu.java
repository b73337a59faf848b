package unnamed;

public final class LanguageMenu extends Form {
    // Action IDs
    public static byte optionsAction = 0;
    public static byte resumeAction = 1;
    public static byte quitAction = 2;   // only reachable when the upsell entry is shown
    public static byte helpAction = 2;
    public static byte creditsAction = 3;
    public static byte scoresAction = 4;
    public static byte languageAction = 5;
    public static byte soundAction = 6;
    public static byte languageListAction = 7;

    // Fields
    public SpriteWidget menuPanel = null;
    public static String[] languageNames = new String[] {
            "ENGLISH",
            "FRANÇAIS",
            "ITALIANO",
            "DEUTSCH",
            "ESPAÑOL",
            "PORTUGUÊS",
            "PORTUGUÊS BR"
    };
    public static String[] selectLabels = new String[] {
            "SELECT",
            "SÉLECT.",
            "SELEZ.",
            "AUSWAHL",
            "SELEC.",
            "SELEC.",
            "SELEC."
    };

    public LanguageMenu() {
        super(StringTable.get(57), null);
        if (AppSettings.upsellEnabled && AppSettings.upsellUrl != null && AppSettings.wapType.equals("2")) {
            quitAction = 2;
            helpAction = 3;
            creditsAction = 4;
            scoresAction = 5;
            languageAction = 6;
            soundAction = 7;
            languageListAction = 8;
        } else {
            quitAction = (byte)99;
            helpAction = 2;
            creditsAction = 3;
            scoresAction = 4;
            languageAction = 5;
            soundAction = 6;
            languageListAction = 7;
        }

        menuPanel = new SpriteWidget(47, 3);
        menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        addChild(menuPanel);

        menu.addItem(StringTable.get(78));
        menu.addItem(StringTable.get(76));
        if (AppSettings.upsellEnabled && AppSettings.upsellUrl != null && AppSettings.wapType.equals("2")) {
            menu.addItem(StringTable.get(221));
        }
        menu.addItem(StringTable.get(75));
        menu.addItem(StringTable.get(60));
        menu.addItem(StringTable.get(62));
        menu.addItem(StringTable.get(58));
        menu.setSelectedIndex(optionsAction);
    }

    public final void refreshLayout() {
        menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        super.refreshLayout();
    }

    public final boolean onKeyPressed(int key) {
        boolean handled = super.onKeyPressed(key);
        if (!handled) {
            if (key == 512) {
                selectedItem = menu.selectedIndex;
                AppController.setMode((byte)0);
                if (selectedItem == optionsAction) {
                    pendingScreen = new StageSelectScreen(this, (byte)0);
                } else {
                    if (selectedItem == quitAction) {
                        try {
                            Browser.openUrl(AppSettings.upsellUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                    if (selectedItem == helpAction) {
                        pendingScreen = new LevelResultScreen(this);
                    } else if (selectedItem == creditsAction) {
                        pendingScreen = new OptionsScreen(this);
                    } else if (selectedItem == scoresAction) {
                        pendingScreen = new HelpScreen(this);
                    }
                }
                if (menu.isItemEnabled(selectedItem)) {
                    slideOut(450);
                    handled = true;
                } else {
                    handled = false;
                }
            } else if (key == 256) {
                selectedItem = languageAction;
                slideOut(450);
                handled = true;
            }
        }
        return handled;
    }

    public final void onShow() {
        super.onShow();
        if (!AppController.sfxEnabled && !SoundManager.isReady(0)) {
            SoundManager.playWhenUnmuted(0, AppSettings.soundLoop);
        }
        setTitle(StringTable.get(58));
        setBody(StringTable.get(55));
    }

    public final void showPendingDialog() {
        if (selectedItem == languageAction) {
            Object cancelLabel = null;
            String okLabel = StringTable.get(51);
            String top = StringTable.get(58);
            int cx = LayoutConfig.centerX;
            int bottom = LayoutConfig.originY - softkeyBar.height;
            FormPanel panel = new FormPanel(okLabel, top, 33);
            panel.placeAt(cx, bottom);
            panel.setBodyText(StringTable.get(74));
            panel.setBodyText(StringTable.get(73));
            panel.setListener((GameScreen)this);
            setTitle(StringTable.get(54));
            AppController.pushScreen(panel);
        } else if (selectedItem == resumeAction) {
            AppController.setMode((byte)3);
            slideOut(0);
            pendingScreen = new StageSelectScreen(this, (byte)0);
        }
        super.showPendingDialog();
    }

    public static final void applyLanguage(String lang) {
        StringTable.reload();
        ResourceStore.setLanguage(lang);
        StringTable.get(29);
    }

    public final void showQuitDialog() {
        selectedItem = soundAction;
        String title = StringTable.get(115);
        FormPanel panel = new FormPanel(null, title, 33);
        panel.setBodyText(StringTable.get(71));
        panel.setBodyText(StringTable.get(70));
        panel.flags = 2;
        setTitle(StringTable.get(28));
        panel.setListener((GameScreen)this);
        AppController.refreshDisplay();
        AppController.pushScreen(panel);
    }

    public final void showLanguageDialog() {
        selectedItem = languageListAction;
        int cx = LayoutConfig.centerX;
        int bottom = LayoutConfig.originY - BitmapFont.getSpriteY(46) + AppSettings.menuOptionOffsetY;
        FormPanel panel = new FormPanel(null, "", 33);
        panel.placeAt(cx, bottom);
        panel.setBodyText(languageNames[0]);
        panel.setBodyText(languageNames[1]);
        panel.setBodyText(languageNames[2]);
        panel.setBodyText(languageNames[3]);
        panel.setBodyText(languageNames[4]);
        panel.setBodyText(languageNames[5]);
        panel.setBodyText(languageNames[6]);
        panel.flags = 2;
        setTitle(StringTable.get(28));
        panel.setListener((GameScreen)this);
        AppController.refreshDisplay();
        AppController.pushScreen(panel);
    }

    public final void onDialogChoice(int choice) {
        AppController.refreshDisplay();
        resetSelection();

        if (selectedItem == soundAction) {
            AppController.refreshDisplay();
            AppController.sfxEnabled = choice != 1;
            SoundManager.setMuted(AppController.sfxEnabled);
            AppController.refreshDisplay();
            AppController.state = 2;
            SoundManager.playWhenUnmuted(2, false);
        } else if (selectedItem == languageListAction) {
            switch (choice) {
                case 0:
                    System.out.println("lang english");
                    AppController.state = 1;
                    applyLanguage("en");
                    break;
                case 1:
                    System.out.println("lang french");
                    AppController.state = 1;
                    applyLanguage("fr");
                    break;
                case 2:
                    System.out.println("lang it");
                    AppController.state = 1;
                    applyLanguage("it");
                    break;
                case 3:
                    System.out.println("lang de");
                    AppController.state = 1;
                    applyLanguage("de");
                    break;
                case 4:
                    System.out.println("lang es");
                    AppController.state = 1;
                    applyLanguage("es");
                    break;
                case 5:
                    System.out.println("lang pt");
                    AppController.state = 1;
                    applyLanguage("pt");
                    break;
                case 6:
                    System.out.println("lang ptbr");
                    AppController.state = 1;
                    applyLanguage("ptbr");
                    break;
                default:
                    break;
            }
        } else if (selectedItem == languageAction) {
            if (choice == 1) {
                AppController.exitGame();
            } else {
                slideIn(450);
                dismiss();
            }
        }
        selectedItem = -1;
    }
}
