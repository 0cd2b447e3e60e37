/*
 * Starts the MIDlet through startFromHost and drives it with pointer events on the Display,
 * polling the static screen stack from the test thread. The single run goes through the title,
 * pause and restart, the difficulty choice, the story, the hub and a failed login, in that order.
 * Each step needs the screen the previous one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import org.junit.Test;
import javax.microedition.lcdui.Display;

/**
 * The MIDlet started by the host stand-in, as the desktop launcher starts it, driven by taps.
 */
public class GameStartTest {

    /**
     * Polls up to 200 times at 25 ms, about five seconds, then asserts once more with the given
     * message.
     */
    static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static Widget top() {
        return GameConfig.screenCount == 0 ? null : GameConfig.screens[GameConfig.screenCount - 1];
    }

    static void tap(Display display, int x, int y) throws Exception {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        // The 150 ms sleep after each tap gives the game time to act on it before the next check.
        Thread.sleep(150);
    }

    @Test
    public void startsToTitleAndNewGameReachesHub() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        IMARPGAndroid midlet = new IMARPGAndroid();
        midlet.startFromHost();
        Display display = Display.getDisplay(midlet);
        waitFor("title open", () -> top() != null && top().screenId == 34);
        assertSame(IMARPGAndroid.gameCore, display.getCurrent());
        // Binding then closing the socket gives a port with no listener, so the login tried later
        // fails without leaving the machine.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            GameConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/game/DAFMSMM";
        }

        midlet.pauseApp();
        assertTrue(GameConfig.paused && midlet.isPaused());
        assertTrue(GameConfig.pauseTime > 0);
        GameConfig game = IMARPGAndroid.gameCore;
        // A second start after the pause must keep the same gameCore rather than build a new one.
        midlet.startFromHost();
        assertSame(game, IMARPGAndroid.gameCore);

        tap(display, 160, 180);
        waitFor("difficulty choice", () -> top().screenId == 96);
        tap(display, 160, 357);
        waitFor("difficulty text", () -> top().screenId == 100);
        assertEquals(1, GameConfig.difficulty);
        tap(display, 254, 286);
        // Taps through the story until story is null, at most 100 times.
        for (int i = 0; i < 100 && GameConfig.story != null; i++) {
            tap(display, 160, 180);
        }
        waitFor("hub", () -> GameConfig.screens[0].screenId == 72);
        // The hub's failed login must show screen 118 with variant 5050.
        waitFor("login failed where no server listens: " + top().screenId, () -> top().screenId == 118);
        assertEquals(5050, top().variant);
    }
}
