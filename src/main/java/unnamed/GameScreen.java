/*
 * Contract for a screen: load is called with a progress percentage (SplashScreen passes 0 to 100
 * in steps of 10), and the screen also takes lifecycle, per-frame update, painting and input
 * callbacks.
 */
package unnamed;

public abstract interface GameScreen
{
    public abstract void onInit();
    public abstract void release();
    public abstract void onShow();
    public abstract void onPaint( BitmapFont g );
    public abstract void update( int i ) throws InterruptedException;
    public abstract void onHide();
    public abstract void onPause();
    public abstract boolean onKeyPressed( int i );
    public abstract boolean onKeyReleased( int i );
    public abstract void load( int i );
    public abstract void onPointerEvent( int i );
    public abstract boolean isMoving();
    public abstract int mapValue( int i, int j );
}
