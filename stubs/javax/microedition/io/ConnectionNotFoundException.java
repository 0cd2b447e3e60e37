// Stand-in for the J2ME host's ConnectionNotFoundException (MIDP javax.microedition.io).
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
    public ConnectionNotFoundException() {
    }

    public ConnectionNotFoundException(String message) {
        super(message);
    }
}
