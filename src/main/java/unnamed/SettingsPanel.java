/*
 * Drives an animated panel through states 0 (sliding in), 1 (settled), 2 (sliding out) and 3
 * (done, reported by isFinished). A text box slides down from above and two sprites slide in from
 * the left; update(int) advances them and moves to state 1 once the text box arrives, or to 3 once
 * it has left. In state 1 a selection icon swings along an arc, and key 512 starts a 450-unit
 * slide out, during which the icon blinks. load and hide request and release the same images, and
 * update() reads sprite sizes and sets the start, home and destination positions.
 */
package unnamed;

public final class SettingsPanel {
    private int centerX;
    private int selectionIcon;
    private int titleFrame;
    private int padding;
    private int titleY;
    private int titleHeight;
    private ScrollableTextBox mainSlider;
    private SpriteWidget leftSlider;
    private SpriteWidget rightSlider;
    private int halfTitleHeight;
    private int centerY;
    private int swingStep;
    private int swingDirection;
    private boolean flipped;
    private int dragAccumulator;
    private int state;
    public int swingAngle;

    public SettingsPanel() {
        mainSlider = null;
        leftSlider = null;
        rightSlider = null;
        selectionIcon = 232;
        padding = 1;
        titleFrame = 231;
        titleY = 1;
        titleHeight = 1;
        halfTitleHeight = titleHeight >> 1;
        centerX = LayoutConfig.centerX;
        centerY = LayoutConfig.centerY;
        state = 0;
        swingStep = 4;
        swingAngle = 0;
        swingDirection = 1;
        flipped = false;
        dragAccumulator = 0;
        // The sizes above are placeholders of 1 until update() reads them from the sprites.
        mainSlider = new ScrollableTextBox(StringTable.get(7), 1, 217, 24);
        leftSlider = new SpriteWidget(102, 3);
        rightSlider = new SpriteWidget(236, 3);
    }

    public final void load() {
        BitmapFont.requestImage(titleFrame);
        mainSlider.load(100);
        leftSlider.load(100);
        rightSlider.load(100);
        BitmapFont.requestImage(selectionIcon);
    }

    public final void update() {
        mainSlider.layout();
        leftSlider.onInit();
        rightSlider.onInit();
        titleY = BitmapFont.getSpriteX(titleFrame);
        titleHeight = BitmapFont.getSpriteY(titleFrame);
        halfTitleHeight = titleHeight >> 1;
        padding = BitmapFont.getSpriteY(selectionIcon);
        centerX = LayoutConfig.centerX;
        centerY = LayoutConfig.centerY + padding;
        mainSlider.setHome(LayoutConfig.originX + AppSettings.inscriptionOffsetX, 0);
        // Each widget starts at its destination off the visible area: the text box above y 0 by
        // its own height, the sprites left of x 0 by leftSlider's width, so slideIn moves them
        // home.
        mainSlider.setDest(LayoutConfig.originX + AppSettings.inscriptionOffsetX, -mainSlider.height);
        mainSlider.setPos(LayoutConfig.originX + AppSettings.inscriptionOffsetX, -mainSlider.height);
        leftSlider.setHome(LayoutConfig.centerX, (LayoutConfig.originY >> 1) + padding);
        leftSlider.setDest(-leftSlider.width, (LayoutConfig.originY >> 1) + padding);
        leftSlider.setPos(-leftSlider.width, (LayoutConfig.originY >> 1) + padding);
        // The right sprite sits an eighth of leftSlider's height below the left one.
        rightSlider.setHome(LayoutConfig.centerX, (LayoutConfig.originY >> 1) + padding + (leftSlider.height >> 3));
        rightSlider.setDest(-leftSlider.width, (LayoutConfig.originY >> 1) + padding + (leftSlider.height >> 3));
        rightSlider.setPos(-leftSlider.width, (LayoutConfig.originY >> 1) + padding + (leftSlider.height >> 3));
        titleY <<= 1;
    }

    public final void hide() {
        BitmapFont.releaseImage(titleFrame);
        mainSlider.release();
        BitmapFont.releaseImage(selectionIcon);
        leftSlider.release();
        rightSlider.release();
    }

    public final void reset() {
        swingAngle = 0;
    }

    public final boolean isFinished() {
        return state == 3;
    }

    public final void setState(int newState) {
        if (newState == 0) {
            // flipped decides whether paintSelection draws the icon: hidden while sliding in,
            // shown once settled.
            flipped = false;
        } else if (newState == 1) {
            flipped = true;
        } else if (newState == 2) {
            dragAccumulator = 0;
        }
        state = newState;
    }

    public final boolean isAligned() {
        // Only the text box and the right sprite are checked; leftSlider's progress does not
        // count.
        return mainSlider.isFinished() && rightSlider.isFinished();
    }

    public final void slideIn(int time) {
        mainSlider.moveHome(time);
        leftSlider.moveHome(time);
        rightSlider.moveHome(time);
        setState(0);
    }

    public final void slideOut(int time) {
        mainSlider.moveDest(time);
        leftSlider.moveDest(time);
        rightSlider.moveDest(time);
        setState(2);
    }

    public final void update(int delta) {
        mainSlider.update(delta);
        leftSlider.update(delta);
        rightSlider.update(delta);
        if (state == 1) {
            wobble(delta);
        } else if (state == 2) {
            // The icon is toggled each time more than 50 units accumulate, so it blinks while the
            // panel leaves.
            dragAccumulator += delta;
            if (dragAccumulator > 50) {
                dragAccumulator = 0;
                flipped = !flipped;
            }
            if (mainSlider.isFinished()) {
                setState(3);
            }
        } else if (state == 0 && mainSlider.isFinished()) {
            setState(1);
        }
    }

    public final void paint(BitmapFont g) {
        // Once settled, the frame and icon are drawn over the sprites; in every other state they
        // go beneath them.
        if (state == 1) {
            leftSlider.onPaint(g);
            rightSlider.onPaint(g);
            paintSelection(g);
        } else {
            paintSelection(g);
            leftSlider.onPaint(g);
            rightSlider.onPaint(g);
        }
    }

    public final void paintMain(BitmapFont g) {
        mainSlider.onPaint(g);
    }

    public final boolean handleKey(int key) {
        boolean handled = false;
        if (key == 512 && state == 1) {
            slideOut(450);
            handled = true;
        }
        return handled;
    }

    // Swings the angle between -4096 and 4096, moving twice as fast past half the swing.
    private void wobble(int delta) {
        int step = swingStep * swingDirection * delta;
        if (swingAngle > 2048 || swingAngle < -2048) {
            // For example swingStep 4 and delta 10 give 40, doubled to 80 once the angle is beyond
            // ±2048.
            step <<= 1;
        }
        swingAngle += step;
        if (swingAngle > 4096) {
            // Reflects the overshoot back inside the limit, for example 4160 becomes 4160 - 2*64 =
            // 4032 and the direction reverses; -4160 likewise becomes -4032.
            swingAngle -= swingAngle - 4096 << 1;
            swingDirection = -swingDirection;
        } else if (swingAngle < -4096) {
            swingAngle += -4096 - swingAngle << 1;
            swingDirection = -swingDirection;
        }
    }

    private void paintSelection(BitmapFont g) {
        g.drawSprite(titleFrame, centerX, centerY, 3);
        if (flipped) {
            int x = centerX;
            int y = centerY - halfTitleHeight;
            int iconX;
            int iconY;
            // The icon hangs from the top of the frame; its offset comes from
            // FixedMath.interpolate over the x values (hookArc 0, 2, 4) and the y values (1, 3, 5)
            // at the angle's magnitude, and a negative angle mirrors the x offset to the left.
            if (swingAngle > 0) {
                iconX = x + FixedMath.toInt(FixedMath.interpolate(LayoutConfig.hookArc[0], LayoutConfig.hookArc[2], LayoutConfig.hookArc[4], swingAngle));
                iconY = y + FixedMath.toInt(FixedMath.interpolate(LayoutConfig.hookArc[1], LayoutConfig.hookArc[3], LayoutConfig.hookArc[5], swingAngle));
            } else {
                iconX = x - FixedMath.toInt(FixedMath.interpolate(LayoutConfig.hookArc[0], LayoutConfig.hookArc[2], LayoutConfig.hookArc[4], -swingAngle));
                iconY = y + FixedMath.toInt(FixedMath.interpolate(LayoutConfig.hookArc[1], LayoutConfig.hookArc[3], LayoutConfig.hookArc[5], -swingAngle));
            }
            g.drawSprite(selectionIcon, iconX, iconY, 3);
        }
    }
}
