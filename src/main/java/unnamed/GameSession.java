/*
 * A GameScreen that hands painting, ticks, keys and loading to a LaneGameBase from
 * ScreenUtils.createLayer, type 4 for mode 3 and 1 otherwise. The back code 256, which mapValue
 * makes from menuKey, opens a MenuScreen over the game. The static tables give each tournament
 * round's opponent and level. They are indexed by tournamentProgress - 1, so progress must lie in
 * 1..20.
 */
package unnamed;

// --- The game screen: runs a LaneGameBase (quick game or tournament match) ---
public final class GameSession implements GameScreen {
    public static boolean active = false;
    // opponent and alley of each tournament round (tournamentProgress 1..20: four tournaments of five rounds)
    private static final byte[] opponents = {1, 2, 0, 1, 3, 2, 0, 1, 3, 4, 0, 3, 1, 4, 5, 3, 4, 1, 2, 5};
    private static final byte[] levels = {1, 0, 2, 1, 2, 3, 1, 2, 3, 0, 4, 3, 2, 4, 1, 5, 4, 3, 5, 6};
    private LaneGameBase game;

    public GameSession(CharacterProgress profile, int level, byte mode) {
        game = ScreenUtils.createLayer(mode == 3 ? 4 : 1);
        game.initLane(profile, level);
    }

    public static final void restart() {
        AppController.startGame();
    }

    public static final CharacterProgress getOpponent(CharacterProgress cp) {
        int id = opponents[cp.tournamentProgress - 1];
        if (id == cp.characterId) {
            // e.g. progress 3 gives opponents[2] = 0; a bowler whose id is 0 meets id 1 instead,
            // wrapping past SEVENTH_ID - 1 to 0.
            id = (id + 1) % CharacterProgress.SEVENTH_ID;
        }
        return new CharacterProgress(id);
    }

    public static final int getLevel(CharacterProgress cp) {
        // e.g. progress 1 gives level 1, progress 20 gives 6.
        return levels[cp.tournamentProgress - 1];
    }

    public static final String getTournamentName(int i) {
        // Names are StringTable entries from 131 on.
        return StringTable.get(131 + i);
    }

    public final void onInit() {
    }

    public final void release() {
        game.releaseBuffers();
        active = false;
    }

    public final void onShow() {
        game.initSwingPosition();
        game.pauseGame();
        // release clears this flag again.
        active = true;
    }

    public final void onPaint(BitmapFont g) {
        game.paint(g);
    }

    public final void update(int dt) {
        game.processInput(dt);
    }

    public final void onHide() {
        game.gcAndReset();
        active = true;
    }

    public final void onPause() {
    }

    public final boolean onKeyPressed(int key) {
        if (key == 256) {
            AppController.pushScreen(new MenuScreen());
            return true;
        }
        return game.handleKey(key);
    }

    public final boolean onKeyReleased(int key) {
        return game.checkPinPanel(key);
    }

    public final void load(int percent) {
        game.loadResources(percent);
    }

    public final void onPointerEvent(int i) {
    }

    public final boolean isMoving() {
        return false;
    }

    public final int mapValue(int key, int code) {
        return key == KeyCodes.menuKey ? 256 : code;
    }
}
