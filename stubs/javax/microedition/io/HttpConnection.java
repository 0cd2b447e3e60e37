// Stand-in for the J2ME host's HttpConnection (MIDP javax.microedition.io.HttpConnection).
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Declares only a subset of the MIDP HttpConnection methods, with no header access.
 */
public interface HttpConnection extends Connection {
    void setRequestMethod(String m) throws IOException;

    DataOutputStream openDataOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;

    DataInputStream openDataInputStream() throws IOException;
}
