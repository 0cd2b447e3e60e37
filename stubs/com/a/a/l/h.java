// Stand-in for the J2ME host's RecordStoreFullException (MIDP javax.microedition.rms), obfuscated name com.a.a.l.h.
package com.a.a.l;

public class h extends g {
    public h() {
    }

    public h(String message) {
        super(message);
    }
}
