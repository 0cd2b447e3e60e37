import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps the most recent instance in a static field; the static block starts all three fields as
 * null.
 */
public class IMARPGAndroid extends MIDlet implements ConstantsTable {
    static IMARPGAndroid instance;
    static Display display;
    static GameConfig gameCore;
    public static boolean running = false;

    static {
        instance = null;
        display = null;
        gameCore = null;
    }

    public IMARPGAndroid() {
        instance = this;
    }

    // Creates the display once and starts the game loop thread on first start.
    @Override
    public void startApp() {
        // Both checks make a repeated start reuse the existing objects, so only one game thread is
        // ever started from here.
        if (display == null) {
            display = Display.getDisplay(this);
        }
        if (gameCore == null) {
            gameCore = new GameConfig();
            display.setCurrent(gameCore);
            new Thread(gameCore).start();
            GameConfig.gameStarted = true;
        }
    }

    @Override
    public void pauseApp() {
        // The pause flag and its timestamp are set before notifyPaused() runs.
        GameConfig.paused = true;
        GameConfig.pauseTime = System.currentTimeMillis();
        notifyPaused();
    }

    @Override
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
