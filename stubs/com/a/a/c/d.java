// Stand-in for the J2ME host's Connector (MIDP javax.microedition.io.Connector), obfuscated name com.a.a.c.d.
package com.a.a.c;

import java.io.IOException;

public class d {

    /** open(name, mode, timeouts) */
    public static b a(String name, int mode, boolean timeouts) throws IOException {
        if (name == null) {
            throw new c("null URL");
        }
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return new UrlHttpConnection(name, timeouts);
        }
        if (name.startsWith("file://")) {
            return new com.a.a.d.b(name);
        }
        throw new c("unsupported URL: " + name);
    }

    /** open(name) */
    public static b as(String name) throws IOException {
        return a(name, 3, false);
    }
}
