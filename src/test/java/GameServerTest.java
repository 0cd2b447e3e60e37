import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's requests (RequestTask) against the server stand-in. The server is also the HTTP
 * proxy, so the route request to router.example reaches it and nothing leaves the machine.
 */
public class GameServerTest {
    static GameServer server;
    static String gameUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        GameConfig.loadData();
        // app = "DAF" + the suffix on line 2 of /res
        gameUrl = "http://127.0.0.1:" + server.port() + "/game/DAFMSMM";
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Before
    public void online() {
        GameConfig.networkEnabled = true;
        GameConfig.serverUrl = gameUrl;
    }

    @Test
    public void routeGivesThisServersAddress() {
        int before = server.requestCount();
        GameConfig.serverUrl = null;
        GameConfig.startRequest(32, null, true);
        assertEquals(gameUrl, GameConfig.serverUrl);
        assertEquals(before + 1, server.requestCount());
    }

    @Test
    public void syncLogsInThenFillsTheRanking() throws Exception {
        Member member = new Member("7");
        member.selected = true;
        Member.list.addElement(member);
        GameConfig.allMembers = new Member[] {member};
        GameConfig.rankEntries = new ListEntry[0];
        GameConfig.loggedIn = false;
        GameConfig.startRequest(17, null, true);
        assertTrue(GameConfig.loggedIn);
        // the login's own sync fills the ranking
        for (int i = 0; i < 100 && GameConfig.rankEntries.length == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, GameConfig.rankEntries.length);
        assertEquals("7", GameConfig.rankEntries[0].name);
        assertEquals(200, GameConfig.rankEntries[0].score);
    }

    @Test
    public void updateCheckSendsTheVersion() throws Exception {
        GameConfig.responseMessage = null;
        GameConfig.startRequest(29, null, true);
        assertEquals(GameConfig.version, server.lastVersion());
        assertEquals("OK", GameConfig.responseMessage);
        assertEquals(gameUrl, GameConfig.serverUrl);

        Hashtable reply = ReplyParser.parseResponse(post(gameUrl, "id=180&pd=1&ver=1.0.9"), 0);
        assertEquals("1.1", reply.get("ver"));
        assertEquals(1, reply.get("up"));
        assertEquals("{ver:'1.1',up:0}", post(gameUrl, "id=180&pd=1&ver=1.10"));
        assertEquals("{ver:'1.1',up:0}", post(gameUrl, "id=180&pd=1&ver=1.1.0"));
    }

    @Test
    public void reportIsRecorded() throws Exception {
        GameConfig.actionCode = 5;
        GameConfig.actionContent = "a=b c";
        int before = server.reports().size();
        GameConfig.startRequest(30, null, true);
        assertEquals(before + 1, server.reports().size());
        String[] last = server.reports().get(before);
        assertEquals("5", last[0]);
        assertEquals("a=b c", last[1]);
        assertEquals("{ac:" + (before + 2) + ",cid:9}", post(gameUrl, "id=181&pd=1&cid=9&con=x"));
    }

    @Test
    public void refusedRequestsGetErrorStatuses() throws Exception {
        assertEquals("400", post(gameUrl, "id=122&pd=1&obj={ob:[]}&cid="));
        assertEquals("400", post(gameUrl, "id=122&pd=1&cid=7,"));
        assertEquals("400", post(gameUrl, "id=180&pd=1&ver=1.x"));
        assertEquals("404", post(gameUrl, "id=999&pd=1"));
        assertEquals("404", post("http://127.0.0.1:" + server.port() + "/nowhere", "id=180&pd=1&ver=1"));
    }

    @Test
    public void serverErrorLeavesPoolAndUrlAsTheyWere() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        for (String url : new String[] {"http://127.0.0.1:" + closedPort + "/game/DAFMSMM",
                "http://127.0.0.1:" + server.port() + "/nowhere"}) {
            GameConfig.serverUrl = url;
            int pool = RequestTask.poolIndex;
            GameConfig.startRequest(29, null, true);
            assertEquals(pool, RequestTask.poolIndex);
            assertEquals(url, GameConfig.serverUrl);
        }
    }

    @Test
    public void noNetworkSendsNothing() {
        int before = server.requestCount();
        GameConfig.networkEnabled = false;
        try {
            GameConfig.startRequest(29, null, true);
        } finally {
            GameConfig.networkEnabled = true;
        }
        assertEquals(before, server.requestCount());
    }

    /** Posts the body straight to the server; the reply on 200, else the status code. */
    static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            return String.valueOf(c.getResponseCode());
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
