// Stand-in for the J2ME host's RecordStoreException (MIDP javax.microedition.rms), obfuscated name com.a.a.l.g.
package com.a.a.l;

public class g extends Exception {
    public g() {
    }

    public g(String message) {
        super(message);
    }
}
