/*
 * Animates three panels between an off-screen destination and an on-screen home, and bounces a
 * power value between 0 and 4096 while they rest. mode runs through four values. Mode 0 slides in.
 * Mode 1 bounces and accepts the 512 key. Mode 2 slides out while the indicator blinks. Mode 3 is
 * finished and inactive. Callers use load, then layout, then start, then update and draw on each
 * frame, and hide to release images. power keeps its last bounced value through slide-out until
 * deactivate zeroes it.
 */
package unnamed;

public final class MeterView
{
    private ScrollableTextBox mainPanel;
    private SpriteWidget sidePanel;
    private SpriteWidget bottomPanel;
    /**
     * headerY and spriteHeader hold image ids passed to BitmapFont, not coordinates.
     */
    private int headerY;
    private int headerHeight;
    private int spriteHeader;
    /**
     * After layout this is double the value getSpriteX returns for spriteHeader; getLeft halves it
     * again.
     */
    public int panelHeight;
    private int halfWidth;
    /**
     * Mode values are 0 to 3, as listed for the class above.
     */
    private int mode;
    private int speed;
    public int power;
    private int direction;
    private boolean active;
    private boolean flipped;
    private int timer;
    private int centerX;
    private int centerY;
    
    public MeterView() {
        this.mainPanel = null;
        this.sidePanel = null;
        this.bottomPanel = null;
        this.headerY = 235;
        this.headerHeight = 1;
        this.spriteHeader = 234;
        this.panelHeight = 1;
        this.halfWidth = 1;
        this.mode = 0;
        this.speed = 4;
        this.power = 0;
        this.direction = 1;
        this.active = false;
        this.flipped = false;
        this.timer = 0;
        this.centerX = LayoutConfig.centerX;
        this.mainPanel = new ScrollableTextBox(StringTable.get(8), 1, 217, 24);
        this.sidePanel = new SpriteWidget(102, 3);
        this.bottomPanel = new SpriteWidget(236, 3);
    }
    
    public final void load() {
        BitmapFont.requestImage(this.spriteHeader);
        this.mainPanel.load(100);
        BitmapFont.requestImage(this.headerY);
        this.sidePanel.load(100);
        this.bottomPanel.load(100);
    }
    
    public final void layout() {
        this.mainPanel.layout();
        this.sidePanel.onInit();
        this.bottomPanel.onInit();
        this.panelHeight = BitmapFont.getSpriteX(this.spriteHeader);
        this.halfWidth = BitmapFont.getSpriteY(this.spriteHeader) >> 1;
        // The height of image headerY; getTop centres it on centerY.
        this.headerHeight = BitmapFont.getSpriteY(this.headerY);
        this.centerY = 62;
        this.centerX = LayoutConfig.centerX;
        // mainPanel's home is the top edge. Its destination and starting position sit one panel
        // height above it, so start slides it in and slideOut slides it back off.
        this.mainPanel.setHome(LayoutConfig.originX + AppSettings.inscriptionOffsetX, 0);
        this.mainPanel.setDest(LayoutConfig.originX + AppSettings.inscriptionOffsetX, -this.mainPanel.height);
        this.mainPanel.setPos(LayoutConfig.originX + AppSettings.inscriptionOffsetX, -this.mainPanel.height);
        // Side panel home is two-thirds down the screen plus 10, e.g. originY 320 gives 640 / 3 +
        // 10 = 223. It starts one panel height below the bottom edge.
        this.sidePanel.setHome(LayoutConfig.centerX, (LayoutConfig.originY << 1) / 3 + 10);
        this.sidePanel.setDest(LayoutConfig.centerX, LayoutConfig.originY + this.sidePanel.height);
        this.sidePanel.setPos(LayoutConfig.centerX, LayoutConfig.originY + this.sidePanel.height);
        this.bottomPanel.setHome(LayoutConfig.centerX, (LayoutConfig.originY << 1) / 3 + (this.sidePanel.height >> 3));
        this.bottomPanel.setDest(LayoutConfig.centerX, LayoutConfig.originY + this.sidePanel.height);
        this.bottomPanel.setPos(LayoutConfig.centerX, LayoutConfig.originY + this.sidePanel.height);
        // Doubled only after the layout values above are set; getLeft then places the left edge
        // one full getSpriteX value left of centerX.
        this.panelHeight *= 2;
    }
    
    public final void hide() {
        BitmapFont.releaseImage(this.spriteHeader);
        this.mainPanel.release();
        this.sidePanel.release();
        this.bottomPanel.release();
        BitmapFont.releaseImage(this.headerY);
    }
    
    public final int getLeft() {
        return this.centerX - (this.panelHeight >> 1);
    }
    
    public final int getTop() {
        return this.centerY - (this.headerHeight >> 1);
    }
    
    public final int getWidth() {
        return this.halfWidth << 1;
    }
    
    public final void deactivate() {
        this.active = false;
        this.power = 0;
    }
    
    public final void setMode(final int mode) {
        // Mode 0 hides the indicator, mode 1 shows it and mode 2 restarts the blink timer. Any
        // value is stored, including 3.
        if (mode == 0) {
            this.flipped = false;
        }
        else if (mode == 1) {
            this.flipped = true;
        }
        else if (mode == 2) {
            this.timer = 0;
        }
        this.mode = mode;
    }
    
    public final boolean isAligned() {
        // sidePanel is not checked, so this can be true while it is still moving.
        if (this.mainPanel.isFinished() && this.bottomPanel.isFinished()) {
            return true;
        }
        return false;
    }
    
    public final void start(final int n) {
        this.active = true;
        this.mainPanel.moveHome(n);
        this.bottomPanel.moveHome(n);
        this.sidePanel.moveHome(n);
        this.setMode(0);
    }
    
    public final void slideOut(final int n) {
        this.mainPanel.moveDest(n);
        this.bottomPanel.moveDest(n);
        this.sidePanel.moveDest(n);
        this.setMode(2);
    }
    
    public final void update(final int n) {
        // Panels advance before the mode logic, so the isFinished checks below see this frame's
        // positions.
        this.mainPanel.update(n);
        this.bottomPanel.update(n);
        this.sidePanel.update(n);
        if (this.mode == 1) {
            this.updateBounce(n);
            return;
        }
        if (this.mode == 2) {
            // timer accumulates elapsed time and toggles flipped once it exceeds 50. With steps of
            // 20 the toggle happens on the third call, at 60.
            this.timer += n;
            if (this.timer > 50) {
                this.timer = 0;
                this.flipped = !this.flipped;
            }
            // Once mainPanel has finished sliding out, draw stops painting and the cycle ends in
            // mode 3.
            if (this.mainPanel.isFinished()) {
                this.active = false;
                this.setMode(3);
            }
            return;
        }
        // The bounce starts only after mainPanel reaches home.
        if (this.mode == 0 && this.mainPanel.isFinished()) {
            this.setMode(1);
        }
    }
    
    public final void draw(final BitmapFont bitmapFont) {
        if (!this.active) {
            return;
        }
        this.drawPanel(bitmapFont);
        this.sidePanel.onPaint(bitmapFont);
        this.bottomPanel.onPaint(bitmapFont);
    }
    
    public final void drawHeader(final BitmapFont bitmapFont) {
        this.mainPanel.onPaint(bitmapFont);
    }
    
    public final boolean handleKey(final int n) {
        boolean b = false;
        // The key is taken only while bouncing; in any other mode it is passed back unhandled.
        if (n == 512 && this.mode == 1) {
            this.slideOut(450);
            b = true;
        }
        return b;
    }
    
    private void updateBounce(final int n) {
        // The step is speed * direction * elapsed time, doubled while power is above 2048, so the
        // value moves twice as fast through the upper half.
        int n2 = this.speed * this.direction * n;
        if (this.power > 2048 || this.power < 0) {
            n2 <<= 1;
        }
        this.power += n2;
        if (this.power > 4096) {
            // An overshoot is reflected back inside and the direction flips. For example, 4106
            // minus (10 << 1) gives 4086.
            this.power -= this.power - 4096 << 1;
            this.direction = -this.direction;
        }
        else if (this.power < 0) {
            // The low-side overshoot is mirrored the same way, e.g. -6 plus (6 << 1) gives 6.
            this.power += 0 - this.power << 1;
            this.direction = -this.direction;
        }
    }
    
    private void drawPanel(final BitmapFont bitmapFont) {
        bitmapFont.drawSprite(this.spriteHeader, this.centerX, this.centerY, 17);
        if (this.flipped) {
            // power is the interpolation parameter over powerCurve entries 1, 3 and 5. The
            // fixed-point result becomes a pixel offset from centerY for the indicator.
            final int pixels = FixedMath.toInt(FixedMath.interpolate(LayoutConfig.powerCurve[1], LayoutConfig.powerCurve[3], LayoutConfig.powerCurve[5], this.power));
            bitmapFont.drawSprite(this.headerY, this.centerX, this.centerY + pixels, 3);
        }
    }
}
