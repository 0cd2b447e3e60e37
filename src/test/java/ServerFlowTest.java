/*
 * Starts the game server once for the class and points serverUrl at it, then checks flows over
 * HTTP: login on entering the hub, a reported action returning as a pushed message, a paged
 * request and the update check. Other tests store the extra SaveRecord arrays in the record store
 * and read them back, and send requests offline that must give their pooled task back. Server work
 * is awaited by ticking up to 200 frames, 10 ms apart, until a condition holds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's own joins to its server: login from the hub, action reports and pushed messages,
 * the update check, and the server records kept in the record store.
 */
public class ServerFlowTest {
    /**
     * reports() lists the actions the server received, checked after a report.
     */
    static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        // start(0) is followed by port(), whose value builds the URL.
        server = GameServer.start(0);
        GameConfig.loadData();
        GameConfig.serverUrl = "http://127.0.0.1:" + server.port() + "/game/DAFMSMM";
    }

    static void frames(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 200 frames with 10 ms sleeps, about 2 seconds, after which the condition must
        // hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            GameConfig.tick();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loginFromTheHubThenReportsComeBackPushed() throws Exception {
        GameConfig.enterHub();
        assertEquals(119, GameConfig.screens[GameConfig.screenCount - 1].screenId);
        // Login replaces screen 119 until 72 is alone on the stack, with phase at 1.
        frames(() -> GameConfig.screenCount == 1 && GameConfig.loggedIn);
        assertEquals(72, GameConfig.screens[0].screenId);
        assertEquals(1, GameConfig.phase);

        Widget popup = GameConfig.openScreen(128, -1);
        GameConfig.reportAction(2000, "spam", popup.children[0]);
        frames(() -> GameConfig.findScreen(154) != null);
        // Only the first five characters of messageText must match those of text 830150.
        assertEquals(GameConfig.textOf(830150).substring(0, 5), GameConfig.messageText.substring(0, 5));
        GameConfig.findScreen(154).state = -1;
        // After message 154 is closed, frames wait until popup 128 is gone too.
        frames(() -> GameConfig.findScreen(128) == null);
        assertEquals("2000", server.reports().get(0)[0]);

        GameConfig.startRequest(17, null, true);
        // Request 17 comes back with the one entry reported above, score 2000; poolIndex at
        // POOL_SIZE - 1 shows its task went back to the pool.
        frames(() -> GameConfig.pagedEntries.length == 1 && GameConfig.pagedEntries[0].name.equals("spam"));
        assertEquals(2000, GameConfig.pagedEntries[0].score);
        assertEquals(RequestTask.POOL_SIZE - 1, RequestTask.poolIndex);
    }

    @Test
    public void updateCheckAsksTheHostOnceAndTheServerForTheVersion() throws Exception {
        IMARPGAndroid midlet = new IMARPGAndroid();
        GameConfig.checkUpdate();
        // midlet.requests records the URLs the host was asked to open; starting the checker in
        // tasks[8] once more still leaves one URL.
        frames(() -> !midlet.requests.isEmpty() && GameConfig.latestVersion != null);
        ((VersionChecker) GameConfig.tasks[8]).start();
        Thread.sleep(200);
        assertEquals(Arrays.asList("http://127.0.0.1:8765/update"), midlet.requests);
        assertTrue(GameConfig.updateAvailable);
    }

    @Test
    public void serverRecordsComeBackFromTheRecordStore() {
        SaveRecord a = new SaveRecord();
        a.text = "A";
        a.gold = 20;
        a.allocImages(1);
        a.images[0] = new int[] {1203, 5};
        SaveRecord b = new SaveRecord();
        b.mode = 1;
        b.caption = "B";
        GameConfig.extraA = new SaveRecord[] {a};
        GameConfig.extraB = new SaveRecord[] {b};
        // true writes the arrays to the record store and false reads them back; extraC stays null
        // since nothing was written for it.
        SaveRecord.syncRecords(true);
        GameConfig.extraA = null;
        GameConfig.extraB = null;
        SaveRecord.syncRecords(false);
        assertEquals("A", GameConfig.extraA[0].text);
        assertEquals(20, GameConfig.extraA[0].gold);
        assertArrayEquals(new int[] {1203, 5}, GameConfig.extraA[0].images[0]);
        assertEquals("B", GameConfig.extraB[0].caption);
        assertNull(GameConfig.extraC);
        // A text changed and written again replaces the stored one.
        GameConfig.extraA[0].text = "新";
        SaveRecord.syncRecords(true);
        GameConfig.extraA = null;
        SaveRecord.syncRecords(false);
        assertEquals("新", GameConfig.extraA[0].text);
    }

    @Test
    public void offlineRequestsFailAndGiveTheirTaskBack() {
        GameConfig.networkEnabled = false;
        // POOL_SIZE + 1 requests with the network off each fail and give their task back, so
        // poolIndex ends at POOL_SIZE - 1.
        for (int i = 0; i < RequestTask.POOL_SIZE + 1; i++) {
            GameConfig.startRequest(29, null, true);
        }
        GameConfig.networkEnabled = true;
        assertEquals(RequestTask.POOL_SIZE - 1, RequestTask.poolIndex);
        RequestTask first = RequestTask.obtain(29, null);
        RequestTask second = RequestTask.obtain(29, null);
        // reset gives a task back to the pool; after first is reset, the next obtain returns a
        // task other than second, and resetting the rest restores the index.
        first.reset();
        RequestTask third = RequestTask.obtain(29, null);
        assertNotSame(second, third);
        second.reset();
        third.reset();
        assertEquals(RequestTask.POOL_SIZE - 1, RequestTask.poolIndex);
    }
}
