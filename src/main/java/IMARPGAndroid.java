import javax.microedition.midlet.MIDlet;

/**
 * Keeps the most recent instance in a static field; the static block starts all three fields as
 * null.
 */
public class IMARPGAndroid extends MIDlet implements ConstantsTable {
    static IMARPGAndroid instance;
    static com.a.a.e.j platform;
    static GameConfig gameCore;
    public static boolean running = false;

    static {
        instance = null;
        platform = null;
        gameCore = null;
    }

    public IMARPGAndroid() {
        instance = this;
    }

    // Creates the display once and starts the game loop thread on first start.
    @Override
    public void af() {
        // Both checks make a repeated start reuse the existing objects, so only one game thread is
        // ever started from here.
        if (platform == null) {
            platform = com.a.a.e.j.a(this);
        }
        if (gameCore == null) {
            gameCore = new GameConfig();
            platform.a(gameCore);
            new Thread(gameCore).start();
            GameConfig.gameStarted = true;
        }
    }

    @Override
    public void ag() {
        // The pause flag and its timestamp are set before fE() runs.
        GameConfig.paused = true;
        GameConfig.pauseTime = System.currentTimeMillis();
        fE();
    }

    @Override
    public void i(boolean z) {
        fD();
    }
}
