/*
 * Opens Help from the main menu and checks that its text is StringTable entry 130 and scrolls from
 * the top. It then checks that back leaves Help selected in the menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Help: the help text, scrolled with down and up; back returns to the main menu.
public class HelpTest extends GameHarness {
    @Test
    public void helpTextScrollsAndBackReturnsToMainMenu() throws Exception {
        boot();
        startToMainMenu(0, false);
        press(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        Object help = waitFor(HelpScreen.class, 5000);
        assertTrue(help instanceof HelpScreen);
        settle();
        ScrollingMenu text = (ScrollingMenu) field(help, "helpText");
        assertEquals(StringTable.get(130), text.text);
        assertEquals(0, text.scrollY);
        assertTrue(text.canScrollDown());

        press(DOWN);
        // Scrolling down makes scrollY negative; 0 is the top.
        assertTrue(text.scrollY < 0);
        assertTrue(text.canScrollUp());
        // Capped at 20 presses, so a text that never returns to the top fails the check below
        // instead of looping.
        for (int i = 0; i < 20 && text.canScrollUp(); i++) {
            press(UP);
        }
        assertEquals(0, text.scrollY);

        press(SOFT_RIGHT);
        Object menu = waitFor(LanguageMenu.class, 5000);
        assertTrue(menu instanceof LanguageMenu);
        assertEquals(4, ((LanguageMenu) menu).menu.selectedIndex);
    }
}
