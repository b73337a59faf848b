/*
 * Runs the startup sequence and then the screen stack for the rest of the app, all through static
 * state. During the intro, `state` is 0, 1 or 2. `advanceState` moves to the next phase when the
 * confirm code 512 arrives or after 3500 ms idle, and each phase shows a dialog on the shared
 * `LanguageMenu`. Once `state` is 6, keys, frame updates and painting go to `currentScreen`.
 * `pushScreen` and `popScreen` keep the screens beneath it on `screenStack`, while `setScreen` and
 * `startGame` release the whole stack.
 */
package unnamed;

import java.util.Stack;

// --- Main app controller / state machine ---
public final class AppController extends Browser {
    // Fields
    private static int lastTickTime; // ms
    private static int frameDelta;   // ms
    /**
     * `currentScreen` receives keys, updates and paints, while `screenStack` holds the screens
     * beneath it, the top of which is painted under overlays.
     */
    private static GameScreen currentScreen;
    private static Stack screenStack;
    private static int lineWidth;
    private static boolean paused;
    /**
     * `mode`, `profile` and `level` are only stored here until `startGame` hands them to a new
     * `GameSession`.
     */
    private static byte mode;
    private static CharacterProgress profile;
    private static int level;
    /**
     * Values 0, 1 and 2 are intro phases and 6 means menus are running;
     * `LanguageMenu.onDialogChoice` writes 1 or 2 to queue the next phase.
     */
    public static byte state;
    /**
     * Milliseconds spent in the current intro phase; reset by each `advanceState`.
     */
    private int idleTime; // ms
    private ScrollingMenu progressTracker;
    public static LanguageMenu mainMenu;

    // Static flags
    public static boolean choosingLanguage;
    public static boolean musicEnabled;
    public static boolean loading;
    public static boolean muted;

    // Static init
    static {
        lastTickTime = 0;
        currentScreen = null;
        screenStack = new Stack();
        lineWidth = 1;
        paused = false;
        profile = null;
        level = 0;
        state = 0;
        SoundManager.prepare(0);
        BitmapFont.requestImage(247);
        CharacterProgress.loadUnlocks();
        mainMenu = null;
        choosingLanguage = true;
        musicEnabled = true;
        loading = false;
        // Stays muted until the answer to the sound dialog sets it.
        muted = true;
    }

    public AppController() {
        idleTime = 0;
        progressTracker = null;
    }

    // Advance state
    private void advanceState() {
        idleTime = 0;
        switch (state) {
            // Runs for any state other than 0 to 2, reusing the existing `mainMenu` and clearing
            // the field afterwards.
            default:
                refreshDisplay();
                SoundManager.setMuted(true);
                refreshDisplay();
                setScreen(mainMenu);
                state = 6;
                refreshDisplay();
                mainMenu.update(0);
                refreshDisplay();
                mainMenu.showSoundDialog();
                refreshDisplay();
                mainMenu = null;
                return;
            // Builds the menu and asks for a language; choosing one sets `state` to 1.
            case 0:
                setIdleThreshold((long) AppSettings.idleThreshold);
                mainMenu = new LanguageMenu();
                SoundManager.setMuted(true);
                refreshDisplay();
                setScreen(mainMenu);
                state = 6;
                refreshDisplay();
                mainMenu.update(0);
                refreshDisplay();
                choosingLanguage = true;
                mainMenu.showLanguageDialog();
                refreshDisplay();
                return;
            // Reached after a language choice; asks about sound, and the answer sets `state` to 2.
            case 1:
                choosingLanguage = false;
                setScreen(mainMenu);
                state = 6;
                refreshDisplay();
                mainMenu.update(0);
                refreshDisplay();
                choosingLanguage = false;
                mainMenu.showSoundDialog();
                refreshDisplay();
                return;
            // Last phase: frees the intro sprite 247, rebuilds the menu so its labels use the
            // chosen language, and starts music loop 0.
            case 2:
                musicEnabled = false;
                BitmapFont.releaseImage(247);
                mainMenu = new LanguageMenu();
                refreshDisplay();
                setScreen(mainMenu);
                state = 6;
                refreshDisplay();
                mainMenu.update(0);
                refreshDisplay();
                SoundManager.playWhenUnmuted(0, AppSettings.soundLoop);
                return;
        }
    }

    public final void step() {
        advanceState();
    }

    public final void pause() {
        if (currentScreen != null) {
            currentScreen.release();
        }
    }

    /**
     * Reapplies the mute flag, then either sends the menu key to a running screen that is not a
     * form, panel or splash, or restarts music loop 0 and calls `onHide` on the current screen.
     * Any failure is ignored.
     */
    public final void update() {
        try {
            SoundManager.setMuted(muted);
        } catch (Throwable e) {
            // ignore
        }
        try {
            // Only in state 6 with a non-form screen is the menu key simulated; all other cases
            // take the branch below.
            if (!(currentScreen instanceof Form) && !(currentScreen instanceof FormPanel) && state == 6 && !(currentScreen instanceof SplashScreen)) {
                keyPressed(KeyCodes.menuKey);
            } else if (currentScreen != null) {
                if (!(currentScreen instanceof MenuScreen)) {
                    if (AppSettings.soundLoop) {
                        if (!(currentScreen instanceof FormPanel) || !(((FormPanel)currentScreen).listener instanceof MenuScreen)) {
                            if (state != 2) {
                                if (!loading && !GameSession.active) {
                                    try {
                                        SoundManager.stopAll();
                                        SoundManager.endInterruption();
                                        // Music restarts only outside a game session and loading,
                                        // after a pause of 800 ms following the stop.
                                        Thread.sleep(800L);
                                    } catch (Throwable e) {
                                        // ignore
                                    }
                                    SoundManager.playWhenUnmuted(0, AppSettings.soundLoop);
                                }
                            }
                        }
                    }
                }
                currentScreen.onHide();
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public final void keyPressed(int key) {
        // The translation table is read as pairs `[from, to, from, to, ...]`, and the first pair
        // whose `from` matches replaces the key.
        if (AppSettings.keyTranslation != null) {
            // Map key via translation table
            int i = 0;
            while (i < AppSettings.keyTranslation.length) {
                if (AppSettings.keyTranslation[i] == key) {
                    key = AppSettings.keyTranslation[i + 1];
                    break;
                }
                i += 2;
            }
        }
        try {
            int code = ScreenUtils.keyToCode(key);
            if (!paused) {
                // During the intro only the confirm code reaches the controller; in any other
                // state the key is mapped and given to a screen that is not moving.
                switch (AppController.state) {
                    default:
                        if (currentScreen != null && !currentScreen.isMoving()) {
                            int val = currentScreen.mapValue(key, code);
                            currentScreen.onKeyPressed(val);
                        }
                        break;
                    case 0:
                    case 1:
                    case 2:
                        if (code == 512) {
                            advanceState();
                        }
                        break;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public final void keyReleased(int key) {
        if (AppSettings.keyTranslation != null) {
            // Map key via translation table (release)
            int i = 0;
            while (i < AppSettings.keyTranslation.length) {
                if (AppSettings.keyTranslation[i] == key) {
                    key = AppSettings.keyTranslation[i + 1];
                    break;
                }
                i += 2;
            }
        }
        if (!paused && currentScreen != null && !currentScreen.isMoving()) {
            int code = ScreenUtils.keyToCode(key);
            int val = currentScreen.mapValue(key, code);
            currentScreen.onKeyReleased(val);
        }
    }

    public final int updateFrame(int tick) {
        try {
            // For example, ticks 1000 then 1020 give 20, which is raised to 50 and slept, so
            // frames are spaced at least 50 ms apart.
            frameDelta = tick - lastTickTime;
            if (frameDelta < 50) {
                frameDelta = 50;
                Thread.sleep(frameDelta);
            }
            switch (state) {
                default:
                    if (currentScreen != null) {
                        currentScreen.update(frameDelta);
                    }
                    break;
                case 0:
                case 1:
                case 2:
                    // Caps each step at 200 ms, so a long stall adds at most 200 toward the 3500
                    // ms limit.
                    if (frameDelta > 200) {
                        frameDelta = 200;
                    }
                    idleTime += frameDelta;
                    if (idleTime >= 3500) {
                        advanceState();
                    }
                    if (progressTracker != null) {
                        progressTracker.update(frameDelta);
                    }
                    break;
            }
            // Recorded after any sleep, so the next delta still counts from this tick.
            lastTickTime = tick;
        } catch (Throwable e) {
            // swallow
        }
        return 0;
    }

    public final void paint(BitmapFont g) {
        try {
            g.setFontIndex(lineWidth);
            // Every screen but state 6 starts on white; state 6 screens paint the whole area
            // themselves.
            if (state != 6) {
                ScreenUtils.clearScreen(g, 16777215);
            }
            switch (state) {
                default:
                    if (currentScreen != null) {
                        // Overlays such as dialog panels have the screen beneath them painted
                        // first, so they appear on top of it.
                        if (!(currentScreen instanceof Form) && !(currentScreen instanceof SplashScreen)) {
                            if (!screenStack.empty()) {
                                ((GameScreen)screenStack.peek()).onPaint(g);
                            }
                        }
                        currentScreen.onPaint(g);
                    }
                    break;
                case 0:
                    break;
                case 1:
                    // Phase 1 shows string 29 of the newly loaded language centred on black.
                    ScreenUtils.clearScreen(g, 0);
                    g.setFontIndex(1);
                    g.drawText(StringTable.get(29), LayoutConfig.centerX, LayoutConfig.centerY, 33);
                    break;
                case 2:
                    g.drawSprite(247, LayoutConfig.centerX, LayoutConfig.centerY, 3);
                    break;
            }
        } catch (Throwable e) {
            // swallow
        }
    }

    /**
     * The current screen is pushed even when null, and the new screen gets `onShow` without the
     * old one being released.
     */
    public static final void pushScreen(GameScreen screen) {
        screenStack.push(currentScreen);
        currentScreen = screen;
        currentScreen.onShow();
    }

    public static final void clearScreen() {
        currentScreen = null;
    }

    /**
     * Releases the current screen and restores the one beneath it; with an empty stack nothing
     * changes and the current screen is returned.
     */
    public static final GameScreen popScreen() {
        try {
            if (!screenStack.empty()) {
                if (currentScreen != null) {
                    currentScreen.release();
                }
                currentScreen = (GameScreen)screenStack.pop();
                System.gc();
            }
        } catch (Throwable e) {
            // swallow
        }
        return currentScreen;
    }

    public static final void showScreenWrapped(GameScreen screen) {
        setScreen(new SplashScreen(screen));
    }

    /**
     * Releases both the current screen and every stacked screen before showing the new one.
     */
    public static final void setScreen(GameScreen screen) {
        if (null != currentScreen) {
            currentScreen.release();
        }
        currentScreen = null;
        currentScreen = screen;
        clearStack();
        currentScreen.onShow();
    }

    /**
     * Unlike `setScreen`, keeps the stack and calls `onHide` on the new screen instead of
     * `onShow`.
     */
    public static final void replaceScreen(GameScreen screen) {
        if (null != currentScreen) {
            currentScreen.release();
        }
        currentScreen = null;
        currentScreen = screen;
        System.gc();
        currentScreen.onHide();
    }

    public static final void clearStack() {
        while (!screenStack.empty()) {
            GameScreen top = (GameScreen)screenStack.pop();
            top.release();
        }
        System.gc();
    }

    public static final void setMode(byte m) { mode = m; }

    public static final int getMode() { return mode; }

    public static final CharacterProgress getProfile() { return profile; }

    public static final void setProfile(CharacterProgress p) { profile = p; }

    public static final void setLevel(int lvl) { level = lvl; }

    public static final int getLevel() { return level; }

    /**
     * `setProfile`, `setLevel` and `setMode` must be called first, since their stored values build
     * the session.
     */
    public static final void startGame() {
        clearStack();
        showScreenWrapped(new GameSession(profile, level, mode));
    }

    public final void releaseResources() {
        try {
            SoundManager.setMuted(true);
            SoundManager.stopAll();
        } catch (Throwable e) {
            // swallow
        }
    }

    /**
     * True for intro states 0, 1 and 2 as well as any other state except 6.
     */
    public final boolean isInIntro() {
        if (state != 6) return true;
        return false;
    }
}
