// Stand-in for the J2ME host's RecordStore (MIDP javax.microedition.rms.RecordStore).
// Each store is one file in the folder System.getProperty("rms.dir", "rms"): record count, then length + bytes per record.
// As in MIDP, opening an open store hands back the same store, it closes when each open is closed,
// and an open store cannot be deleted.
package javax.microedition.rms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordStore {
    private final File file;
    private final List<byte[]> records;
    private boolean closed;
    private int opens = 1;
    private static final Map<File, RecordStore> OPEN = new HashMap<>();

    private RecordStore(File file, List<byte[]> records) {
        this.file = file;
        this.records = records;
    }

    /** A store that is not open is read from its file. */
    public static synchronized RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
        // Any name length is accepted here, including an empty one, while MIDP takes names of 1 to
        // 32 characters and throws IllegalArgumentException for any other.
        File file = fileFor(name).getAbsoluteFile();
        RecordStore open = OPEN.get(file);
        if (open != null && file.isFile()) {
            open.opens++;
            return open;
        }
        RecordStore store = read(file, name, createIfNecessary);
        OPEN.put(file, store);
        return store;
    }

    private static RecordStore read(File file, String name, boolean createIfNecessary) throws RecordStoreException {
        if (!file.isFile()) {
            if (!createIfNecessary) {
                throw new RecordStoreNotFoundException("record store not found: " + name);
            }
            RecordStore store = new RecordStore(file, new ArrayList<>());
            store.save();
            return store;
        }
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file.toPath()))) {
            int count = in.readInt();
            List<byte[]> records = new ArrayList<>(count);
            for (int n = 0; n < count; n++) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.add(data);
            }
            return new RecordStore(file, records);
        } catch (IOException e) {
            throw new RecordStoreException("cannot read record store " + name + ": " + e);
        }
    }

    public static synchronized void deleteRecordStore(String name) throws RecordStoreException {
        File file = fileFor(name).getAbsoluteFile();
        if (!file.isFile()) {
            throw new RecordStoreNotFoundException("record store not found: " + name);
        }
        if (OPEN.containsKey(file)) {
            throw new RecordStoreException("record store is open: " + name);
        }
        if (!file.delete()) {
            throw new RecordStoreException("cannot delete record store " + name);
        }
    }

    public synchronized int getNumRecords() throws RecordStoreException {
        checkOpen();
        return records.size();
    }

    public void closeRecordStore() throws RecordStoreException {
        synchronized (RecordStore.class) {
            checkOpen();
            if (--opens == 0) {
                closed = true;
                OPEN.remove(file);
            }
        }
    }

    /** Returns the new record id (ids start at 1). */
    public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        checkOpen();
        // This stub never throws RecordStoreFullException, which MIDP raises when the store has no
        // room left; only a failing file write gives an error here.
        records.add(copy(data, offset, numBytes));
        save();
        return records.size();
    }

    /** Null when the record holds no data, as in MIDP. */
    public synchronized byte[] getRecord(int id) throws RecordStoreException {
        checkOpen();
        checkId(id);
        byte[] data = records.get(id - 1);
        return data.length == 0 ? null : data.clone();
    }

    private void checkOpen() throws RecordStoreException {
        // A closed store throws a plain RecordStoreException in this stub, where MIDP throws its
        // subclass RecordStoreNotOpenException.
        if (closed) {
            throw new RecordStoreException("record store is closed");
        }
    }

    private void checkId(int id) throws RecordStoreException {
        if (id < 1 || id > records.size()) {
            // A bad id throws a plain RecordStoreException in this stub, where MIDP throws its
            // subclass InvalidRecordIDException.
            throw new RecordStoreException("invalid record id " + id);
        }
    }

    private static byte[] copy(byte[] data, int offset, int numBytes) {
        return data == null ? new byte[0] : Arrays.copyOfRange(data, offset, offset + numBytes);
    }

    private void save() throws RecordStoreException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(records.size());
            for (byte[] data : records) {
                out.writeInt(data.length);
                out.write(data);
            }
            out.flush();
            File dir = file.getAbsoluteFile().getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create folder " + dir);
            }
            Files.write(file.toPath(), bytes.toByteArray());
        } catch (IOException e) {
            throw new RecordStoreException("cannot write record store: " + e);
        }
    }

    /** Letters, digits, '-' and '.' are kept; any other char becomes '_' and four hex digits. */
    private static File fileFor(String name) throws RecordStoreException {
        if (name == null) {
            throw new RecordStoreException("null record store name");
        }
        StringBuilder safe = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '.') {
                safe.append(ch);
            } else {
                safe.append(String.format("_%04x", (int) ch));
            }
        }
        return new File(System.getProperty("rms.dir", "rms"), safe + ".rms");
    }
}
