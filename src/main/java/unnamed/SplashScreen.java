/*
 * A loading screen that drives the next screen's load in eleven steps: each update passes a
 * percentage from 0 to 100 to next.load and sizes a progress bar to match. When it reaches 100, it
 * hands control to the next screen in the way the mode picks. AppController.loading is set on
 * every update and cleared only at the handover. The bar's geometry is static and is recomputed
 * from LayoutConfig each time a splash is constructed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen
    implements GameScreen
{
    private GameScreen next;
    private int barWidth;
    private int percent;
    /**
     * Computed at class load and again in onInit, so each new splash uses the current layout size.
     */
    private static int barMaxWidth = LayoutConfig.originX * 2 / 3;
    private static int barX = LayoutConfig.centerX - (barMaxWidth >> 1);
    private static int barY = LayoutConfig.centerY + 5;
    private int mode; // 1 set, 2 replace, 3 pop then push the next screen

    public SplashScreen(GameScreen gamescreen) {
      this.next = null;
      this.barWidth = 0;
      this.percent = 0;

      this.mode = 1;
      this.next = gamescreen;

      onInit();
    }

    public SplashScreen(GameScreen gamescreen, int type) {
      this.next = null;
      this.barWidth = 0;
      this.percent = 0;

      this.mode = 1;
      this.next = gamescreen;
      this.mode = type;

      onInit();
    }

    public final void onPaint(BitmapFont g)
    {
      ScreenUtils.clearScreen(g, 0);
      g.setFontIndex(1);
      // The label's bottom sits on centerY and the 5-high bar starts 5 below it.
      g.drawText(StringTable.get(29), LayoutConfig.centerX, LayoutConfig.centerY, Graphics.HCENTER | Graphics.BOTTOM);
      g.foreground = 16777215;
      g.background = 16777215;
      g.drawFlags = 3;

      g.drawBox(barX, barY, this.barWidth, 5);
    }

    /**
     * Example: originX 240 gives barMaxWidth 160, so 30 percent draws 48.
     */
    private void updateBar(int percent) {
      this.barWidth = (percent * barMaxWidth / 100);
    }

    /**
     * Resetting here makes a re-shown splash restart its loading from 0.
     */
    public final void onShow() {
      this.percent = 0;
    }

    /**
     * load(100) runs on the same call that hands over. With a null next, nothing loads but the
     * handover still follows after ten updates. A mode outside 1 to 3 clears loading without
     * switching, and each later update repeats load(100).
     */
    public final void update(int dt) throws InterruptedException {
      AppController.loading = true;
      if (this.next != null) {
        updateBar(this.percent);
        this.next.load(this.percent);
      }

      if (this.percent == 100) {
        if (this.mode == 1)
          AppController.setScreen(this.next);
        else if (this.mode == 2) {
          AppController.replaceScreen(this.next);
        }
        else if (this.mode == 3) {
          AppController.popScreen();
          AppController.pushScreen(this.next);
        }

        AppController.loading = false;
        return;
      }
      this.percent += 10;
    }

    public final void onHide() {
    }

    public final void load(int i) {
    }

    public final void onInit() {
      barMaxWidth = 2 * LayoutConfig.originX / 3;
      barX = LayoutConfig.centerX - (barMaxWidth >> 1);
      barY = LayoutConfig.centerY + 5;
    }

    public final void release() {
    }

    public final boolean onKeyPressed(int i) {
      return false;
    }

    public final boolean onKeyReleased(int i) {
      return false;
    }

    public final boolean isMoving() {
      return true;
    }

    public final void onPause() {
    }

    public final void onPointerEvent(int touchX) {
    }

    /**
     * Ignores value and returns the supplied default.
     */
    public final int mapValue( int value, int defaultKey )
    {
        return defaultKey;
    }
}
