/*
 * Boots with upsell, reversed softkeys and a key translation. It then checks the extra MORE GAMES
 * entry, the key mapping and each softkey's swapped role.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// JAD settings read by AppSettings.loadSettings: the upsell entry opens its URL through
// platformRequest; Glu-Softkey-Reverse swaps the softkeys; Glu-Key-Trans maps '1' to right.
public class JadSettingsTest extends GameHarness {
    static final StringBuffer requests = new StringBuffer();

    @Test
    public void upsellEntryReversedSoftkeysAndKeyTranslation() throws Exception {
        // Registered before boot so it collects the messages MicroEmulator shows; the test expects
        // the last one to end with the upsell URL.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.append(text);
            }
        });
        boot("Glu-Upsell-Enabled: true", "Glu-Wap-Type: 2", "Glu-Upsell-URL: http://example.com/more",
                "Glu-Softkey-Reverse: true", "Glu-Key-Trans: 49 -4");
        startToMainMenu(0, false);
        LanguageMenu menu = AppController.mainMenu;
        assertEquals("[QUICK GAME, TOURNAMENT, MORE GAMES, RECORDS, OPTIONS, HELP, EXIT]", menu.menu.items.toString());
        // Key 49 acts as right, moving twice from entry 0 to MORE GAMES at 2.
        press(49, 49);
        assertEquals(2, menu.menu.selectedIndex);
        // With the softkeys reversed, the right one selects and the left one asks to exit.
        press(SOFT_RIGHT);
        Thread.sleep(500);
        assertTrue(requests.toString(), requests.toString().endsWith("http://example.com/more"));
        assertSame(menu, screen());
        press(SOFT_LEFT);
        assertEquals("[NO, YES]", ((FormPanel) screen()).body.items.toString());
    }
}
