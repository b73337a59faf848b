/*
 * Runs the same slide-in, oscillate and slide-out cycle as a header panel plus a sprite that
 * sweeps sideways. position bounces within -2048 to 2048 while state is 1. The 512 key docks the
 * panel. State 2 draws a one-to-three-copy trail, and state 3, which isDone reports, follows once
 * the panel is back off-screen. Drawing maps position to x = centerX ± 88 pixels. It picks one of
 * seven images, baseY plus 0 to 6, by the 25-pixel band that x falls in.
 */
package unnamed;

public final class PaddleView
{
    private ScrollableTextBox panel;
    /**
     * An image id passed to BitmapFont; the band index is added to it to choose the sprite.
     */
    private int baseY;
    private int halfHeight;
    private int state;
    private int acceleration;
    private int position;
    private int direction;
    private int frame;
    private int frameTimer;
    private int minY;
    private int step;
    
    public final int getHeight() {
        return this.halfHeight << 1;
    }
    
    public final int getPosition() {
        // Shifts position into 0 to 4096, e.g. -2048 gives 0 and 0 gives 2048.
        return 2048 + this.position;
    }
    
    public PaddleView() {
        this.panel = null;
        this.baseY = 224;
        this.halfHeight = 1;
        this.state = 0;
        this.acceleration = 4;
        this.position = 0;
        this.direction = 1;
        this.frame = 1;
        this.frameTimer = 0;
        this.minY = LayoutConfig.centerX - 88;
        this.step = 25;
        this.panel = new ScrollableTextBox(StringTable.get(6), 1, 217, 24);
    }
    
    public final void load() {
        BitmapFont.requestImage(this.baseY);
        this.panel.load(100);
    }
    
    public final void reset() {
        // Reads the size of image baseY, so it needs load to have requested that image first.
        this.halfHeight = BitmapFont.getSpriteY(this.baseY) >> 1;
        this.panel.layout();
        this.panel.setHome(LayoutConfig.originX + AppSettings.inscriptionOffsetX, 0);
        this.panel.setDest(LayoutConfig.originX + AppSettings.inscriptionOffsetX, -this.panel.height);
        this.panel.setPos(LayoutConfig.originX + AppSettings.inscriptionOffsetX, -this.panel.height);
        this.minY = LayoutConfig.centerX - 88;
        this.step = 25;
    }
    
    public final void unload() {
        BitmapFont.releaseImage(this.baseY);
        this.panel.release();
    }
    
    public final boolean isReady() {
        return this.panel.isFinished();
    }
    
    public final void resetPosition() {
        this.position = 0;
    }
    
    public final boolean isDone() {
        if (this.state == 3) {
            return true;
        }
        return false;
    }
    
    public final void setState(final int state) {
        // Entering state 2 restarts the frame timer but keeps the current frame.
        if (state == 2) {
            this.frameTimer = 0;
        }
        this.state = state;
    }
    
    public final void slide(final int n) {
        this.panel.moveHome(n);
        this.setState(0);
    }
    
    public final void dock(final int n) {
        this.panel.moveDest(n);
        this.setState(2);
    }
    
    public final void update(final int n) {
        this.panel.update(n);
        if (this.state == 1) {
            this.move(n);
            return;
        }
        if (this.state == 2) {
            // The trail frame cycles 1, 2, 3 and back to 1, advancing each time more than 50 time
            // units build up.
            this.frameTimer += n;
            if (this.frameTimer > 50) {
                this.frameTimer = 0;
                ++this.frame;
                if (this.frame > 3) {
                    this.frame = 1;
                }
            }
            if (this.panel.isFinished()) {
                this.setState(3);
            }
            return;
        }
        // Besides finishing its slide, the panel must also be visible before oscillation starts.
        if (this.state == 0 && this.panel.isFinished() && this.panel.isVisible()) {
            this.setState(1);
        }
    }
    
    private void drawSprite(final BitmapFont bitmapFont) {
        // Scales position by 88 / 2048 in fixed point, so 1024 gives +44 pixels and ±2048 gives
        // ±88 around centerX.
        this.drawAt(bitmapFont, LayoutConfig.centerX + FixedMath.toInt(FixedMath.divide(FixedMath.multiply(this.position, FixedMath.toFixed(88)), 2048)));
    }
    
    public final void draw(final BitmapFont bitmapFont) {
        this.drawSprite(bitmapFont);
    }
    
    public final void drawPanel(final BitmapFont bitmapFont) {
        this.panel.onPaint(bitmapFont);
    }
    
    public final boolean handleKey(final int n) {
        boolean b = false;
        if (n == 512 && this.state == 1) {
            this.dock(450);
            b = true;
        }
        return b;
    }
    
    private void move(final int n) {
        int n2 = this.acceleration * this.direction * n;
        // The step doubles while position is beyond ±1024, so the sprite moves faster near the
        // ends.
        if (this.position > 1024 || this.position < -1024) {
            n2 <<= 1;
        }
        this.position += n2;
        if (this.position > 2048) {
            // An overshoot is reflected, e.g. 2060 minus (12 << 1) gives 2036, and the direction
            // flips.
            this.position -= this.position - 2048 << 1;
            this.direction = -this.direction;
        }
        else if (this.position < -2048) {
            // The same happens at the low end, e.g. -2055 plus (7 << 1) gives -2041.
            this.position += -2048 - this.position << 1;
            this.direction = -this.direction;
        }
    }
    
    // picks the sprite frame and trail spacing from the band the x position falls into
    private void drawAt(final BitmapFont bitmapFont, final int n) {
        int n2 = 0;
        int n3 = 3;
        // With centerX 120, minY is 32. An x of 120 is 88 past minY, which lands in the fourth
        // band: image 3 with offset 0.
        if (n <= this.minY + this.step) {
            n2 = 0;
            n3 = 3;
        }
        else if (n <= this.minY + 2 * this.step) {
            n2 = 1;
            n3 = 2;
        }
        else if (n <= this.minY + 3 * this.step) {
            n2 = 2;
            n3 = 1;
        }
        else if (n <= this.minY + 4 * this.step) {
            n2 = 3;
            n3 = 0;
        }
        else if (n <= this.minY + 5 * this.step) {
            n2 = 4;
            n3 = -1;
        }
        else if (n <= this.minY + 6 * this.step) {
            n2 = 5;
            n3 = -2;
        }
        else {
            n2 = 6;
            n3 = -3;
        }
        if (this.state == 2) {
            // The cases fall through. Frame 3 draws three copies at y 157, 162 and 167, offset by
            // 2 * n3, n3 and 0; frame 2 draws the last two and frame 1 only the last.
            switch (this.frame) {
                case 3: {
                    this.drawFrame(bitmapFont, n + (n3 << 1), 157, n2);
                }
                case 2: {
                    this.drawFrame(bitmapFont, n + n3, 162, n2);
                }
                case 1: {
                    this.drawFrame(bitmapFont, n, 167, n2);
                    break;
                }
            }
            return;
        }
        this.drawFrame(bitmapFont, n, 167, n2);
    }
    
    private void drawFrame(final BitmapFont bitmapFont, final int n, final int n2, final int n3) {
        // The band index picks the image, counting from baseY.
        bitmapFont.drawSprite(this.baseY + n3, n, n2, 17);
    }
}
