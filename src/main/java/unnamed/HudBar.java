/*
 * Static progress bar. load sets the bar's default y to 167 minus a font height. draw fills a box
 * whose width grows with progress, and onTimer sets state 4, which isDone reports, once progress
 * is exactly 100. reset zeroes progress and state; before that, progress starts at -1.
 */
package unnamed;

public final class HudBar
{
    public static int yOffset;
    private static int colorTop;
    private static int colorBottom;
    public static int progress;
    private static int state;
    
    public static final void load() {
        HudBar.yOffset = 167 - BitmapFont.getFontHeight(1);
    }
    
    public static final boolean isDone() {
        if (HudBar.state == 4) {
            return true;
        }
        return false;
    }
    
    private static void setState(final int state) {
        HudBar.state = state;
    }
    
    public static final void reset(final int n) {
        setProgress(0);
        setState(0);
    }
    
    public static final void onTimer(final int n) {
        if (HudBar.progress == 100) {
            setState(4);
        }
    }
    
    public static final void draw(final BitmapFont bitmapFont) {
        bitmapFont.foreground = HudBar.colorTop;
        bitmapFont.background = HudBar.colorBottom;
        bitmapFont.drawFlags = 3;
        // The subtraction runs before the shift, giving (originX - 3/4 originX) / 2, which centres
        // a full bar of 3/4 originX. For originX 240: 240 - 180 = 60, and 60 >> 1 = 30.
        final int n = LayoutConfig.originX - LayoutConfig.originX * 3 / 4 >> 1;
        int n2 = HudBar.yOffset;
        // On screens shorter than 128 the bar moves to 4/5 of originY, e.g. 120 gives 96.
        if (LayoutConfig.originY < 128) {
            n2 = LayoutConfig.originY - LayoutConfig.originY / 5;
        }
        // Width is progress * originX * 3 / 400, so progress 100 with originX 240 gives 180, the
        // full 3/4 width.
        bitmapFont.drawBox(n, n2, HudBar.progress * LayoutConfig.originX * 3 / 400, LayoutConfig.originY / 15);
    }
    
    public static final void setProgress(final int progress) {
        HudBar.progress = progress;
    }
    
    static {
        HudBar.yOffset = 167;
        HudBar.colorTop = 4542140;
        HudBar.colorBottom = 16777215;
        HudBar.progress = -1;
        HudBar.state = 0;
    }
}
