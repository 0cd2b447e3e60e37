// Stand-in for the J2ME host's HTTP connection implementation, backed by java.net.HttpURLConnection.
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlHttpConnection implements HttpConnection {
    private final HttpURLConnection conn;

    UrlHttpConnection(String url, boolean timeouts) throws IOException {
        conn = (HttpURLConnection) new URL(url).openConnection();
        if (timeouts) {
            // Fixed ten-second limits; MIDP leaves the length of its timeouts to the
            // implementation.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
        }
    }

    @Override
    public void setRequestMethod(String m) throws IOException {
        conn.setRequestMethod(m);
        if ("POST".equals(m)) {
            conn.setDoOutput(true);
        }
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(conn.getOutputStream());
    }

    @Override
    public int getResponseCode() throws IOException {
        return conn.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return conn.getResponseMessage();
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        // Throws on a 4xx or 5xx status, unlike MIDP, which still returns the reply body.
        return new DataInputStream(conn.getInputStream());
    }

    /** Streams already opened stay usable, as in MIDP; closing them releases the socket. */
    @Override
    public void close() {
    }
}
