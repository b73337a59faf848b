/*
 * Runs the app's lifecycle: the first startApp loads settings, copies the left and right softkey
 * codes into the confirm/menu and cancel/select keys, initialises resources, then shows and starts
 * the canvas. Later startApp calls only resume it, pauseApp hides it, and destroyApp stops, pauses
 * and releases it.
 */
package portinglib;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.AppSettings;
import unnamed.KeyCodes;
import unnamed.ResourceStore;

// The MIDlet: reads the JAD, loads /resources.dat and runs the AppController canvas.
public class Framework extends MIDlet {
    public static Framework instance;
    private AppController canvas;

    public Framework() {
        instance = this;
    }

    protected void startApp() {
        // A canvas already exists only on a restore after pauseApp, so setup is skipped.
        if (canvas != null) {
            canvas.showNotify();
            return;
        }
        AppSettings.loadSettings(false);
        // Runs after loadSettings so the confirm and menu keys get the settings' left-key code
        // instead of the default.
        KeyCodes.confirm = KeyCodes.menuKey = KeyCodes.leftKeyCode;
        KeyCodes.cancel = KeyCodes.selectKey = KeyCodes.rightKeyCode;
        ResourceStore.init(this);
        canvas = new AppController();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    // MicroEmulator's window calls pauseApp when minimized and startApp when restored.
    protected void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        canvas.stop();
        canvas.pause();
        canvas.releaseResources();
    }
}
