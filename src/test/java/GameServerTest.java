/*
 * Runs RequestTask requests against a local GameServer that also serves as the HTTP proxy of the
 * test JVM. startServer sets up record storage, the server and the proxy properties before
 * loadData runs. Each test then turns networking on and points serverUrl at the server. stopServer
 * clears the proxy properties before stopping the server.
 */
import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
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
        // Port 0 lets the system pick a free port, which is read back through port().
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
        // With serverUrl null, request 32 fetches the route. It must set the URL to this server's
        // game address using exactly one request.
        GameConfig.startRequest(32, null, true);
        assertEquals(gameUrl, GameConfig.serverUrl);
        assertEquals(before + 1, server.requestCount());
    }

    @Test
    public void serverErrorLeavesPoolAndUrlAsTheyWere() throws Exception {
        int closedPort;
        // Binding and closing a socket yields a port where nothing listens, so the connection is
        // refused. The /nowhere path instead gets an answer from the running server.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        for (String url : new String[] {"http://127.0.0.1:" + closedPort + "/game/DAFMSMM",
                "http://127.0.0.1:" + server.port() + "/nowhere"}) {
            GameConfig.serverUrl = url;
            int pool = RequestTask.poolIndex;
            GameConfig.startRequest(29, null, true);
            // A failed request must leave poolIndex as it was and must not rewrite serverUrl.
            assertEquals(pool, RequestTask.poolIndex);
            assertEquals(url, GameConfig.serverUrl);
        }
    }
}
