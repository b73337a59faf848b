/*
 * A menu screen made of a full-screen centre widget, a softkey bar and a ScrollSelector, which
 * slides in on onShow. Leaving is deferred: a back key or a caller sets pendingScreen or dialog,
 * and slideOut starts the animation. update makes the switch once isFinished reports true. title
 * and body are the two softkey labels that paintOverlay draws along the bar's bottom edge.
 */
package unnamed;

public class Form extends SpriteGroup implements GameScreen {
    public ScrollSelector menu;
    public int selectedItem;
    public GameScreen previous;
    public GameScreen pendingScreen;
    public FormPanel dialog;
    public SpriteWidget centerWidget;
    public SpriteWidget softkeyBar;
    private String title;
    private String body;
    private String savedTitle;
    private String savedBody;
    private boolean closing;

    public Form(String title, GameScreen previous) {
        super(20);
        this.previous = previous;
        selectedItem = -1;
        setSize(LayoutConfig.originX, LayoutConfig.originY);
        centerWidget = new SpriteWidget(-2, 3);
        centerWidget.setSize(LayoutConfig.originX, LayoutConfig.originY);
        addChild(centerWidget);
        softkeyBar = new SpriteWidget(-2, 33);
        softkeyBar.fillColor = 0;
        softkeyBar.setSize(LayoutConfig.originX, BitmapFont.getSpriteY(46));
        addChild(softkeyBar);
        // The constructor's title captions the menu; the title field set next is a softkey label.
        menu = new ScrollSelector(title);
        addChild(menu);
        setTitle(StringTable.get(54));
        setBody(StringTable.get(55));
    }

    public static void speak(String label) {
        // Changes the label on the main menu, whichever screen is showing.
        AppController.mainMenu.setBody(label);
    }

    public void setTitle(String label) {
        title = label;
    }

    public void setBody(String label) {
        body = label;
    }

    public void resetSelection() {
        // Before any slideOut nothing is saved and the current labels stay.
        if (savedTitle != null) {
            title = savedTitle;
            body = savedBody;
        }
    }

    public void slideIn(int time) {
        if (time > 0) {
            closing = false; // at 0 ms after a slide-out of 0 ms, update still shows the pending dialog
        }
        resetSelection();
        moveHome(time);
    }

    public void slideOut(int time) {
        closing = true;
        // Saved so the next slideIn shows these labels again, even if they changed while the
        // screen was away.
        savedTitle = title;
        savedBody = body;
        moveDest(time);
    }

    public void stopAnimation() {
        closing = false;
    }

    public void dismiss() {
        // With both cleared, a slide-out in progress ends without opening anything.
        dialog = null;
        pendingScreen = null;
    }

    public void layout() {
        refreshLayout();
    }

    public void refreshLayout() {
        centerWidget.placeAt(LayoutConfig.centerX, LayoutConfig.centerY);
        // The bar is placed first because the menu is positioned from the bar's minY.
        softkeyBar.placeAt(LayoutConfig.centerX, LayoutConfig.originY);
        menu.placeAt(LayoutConfig.centerX, softkeyBar.minY);
        menu.layout();
    }

    public void showPendingDialog() {
        if (dialog != null) {
            AppController.pushScreen(dialog);
            dialog = null;
        }
    }

    public void onDialogChoice(int choice) {
    }

    public void onShow() {
        load(100);
        onInit();
        layout();
        slideIn(450);
    }

    public void update(int dt) {
        super.update(dt);
        // A waiting screen takes priority; the dialog is pushed only when no screen waits.
        if (closing && isFinished()) {
            if (pendingScreen == null) {
                showPendingDialog();
            }
            if (pendingScreen != null) {
                GameScreen next = pendingScreen;
                // Cleared before setScreen so later updates do not switch again.
                pendingScreen = null;
                AppController.setScreen(next);
            }
        }
    }

    public boolean onKeyPressed(int key) {
        // 256 is the back code that mapValue makes from the cancel key; with no previous screen
        // the key goes to the menu.
        if (key == 256 && previous != null) {
            pendingScreen = previous;
            slideOut(450);
            return true;
        }
        return menu.handleKey(key);
    }

    public boolean onKeyReleased(int key) {
        return false;
    }

    public int mapValue(int value, int realValue) {
        // Both signs match, e.g. with confirm -6 a value of 6 or -6 gives 512.
        if (value == KeyCodes.confirm || value == -KeyCodes.confirm) {
            return 512;
        }
        if (value == KeyCodes.cancel || value == -KeyCodes.cancel) {
            return 256;
        }
        return realValue;
    }

    public void onPointerEvent(int choice) {
        onDialogChoice(choice);
    }

    public void onPause() {
    }

    public void paintOverlay(BitmapFont g) {
        int left = 5 + AppSettings.leftKeyOffset;
        int right = LayoutConfig.originX - 5 - AppSettings.rightKeyOffset;
        g.setClip(0, 0, LayoutConfig.originX, LayoutConfig.originY);
        g.setFontIndex(1);
        // Type 40 without reversal swaps the sides, putting body at the right, 5 pixels plus the
        // platform offset in from its edge.
        if (KeyCodes.keyboardType == 40 && !AppSettings.reverseSoftkeys) {
            g.drawText(body, right, softkeyBar.maxY, 40);
            g.drawText(title, left, softkeyBar.maxY, 36);
        } else {
            g.drawText(body, left, softkeyBar.maxY, 36);
            g.drawText(title, right, softkeyBar.maxY, 40);
        }
    }
}
