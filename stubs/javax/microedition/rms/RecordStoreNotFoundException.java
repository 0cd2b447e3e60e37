// Stand-in for the J2ME host's RecordStoreNotFoundException (MIDP javax.microedition.rms).
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException() {
    }

    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
