// Stand-in of the game's server: answers the game's four requests (route 32, login 17, version 29, report 30) from what they carry;
// a login reply after new reports pushes them to the game as a message.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A JDK HTTP server on 127.0.0.1. It answers requests sent to it directly and requests that reach
 * it as an HTTP proxy (absolute URI in the request line), routing by the URI's path:
 * GET /api/forward?pid=&app= gives the address of this server, POST /game/... answers by the body's id.
 * Replies are in the game's brace format; a bad request gets 400, an unknown path or id 404.
 */
public final class GameServer {
    private final HttpServer http;
    private final String latest = "1.1";
    private final Map<String, Integer> logins = new HashMap<>();
    private final Map<String, Integer> syncs = new HashMap<>();
    private final List<String[]> reports = new ArrayList<>();
    private int requests;
    private int pushed;
    private String push;

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Requests received so far, answered or refused. */
    public synchronized int requestCount() { return requests; }

    /** The reports received so far, each {code, content}. */
    public synchronized List<String[]> reports() { return new ArrayList<>(reports); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        ++requests;
        URI uri = ex.getRequestURI(); // absolute (http://router.example/...) when sent through the proxy
        String method = ex.getRequestMethod(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8), reply = null;
        int status = 200;
        try {
            if (uri.getPath().equals("/api/forward") && method.equals("GET")) reply = route(form(uri.getRawQuery()));
            else if (uri.getPath().startsWith("/game/") && method.equals("POST")) reply = game(form(body));
            if (reply == null) { status = 404; reply = "unknown request"; }
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = "bad request: " + e.getMessage();
        }
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        all.write(reply.getBytes(UTF_8));
        if (push != null && status == 200) {
            // a pushed message rides after the reply: a newline, its type, then the text as writeUTF
            all.write('\n');
            java.io.DataOutputStream frame = new java.io.DataOutputStream(all);
            frame.writeByte(9);
            frame.writeUTF(push);
        }
        push = null;
        byte[] bytes = all.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(Map<String, String> q) {
        need(q, "pid");
        return "{url:" + quote("http://127.0.0.1:" + port() + "/game/" + need(q, "app")) + "}";
    }

    /** The body's id picks the request; null (404) for an id the game does not send. */
    private String game(Map<String, String> f) {
        String id = need(f, "id");
        if (!id.matches("122|180|181")) return null;
        String pd = need(f, "pd");
        if (id.equals("122")) {
            StringBuilder rk = new StringBuilder();
            for (String member : need(f, "cid").split(",")) {
                int n = syncs.merge(member, 1, Integer::sum);
                rk.append(rk.length() > 0 ? "," : "").append("{n:'").append(member).append("',s:").append(n * 100).append('}');
            }
            if (pushed < reports.size()) {
                StringBuilder ls = new StringBuilder();
                for (String[] r : reports.subList(pushed, reports.size())) {
                    ls.append(ls.length() > 0 ? "," : "").append("{n:").append(quote(r[1])).append(",s:").append(r[0]).append('}');
                }
                push = "{ls:[" + ls + "]}";
                pushed = reports.size();
            }
            return "{rk:[" + rk + "],lg:" + logins.merge(pd, 1, Integer::sum) + "}";
        } else if (id.equals("180")) {
            int up = compare(need(f, "ver"), latest) < 0 ? 1 : 0;
            return "{ver:" + quote(latest) + ",up:" + up + "}";
        } else {
            String code = need(f, "cid");
            reports.add(new String[] {code, f.getOrDefault("con", "")});
            return "{ac:" + reports.size() + ",cid:" + code + "}";
        }
    }

    /** Compares dotted numbers, a missing part counting as 0: 1.0 < 1.1 < 1.10, 1 == 1.0; else 400. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** k=v&k=v, split on & and the first =; the game does not URL-encode the values. */
    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + key);
        return v;
    }

    /** A string in single quotes. */
    private static String quote(String s) {
        return "'" + s + "'";
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(Integer.getInteger("gameserver.port", 8765));
        System.out.println("GameServer listening on http://127.0.0.1:" + server.port() + "/ (also as an HTTP proxy)");
    }
}
