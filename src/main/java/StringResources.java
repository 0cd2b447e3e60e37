/*
 * Loads text resources into a Hashtable keyed by strings. load creates the table, reads a bundled
 * file line by line as UTF-8, skips the first line, and stores the rest under "0", "1" and so on,
 * in order. loadProperties adds "key: value" lines to that same table, so load must run first, and
 * get returns the stored string or the default given. readResource returns a whole resource as one
 * string, and extractValue cuts out the text that follows a key in such a string.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.enhance.MIDPHelper;

public class StringResources {
    private Hashtable table = null;
    int index = 0;

    /**
     * Key "a=" in "a=5\n" gives "5". Without a newline after the key, substring throws
     * StringIndexOutOfBoundsException.
     */
    static String extractValue(String text, String key) {
        int startIndex = text.indexOf(key) + key.length();
        int endIndex = text.indexOf('\n', startIndex);
        return text.substring(startIndex, endIndex);
    }

    /**
     * Drops CR and LF bytes and decodes the rest once a newline arrives. A last line that ends at
     * end of stream with no newline gives null, and so does a line longer than the 1024-byte
     * buffer, since the catch swallows the overflow.
     */
    private static String readLine(InputStream stream) {
    	String line = null;
        byte[] buffer = new byte[1024];
        int length = 0;
        int currentByte = 0;

        try {
            do {
                currentByte = stream.read();
                byte currentChar = (byte) currentByte;

                if (currentChar != '\r' && currentChar != '\n') {
                    buffer[length] = (byte) currentByte;
                    length++;
                }

                if ((byte) currentByte == '\n') {
                    return line = new String(buffer, 0, length, "UTF-8");
                }
            } while (currentByte != -1);

        } catch (Exception e) {
        }
        line = null;
        return line;
    }

    /**
     * Reads 255-byte chunks until read returns 0 or less, and closes the stream even if a read
     * throws.
     */
    static String readResource(String resourcePath)
            throws IOException {
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        try {
            is = MIDPHelper.getResourceAsStream(IMARPGAndroid.gameCore.getClass(),
                    resourcePath);
            byte[] buffer = new byte[255];
            while (true) {
                int readCount = is.read(buffer);
                if (readCount <= 0) {
                    break;

                }
                sb.append(new String(buffer, 0, readCount, "UTF-8"));
            }

        } finally {
            if (is != null) {
                is.close();

            }
        }
        return sb.toString();
    }

    /**
     * The table exists only between load and clear.
     */
    public String get(String key, String defaultValue) {
    	String entry = (String) this.table.get(key);
        return entry != null ? entry : defaultValue;
    }

    public void clear() {
        index = 0;
        if (this.table != null) {
            this.table.clear();
            this.table = null;
        }
    }

    public void load(String filename) throws IOException {
    	this.table = new Hashtable();

        // For a missing resource stream is null. The first readLine then fails inside its own
        // catch and returns null, so the table stays empty.
        InputStream stream = MIDPHelper.getResourceAsStream("".getClass(), filename);
        DataInputStream fileStream = new DataInputStream(stream);
        String line = null;

        try {
            // the first line is a header and is skipped
            readLine(fileStream);
            while ((line = readLine(fileStream)) != null) {
                // index is not reset here, so numbering continues from its current value unless
                // clear ran first.
                this.table.put("" + index, line.substring(0, line.length()));
                index++;
            }
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Lines of three or more characters that do not start with '/' are split at the first colon
     * and trimmed, so "a : b" stores "b" under "a". Keys that repeat replace the earlier value.
     */
    public void loadProperties(String filename) throws IOException {
        InputStream stream = MIDPHelper.getResourceAsStream("".getClass(), filename);
        DataInputStream fileStream = new DataInputStream(stream);
        String line = null;
        try {
            while ((line = readLine(fileStream)) != null) {
                if (line.length() > 2 && line.charAt(0) != '/') {
                    int separatorIndex = line.indexOf(":");
                    if (separatorIndex != -1) {
                        String key = line.substring(0, separatorIndex);
                        String value = line.substring(separatorIndex + 1, line.length());
                        key = key.trim();
                        value = value.trim();
                        this.table.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

}
