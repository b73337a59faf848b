/*
 * Runs the game on its own thread. start launches run, and each pass of run gives updateFrame the
 * milliseconds since the loop began, repaints and waits for the paint. It then sleeps what is left
 * of AppSettings.refreshDelay, but never less than minDelay. hideNotify and showNotify halt and
 * resume the updates through the hidden flag, and the static helpers reach the last canvas built
 * through current.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import portinglib.Framework;

// The canvas that runs the game loop; AppController fills in the hooks.
public abstract class Browser extends Canvas implements Runnable {
    public static int platReqMode;
    private static Browser current;
    private static long idleThreshold;
    private final BitmapFont font = new BitmapFont();
    /**
     * Volatile because stop and hideNotify are called from threads other than the loop's.
     */
    private volatile boolean running;
    private volatile boolean hidden;

    protected Browser() {
        // refreshDisplay repaints whichever canvas was built last.
        current = this;
        setFullScreenMode(true);
        // The size is read after the switch to full screen.
        KeyCodes.screenWidth = getWidth();
        KeyCodes.screenHeight = getHeight();
    }

    public abstract int updateFrame(int tick);

    public abstract void paint(BitmapFont g);

    public abstract void update();

    public abstract void step();

    public abstract void pause();

    public abstract void releaseResources();

    public abstract boolean isInIntro();

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        // The loop ends after its current sleep, not at once.
        running = false;
    }

    public final void run() {
        long start = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            if (!hidden) {
                updateFrame((int) (now - start));
                repaint();
                serviceRepaints();
            }
            // e.g. refreshDelay 50 and 12 ms of work leave 38 ms; 70 ms gives -20, which is raised
            // to minDelay.
            long wait = AppSettings.refreshDelay - (System.currentTimeMillis() - now);
            if (wait < AppSettings.minDelay) {
                wait = AppSettings.minDelay;
            }
            long due = System.currentTimeMillis() + wait;
            // An interrupt only cuts the sleep short; the loop carries on.
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
            // Slept far past its time: the phone was away without hideNotify.
            if (idleThreshold > 0 && !hidden && System.currentTimeMillis() - due > idleThreshold) {
                wake();
            }
        }
    }

    protected final void paint(Graphics g) {
        font.bind(g);
        paint(font);
    }

    // Hidden (or MIDlet paused): stop the sound; the loop waits.
    public final void hideNotify() {
        hidden = true;
        releaseResources();
    }

    // Shown again after hideNotify: the intro skips ahead, a running game opens its pause menu.
    public final void showNotify() {
        if (hidden) {
            hidden = false;
            wake();
        }
    }

    private void wake() {
        // Used both on return from hideNotify and after an overlong sleep.
        if (isInIntro()) {
            step();
        } else {
            update();
        }
    }

    public static final int getScreenWidth() {
        return KeyCodes.screenWidth;
    }

    public static final int getScreenHeight() {
        return KeyCodes.screenHeight;
    }

    public static final void openUrl(String url) throws ConnectionNotFoundException {
        Framework.instance.platformRequest(url);
    }

    public static final void refreshDisplay() {
        current.repaint();
        current.serviceRepaints();
    }

    public static final void checkpoint() {
        Thread.yield();
    }

    public static final void setIdleThreshold(long ms) {
        idleThreshold = ms;
    }

    public static final void exitGame() {
        // destroyApp(true) runs before notifyDestroyed.
        Framework.instance.destroyApp(true);
        Framework.instance.notifyDestroyed();
    }

    // Trace points around sections (no lock).
    public static final void enterSection() {
    }

    public static final void leaveSection() {
    }
}
