package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// The language chosen at the start (Français) is the language of every text after it.
public class LanguageTest extends GameHarness {
    @Test
    public void frenchChosenAtStartGivesFrenchTextsAfterIt() throws Exception {
        boot();
        press(FIRE);
        waitFor(FormPanel.class, 5000);
        // One RIGHT from English picks Français.
        press(RIGHT, FIRE);
        // The loading text is already French right after the choice.
        assertEquals("CHARGEMENT...", StringTable.get(29));
        press(FIRE);
        FormPanel sound = (FormPanel) waitFor(FormPanel.class, 5000);
        assertEquals("[DÉSACTIVÉ, ACTIVÉ]", sound.body.items.toString());
        press(FIRE, FIRE);
        LanguageMenu menu = (LanguageMenu) waitFor(LanguageMenu.class, 5000);
        settle();
        // The menu has no MORE GAMES entry, since no upsell is set.
        assertEquals("[PARTIE RAPIDE, TOURNOI, RECORDS, OPTIONS, AIDE, QUITTER]", menu.menu.items.toString());
        assertEquals("SÉLECT.", field(menu, "body"));
        assertEquals("QUITTER", field(menu, "title"));
        press(SOFT_RIGHT);
        assertEquals("[NON, OUI]", ((FormPanel) screen()).body.items.toString());

        // The phone paints (reads texts) from its own thread: a read between applyLanguage's
        // reload() and setLanguage() must not keep the old language.
        StringTable.reload();
        // This read falls between reload and the language change and builds a French table; the
        // next get sees the new language and reads the file again.
        StringTable.get(29);
        ResourceStore.setLanguage("en");
        assertEquals("LOADING...", StringTable.get(29));
    }
}
