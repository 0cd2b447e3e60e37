// Stand-in for the J2ME host's ConnectionNotFoundException (MIDP javax.microedition.io), obfuscated name com.a.a.c.c.
package com.a.a.c;

import java.io.IOException;

public class c extends IOException {
    public c() {
    }

    public c(String message) {
        super(message);
    }
}
