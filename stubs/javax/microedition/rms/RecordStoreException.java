// Stand-in for the J2ME host's RecordStoreException (MIDP javax.microedition.rms).
package javax.microedition.rms;

public class RecordStoreException extends Exception {
    public RecordStoreException() {
    }

    public RecordStoreException(String message) {
        super(message);
    }
}
