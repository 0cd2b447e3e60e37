// Stand-in for the J2ME host's HttpConnection (MIDP javax.microedition.io.HttpConnection), obfuscated name com.a.a.c.h.
package com.a.a.c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface h extends b {
    void setRequestMethod(String m) throws IOException;

    /** openDataOutputStream */
    DataOutputStream cr() throws IOException;

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;

    /** openDataInputStream */
    DataInputStream cp() throws IOException;
}
