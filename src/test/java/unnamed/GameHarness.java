package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import portinglib.Framework;

// Boots the game in-process in MicroEmulator (one boot per JVM: surefire forks a JVM per test class)
// and drives it through AppController's own key handling.
public abstract class GameHarness {
    /**
     * Key codes passed straight to keyPressed. Digit keys are sent as their character codes ('3'
     * is 51).
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * The character codes of '*' and '#'.
     */
    public static final int STAR = 42, POUND = 35;

    protected static AppController game;

    // jadLines: "Name: value" application properties, as a JAD file gives them.
    protected static void boot(String... jadLines) throws Exception {
        // With the system class loader the tests see the game's own classes and static fields.
        // With "--rms memory" the record stores live only in this JVM.
        String[] args = {"--usesystemclassloader", "--rms", "memory", "portinglib.Framework"};
        if (jadLines.length > 0) {
            File jad = File.createTempFile("game", ".jad");
            jad.deleteOnExit();
            FileWriter w = new FileWriter(jad);
            for (String line : jadLines) {
                w.write(line + "\n");
            }
            w.close();
            // The JAD's properties are added after the same four arguments.
            args = new String[] {args[0], args[1], args[2], args[3], "--propertiesjad", jad.getPath()};
        }
        Headless.main(args);
        // Waits up to 10 s for the game's Canvas to be shown; game stays null if it never is.
        long end = System.currentTimeMillis() + 10000;
        while (game == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Object current = Display.getDisplay(Framework.instance).getCurrent();
            if (current instanceof AppController) {
                game = (AppController) current;
            }
        }
    }

    // A private field of the game (obj is the Class for a static one), and setting one.
    protected static Object field(Object obj, String name) throws Exception {
        // A Class argument reads a static field, so there is no receiver.
        return find(obj, name).get(obj instanceof Class ? null : obj);
    }

    protected static void set(Object obj, String name, Object value) throws Exception {
        find(obj, name).set(obj instanceof Class ? null : obj, value);
    }

    /**
     * Also searches superclasses, so fields declared in a base class are found; it throws if no
     * class declares the name.
     */
    private static Field find(Object obj, String name) throws Exception {
        Class c = obj instanceof Class ? (Class) obj : obj.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    protected static Object screen() throws Exception {
        return field(AppController.class, "currentScreen");
    }

    // Waits until the current screen stays the same and has stopped sliding (keys are ignored while it moves).
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Object s = screen();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(150);
            Object now = screen();
            // The screen counts as settled when two reads 150 ms apart give the same screen and,
            // in state 6, it has stopped moving. After 10 s this returns without failing.
            if (now == s && (AppController.state != 6 || s == null || !((GameScreen) s).isMoving())) {
                break;
            }
            s = now;
        }
    }

    protected static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Settling before each key keeps keys from being dropped while a screen slides.
            settle();
            game.keyPressed(key);
            game.keyReleased(key);
        }
        settle();
    }

    protected static Object waitFor(Class type, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        Object s = screen();
        // Returns the last screen seen even on timeout, so callers check its type.
        while (!type.isInstance(s) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            s = screen();
        }
        return s;
    }

    // Main menu -> quick game -> first bowler -> first alley -> the match (the GameSession).
    protected static GameSession startQuickGame() throws Exception {
        press(FIRE);
        waitFor(StageSelectScreen.class, 5000);
        press(FIRE);
        waitFor(SettingsScreen.class, 5000);
        press(FIRE);
        return (GameSession) waitFor(GameSession.class, 10000);
    }

    // In a match: fire until the lane (LaneGameBase.state) reaches the state; fire without settle's pause,
    // so it cannot land in the next state after one that ends by itself (the replay, 7).
    protected static void fireUntil(int state) throws Exception {
        // At most 600 presses 100 ms apart (about a minute), then asserts.
        for (int i = 0; i < 600 && LaneGameBase.state != state; i++) {
            game.keyPressed(FIRE);
            game.keyReleased(FIRE);
            Thread.sleep(100);
        }
        org.junit.Assert.assertEquals(state, LaneGameBase.state);
    }

    // Language list -> language (right presses from English) -> loading -> sound question -> splash -> main menu.
    protected static void startToMainMenu(int language, boolean sound) throws Exception {
        press(FIRE);
        waitFor(FormPanel.class, 5000);
        for (int i = 0; i < language; i++) {
            press(RIGHT);
        }
        press(FIRE);
        press(FIRE);
        waitFor(FormPanel.class, 5000);
        // RIGHT picks the second answer (on).
        if (sound) {
            press(RIGHT);
        }
        press(FIRE);
        press(FIRE);
        waitFor(LanguageMenu.class, 5000);
        settle();
    }

    // Waits until the match reaches the given LaneGameBase state.
    protected static void waitState(int s) throws Exception {
        // Polls every 20 ms for up to 15 s.
        for (long end = System.currentTimeMillis() + 15000; LaneGameBase.state != s && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(s, LaneGameBase.state);
    }
}
