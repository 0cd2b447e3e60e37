// Stand-in for the J2ME host's RecordStoreNotFoundException (MIDP javax.microedition.rms), obfuscated name com.a.a.l.i.
package com.a.a.l;

public class i extends g {
    public i() {
    }

    public i(String message) {
        super(message);
    }
}
