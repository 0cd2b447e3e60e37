// Stand-in for the J2ME host's Connector (MIDP javax.microedition.io.Connector).
package javax.microedition.io;

import java.io.IOException;
import javax.microedition.io.file.FileConnection;

public class Connector {

    /**
     * The mode argument is ignored, whereas MIDP uses it to limit a connection to reading or
     * writing.
     */
    public static Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (name == null) {
            throw new ConnectionNotFoundException("null URL");
        }
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return new UrlHttpConnection(name, timeouts);
        }
        if (name.startsWith("file://")) {
            return new FileConnection(name);
        }
        throw new ConnectionNotFoundException("unsupported URL: " + name);
    }

    public static Connection open(String name) throws IOException {
        return open(name, 3, false);
    }
}
