import java.nio.file.Files;

/**
 * Steps the screen tests share: the game's data loaded once with record stores in a new folder and
 * no network, the screen stack emptied, taps, and the screen on top.
 */
final class Screens {

    static void fresh() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        if (GameConfig.textTable == null) {
            GameConfig.loadData();
        }
        GameConfig.networkEnabled = false;
        while (GameConfig.screenCount > 0) {
            Widget.previousScreenId = -1;
            top().activeChildIndex = -1;
            GameConfig.closeNow(top());
            GameConfig.tick();
        }
    }

    static Widget top() {
        return GameConfig.screenCount == 0 ? null : GameConfig.screens[GameConfig.screenCount - 1];
    }

    /** A tap at x, y, then two frames: the one that takes it and the one that follows it up. */
    static void tap(int x, int y) {
        GameConfig game = new GameConfig();
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
        GameConfig.tick();
        GameConfig.tick();
    }
}
