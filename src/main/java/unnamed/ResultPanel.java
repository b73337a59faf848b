/*
 * Paints the end-of-match result box and closes on one key. The constructor fixes the kind of
 * result and the bowlers, and setValues supplies the three texts. onPaint then lays out four
 * lines: a title and three label/value rows. Without an opponent, the bowler's name heads score,
 * time and best. With one, the title comes from the result type, and the rows pair each bowler's
 * name with a value, then the time. The other GameScreen callbacks do nothing.
 */
package unnamed;

// --- The result panel shown over the lane at the end of a match; closing it leaves for the main menu ---
public final class ResultPanel implements GameScreen {
    private byte type; // 0 quick game, 1 tournament won, 2 tournament lost
    private CharacterProgress bowler;
    private CharacterProgress opponent;
    private String score;
    private String time;
    private String best;

    /**
     * opponent may be null; onPaint then uses the single-bowler layout.
     */
    public ResultPanel(byte type, CharacterProgress bowler, CharacterProgress opponent) {
        this.type = type;
        this.bowler = bowler;
        this.opponent = opponent;
    }

    /**
     * Must run before the first paint, since score, time and best stay null until it does. With an
     * opponent, best is shown against the opponent's name.
     */
    public final void setValues(String score, String time, String best) {
        this.score = score;
        this.time = time;
        this.best = best;
    }

    public final void onPaint(BitmapFont g) {
        int lineHeight = BitmapFont.getFontHeight(1) + 4;
        int top = LayoutConfig.centerY - lineHeight * 2;
        int left = 15;
        int right = LayoutConfig.originX - 15;
        g.background = 0;
        g.foreground = 16777215;
        g.drawFlags = 3;
        // The box leaves a 5-pixel margin around the four text lines, each lineHeight tall.
        g.drawBox(left - 5, top - 5, right - left + 10, lineHeight * 4 + 10);
        g.setFontIndex(1);
        if (opponent == null) {
            g.drawText(bowler.getName(), LayoutConfig.centerX, top, 17);
            paintRow(g, StringTable.get(137), score, left, right, top + lineHeight);
            paintRow(g, StringTable.get(138), time, left, right, top + lineHeight * 2);
            paintRow(g, StringTable.get(139), best, left, right, top + lineHeight * 3);
        } else {
            // The title id is 134 + type, so type 0, 1 or 2 picks id 134, 135 or 136.
            g.drawText(StringTable.get(134 + type), LayoutConfig.centerX, top, 17);
            paintRow(g, bowler.getName(), score, left, right, top + lineHeight);
            paintRow(g, opponent.getName(), best, left, right, top + lineHeight * 2);
            paintRow(g, StringTable.get(138), time, left, right, top + lineHeight * 3);
        }
    }

    private void paintRow(BitmapFont g, String label, String value, int left, int right, int y) {
        g.drawText(label, left, y, 20);
        g.drawText(value, right, y, 24);
    }

    public final boolean onKeyPressed(int key) {
        // Only this key closes the panel. The screen stack is cleared before the menu is shown, so
        // no earlier screen stays beneath it.
        if (key == 512) {
            SoundManager.stopAll();
            AppController.clearStack();
            AppController.showScreenWrapped(new LanguageMenu());
            return true;
        }
        return false;
    }

    public final void onInit() {
    }

    public final void release() {
    }

    public final void onShow() {
    }

    public final void update(int dt) {
    }

    public final void onHide() {
    }

    public final void onPause() {
    }

    public final boolean onKeyReleased(int key) {
        return false;
    }

    public final void load(int percent) {
    }

    public final void onPointerEvent(int i) {
    }

    public final boolean isMoving() {
        return false;
    }

    public final int mapValue(int key, int code) {
        return code;
    }
}
