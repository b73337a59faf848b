/*
 * Walks the exit question both ways. No keeps the MIDlet context and returns to the same main-menu
 * instance; Yes destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import portinglib.Framework;

// Exit (last main-menu entry, or the right softkey) asks; No returns to the menu, Yes ends the MIDlet.
public class ExitTest extends GameHarness {
    @Test
    public void exitAsksThenNoReturnsAndYesEndsTheMidlet() throws Exception {
        boot();
        startToMainMenu(0, false);
        // Five moves right from the first entry land on Exit. NO is the first choice, so FIRE
        // picks it.
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        FormPanel ask = (FormPanel) waitFor(FormPanel.class, 5000);
        assertEquals("[NO, YES]", ask.body.items.toString());
        press(FIRE);
        assertSame(AppController.mainMenu, waitFor(LanguageMenu.class, 5000));
        assertNotNull(MIDletBridge.getMIDletContext(Framework.instance));
        press(SOFT_RIGHT);
        assertTrue(screen() instanceof FormPanel);
        press(RIGHT, FIRE);
        // Gives the destroy time to finish before the context is checked.
        Thread.sleep(1000);
        assertNull(MIDletBridge.getMIDletContext(Framework.instance));
        assertEquals(Boolean.TRUE, field(Framework.instance, "destroyed"));
    }
}
