// Stand-in for the J2ME host's Connection (MIDP javax.microedition.io.Connection), obfuscated name com.a.a.c.b.
package com.a.a.c;

import java.io.IOException;

public interface b {
    void close() throws IOException;
}
