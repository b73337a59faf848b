/*
 * A Form with a scrolling text, StringTable entry 130, above its menu; key presses go to the Form
 * first and only unhandled ones reach the text.
 */
package unnamed;

public final class HelpScreen extends Form {
    private ScrollingMenu helpText;

    public HelpScreen(GameScreen previous) {
        super(StringTable.get(62), previous);
        helpText = new ScrollingMenu(StringTable.get(130), 1, 20, 17, CharacterProgress.INVALID_ID, true);
        addChild(helpText);
        setBody(StringTable.get(28));
    }

    public final void layout() {
        super.layout();
        // Width is the screen less 10; height is what the softkey bar, the menu and 10 pixels
        // leave. The text starts one full height above the top, with its home 5 pixels down.
        helpText.setMaxSize(LayoutConfig.originX - 10, LayoutConfig.originY - softkeyBar.height - menu.getContentHeight() - 10);
        helpText.refreshLayout();
        helpText.setHome(LayoutConfig.centerX, 5);
        helpText.setPos(LayoutConfig.centerX, -helpText.height);
    }

    public final boolean onKeyPressed(int key) {
        return super.onKeyPressed(key) || helpText.handleKey(key);
    }

    public final boolean onKeyReleased(int key) {
        return helpText.releaseKey(key);
    }
}
