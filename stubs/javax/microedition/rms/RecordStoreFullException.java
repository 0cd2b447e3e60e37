// Stand-in for the J2ME host's RecordStoreFullException (MIDP javax.microedition.rms).
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException {
    public RecordStoreFullException() {
    }

    public RecordStoreFullException(String message) {
        super(message);
    }
}
