/*
 * Main menu that also hosts the startup language and sound dialogs. Confirming an item stores the
 * next screen in `pendingScreen` and slides the form out. `showPendingDialog` then handles the
 * items needing extra steps: exit confirmation and tournament mode. Dialog answers come back
 * through `onDialogChoice`, which mutes or unmutes sound, loads a language, or exits. For the
 * intro dialogs it writes `AppController.state` so the controller advances to the next phase.
 */
package unnamed;

public final class LanguageMenu extends Form {
    // Action IDs
    public static byte quickGameAction = 0;
    public static byte tournamentAction = 1;
    public static byte moreGamesAction = 2;   // only reachable when the upsell entry is shown
    public static byte recordsAction = 2;
    public static byte optionsAction = 3;
    public static byte helpAction = 4;
    public static byte exitAction = 5;
    public static byte soundAction = 6;
    public static byte languageListAction = 7;

    // Fields
    public SpriteWidget menuPanel = null;
    /**
     * Order matters: a language dialog choice index selects both the language code in
     * `onDialogChoice` and the label in `selectLabels`.
     */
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
        // The ids are static, so each new menu rewrites them; with the extra "more games" item,
        // every entry after tournament moves down one place.
        if (AppSettings.upsellEnabled && AppSettings.upsellUrl != null && AppSettings.wapType.equals("2")) {
            moreGamesAction = 2;
            recordsAction = 3;
            optionsAction = 4;
            helpAction = 5;
            exitAction = 6;
            soundAction = 7;
            languageListAction = 8;
        } else {
            // 99 never equals a menu index, so the "more games" branch cannot fire when the item
            // is absent.
            moreGamesAction = (byte)99;
            recordsAction = 2;
            optionsAction = 3;
            helpAction = 4;
            exitAction = 5;
            soundAction = 6;
            languageListAction = 7;
        }

        menuPanel = new SpriteWidget(47, 3);
        menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        addChild(menuPanel);

        // Add order must follow the ids: quick game, tournament, optional more games, records,
        // options, help, exit.
        menu.addItem(StringTable.get(78));
        menu.addItem(StringTable.get(76));
        if (AppSettings.upsellEnabled && AppSettings.upsellUrl != null && AppSettings.wapType.equals("2")) {
            menu.addItem(StringTable.get(221));
        }
        menu.addItem(StringTable.get(75));
        menu.addItem(StringTable.get(60));
        menu.addItem(StringTable.get(62));
        menu.addItem(StringTable.get(58));
        menu.setSelectedIndex(quickGameAction);
    }

    public final void refreshLayout() {
        menuPanel.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        super.refreshLayout();
    }

    /**
     * Confirm (512) picks a target from the selected index and slides out, but only if the item is
     * enabled. Back (256) acts as the exit item, whose confirmation is shown in
     * `showPendingDialog`.
     */
    public final boolean onKeyPressed(int key) {
        boolean handled = super.onKeyPressed(key);
        if (!handled) {
            if (key == 512) {
                selectedItem = menu.selectedIndex;
                // Every confirm resets the game mode to 0; only tournament later sets 3.
                AppController.setMode((byte)0);
                if (selectedItem == quickGameAction) {
                    pendingScreen = new StageSelectScreen(this, (byte)0);
                } else {
                    // Opening the link returns without sliding, so the menu stays on screen.
                    if (selectedItem == moreGamesAction) {
                        try {
                            Browser.openUrl(AppSettings.upsellUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                    if (selectedItem == recordsAction) {
                        pendingScreen = new LevelResultScreen(this);
                    } else if (selectedItem == optionsAction) {
                        pendingScreen = new OptionsScreen(this);
                    } else if (selectedItem == helpAction) {
                        pendingScreen = new HelpScreen(this);
                    }
                }
                // Disabled items report the key unhandled even though `pendingScreen` may have
                // been set above.
                if (menu.isItemEnabled(selectedItem)) {
                    slideOut(450);
                    handled = true;
                } else {
                    handled = false;
                }
            } else if (key == 256) {
                selectedItem = exitAction;
                slideOut(450);
                handled = true;
            }
        }
        return handled;
    }

    public final void onShow() {
        super.onShow();
        // Starts loop 0 when sound is on and sound 0 is not ready.
        if (!AppController.muted && !SoundManager.isReady(0)) {
            SoundManager.playWhenUnmuted(0, AppSettings.soundLoop);
        }
        setTitle(StringTable.get(58));
        setBody(StringTable.get(55));
    }

    /**
     * Exit pushes a two-option confirmation panel above the soft-key bar. Tournament sets mode 3
     * before queuing stage selection.
     */
    public final void showPendingDialog() {
        if (selectedItem == exitAction) {
            String okLabel = StringTable.get(51);
            String top = StringTable.get(58);
            int cx = LayoutConfig.centerX;
            int bottom = LayoutConfig.originY - softkeyBar.height;
            FormPanel panel = new FormPanel(okLabel, top, 33);
            panel.placeAt(cx, bottom);
            panel.setBodyText(StringTable.get(74));
            panel.setBodyText(StringTable.get(73));
            panel.setListener(this);
            setTitle(StringTable.get(54));
            AppController.pushScreen(panel);
        } else if (selectedItem == tournamentAction) {
            AppController.setMode((byte)3);
            slideOut(0);
            pendingScreen = new StageSelectScreen(this, (byte)0);
        }
        super.showPendingDialog();
    }

    /**
     * Reloads the string table for the new language; the lookup of entry 29 is the text
     * `AppController` paints during intro phase 1.
     */
    public static final void applyLanguage(String lang) {
        StringTable.reload();
        ResourceStore.setLanguage(lang);
        StringTable.get(29);
    }

    /**
     * Option 1 of this panel turns sound on and any other answer mutes; see `onDialogChoice`.
     */
    public final void showSoundDialog() {
        selectedItem = soundAction;
        String title = StringTable.get(115);
        FormPanel panel = new FormPanel(null, title, 33);
        panel.setBodyText(StringTable.get(71));
        panel.setBodyText(StringTable.get(70));
        panel.flags = 2;
        setTitle(StringTable.get(28));
        panel.setListener(this);
        AppController.refreshDisplay();
        AppController.pushScreen(panel);
    }

    public final void showLanguageDialog() {
        selectedItem = languageListAction;
        int cx = LayoutConfig.centerX;
        // Places the panel above sprite 46's vertical extent from the bottom edge, shifted by the
        // configured menu offset.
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
        panel.setListener(this);
        AppController.refreshDisplay();
        AppController.pushScreen(panel);
    }

    /**
     * `selectedItem` tells which dialog answered; it is cleared at the end so a later answer
     * cannot replay this one.
     */
    public final void onDialogChoice(int choice) {
        AppController.refreshDisplay();
        resetSelection();

        if (selectedItem == soundAction) {
            AppController.refreshDisplay();
            // Choice 1 means sound on; for example choice 0 leaves `muted` true.
            AppController.muted = choice != 1;
            SoundManager.setMuted(AppController.muted);
            AppController.refreshDisplay();
            // State 2 makes the controller's next step run the final intro phase.
            AppController.state = 2;
            SoundManager.playWhenUnmuted(2, false);
        } else if (selectedItem == languageListAction) {
            // Choices 0 to 6 follow `languageNames`; any other value changes nothing, and `state`
            // stays as it was.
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
        } else if (selectedItem == exitAction) {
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
