/*
 * A modal dialog screen with a scrolling selector body and an optional header. mapValue turns
 * confirm or cancel into 512 or 256. onKeyPressed turns those into a saved result and starts the
 * exit animation with moveDest. Each update checks whether header and body have finished hiding;
 * once they have, it passes the saved result to the listener through onPointerEvent and pops the
 * screen. onShow loads the screen, runs onInit for layout and moves the parts home.
 */
package unnamed;

public final class FormPanel extends SpriteGroup implements GameScreen {
    public ScrollingMenu header;
    public ScrollSelector body;
    public GameScreen listener;
    /**
     * When true, onInit forwards listener.onInit; otherwise it forwards listener.onPause. The
     * one-argument setListener sets it true.
     */
    private boolean childLocked;
    // bit 1: confirm key accepted, bit 0: cancel key accepted
    public byte flags;
    /**
     * Holds -1 for cancel, or the body's selected index at confirm, and is handed to the listener
     * on close.
     */
    private int savedFocus;

    public FormPanel(String headerText, String bodyText, int align) {
        super(align);
        this.header = null;
        this.body = null;
        this.listener = null;
        this.savedFocus = -1;
        // Sets both bits, so confirm and cancel are both accepted by default.
        this.flags = 3;
        this.body = new ScrollSelector(bodyText);
        this.addChild(this.body);
        this.childLocked = false;
        if (headerText != null && headerText.length() > 0) {
            // The header exists only for non-empty text, so later code null-checks it.
            this.header = new ScrollingMenu(headerText, 1, 17, align, CharacterProgress.INVALID_ID, true);
            this.addChild(this.header);
        }
    }

    public final void setListener(final GameScreen listener) {
        this.setListener(listener, true);
    }

    public final void setListener(final GameScreen listener, final boolean childLocked) {
        this.listener = listener;
        this.childLocked = childLocked;
    }

    @Override
    public final void release() {
        super.release();
        this.listener = null;
    }

    /**
     * Empty: the result goes to the listener's onPointerEvent from update, not through this
     * method.
     */
    @Override
    public final void onPointerEvent(final int eventType) {
    }

    private boolean isClosed() {
        // A missing header counts as closed. The body, and any header, must be hidden and also
        // finished animating.
        if ((this.header == null || (!this.header.isVisible() && this.header.isFinished())) && !this.body.isVisible() && this.body.isFinished()) {
            return true;
        }
        return false;
    }

    @Override
    public final void update(final int durationMillis) {
        super.update(durationMillis);
        if (this.isClosed()) {
            if (this.listener != null) {
                // For example, confirming the third item passes 2, and cancelling passes -1.
                this.listener.onPointerEvent(this.savedFocus);
            }
            // Pops the screen even when no listener is set.
            AppController.popScreen();
        }
    }

    public final void setBodyText(final String text) {
        this.body.addItem(text);
    }

    public final void setBodyValue(final int index) {
        this.body.setSelectedIndex(index);
    }

    @Override
    public final void onShow() {
        this.load(100);
        this.onInit();
        this.moveHome(450);
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onInit() {
        this.placeAt(LayoutConfig.centerX, LayoutConfig.originY - BitmapFont.getSpriteY(46));
        super.onInit();
        // With bit 0x20, the header sits above the body. The body is laid out first, so its
        // content height minus the option offset sets the header's home, and the header's height
        // spans from the panel top down to it.
        if ((this.align & 0x20) != 0x0) {
            int contentHeight = 0;
            if (this.body != null) {
                this.body.placeAt(0, 0);
                this.body.layout();
                contentHeight += this.body.getContentHeight() - AppSettings.menuOptionOffsetY;
            }
            if (this.header != null) {
                final int headerY = this.toScreenY(this.minY);
                this.header.setHome(0, -contentHeight);
                this.header.setPos(0, -headerY);
                this.header.setSize(LayoutConfig.originX, headerY - contentHeight);
                this.header.refreshLayout();
            }
        }
        else if ((this.align & 0x2) != 0x0 && this.header != null) {
            this.header.setHome(0, 0);
            final int mapHeight = this.toScreenY(this.minY + (this.header.height >> 1));
            this.header.setPos(0, -mapHeight);
        }
        if (this.listener != null && this.childLocked) {
            this.listener.onInit();
        }
        else if (this.listener != null) {
            this.listener.onPause();
        }
        this.moveHome(450);
    }

    @Override
    public final boolean onKeyPressed(final int key) {
        ScreenUtils.checkCheatKey(key);
        boolean consumed = false;
        // 512 and 256 are the codes produced by mapValue, and each is honoured only while its flag
        // bit is set.
        if (key == 512 && (this.flags & 0x2) != 0x0) {
            this.savedFocus = this.body.selectedIndex;
            this.moveDest(450);
            consumed = true;
        }
        else if (key == 256 && (this.flags & 0x1) != 0x0) {
            this.savedFocus = -1;
            this.moveDest(450);
            consumed = true;
        }
        // Keys that are not taken go to the body first, then the header.
        if (!consumed) {
            consumed = this.body.handleKey(key);
        }
        if (!consumed && this.header != null) {
            consumed = this.header.handleKey(key);
        }
        return consumed;
    }

    @Override
    public final boolean onKeyReleased(final int key) {
        boolean consumed = false;
        if (this.header != null) {
            consumed = this.header.releaseKey(key);
        }
        return consumed;
    }

    @Override
    public final int mapValue(final int value, final int realValue) {
        // The code and its negation both match.
        if ((value == KeyCodes.confirm || value == -KeyCodes.confirm) && (this.flags & 0x2) != 0x0) {
            return 512;
        }
        if ((value == KeyCodes.cancel || value == -KeyCodes.cancel) && (this.flags & 0x1) != 0x0) {
            return 256;
        }
        // Any other input passes through unchanged as realValue.
        return realValue;
    }
}
