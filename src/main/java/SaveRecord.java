/*
 * Holds records of four int fields, two strings and a two-column int matrix, and turns arrays of
 * them into a brace-and-colon text that is kept in RMS. To save, syncRecords() has
 * appendSettings() join serialize() of GameConfig's seventeen lists extraA to extraQ between
 * openTag and closeTag. It then writes the UTF-8 bytes as the single record of a store named from
 * GameConfig.recordPrefix. To load, it joins and decodes every record of that store, passes the
 * trimmed text to ReplyParser, and GameConfig then refreshes player, party and items. On a
 * failure, either path records the exception in GameConfig and tries to delete the store.
 */
import java.lang.reflect.Array;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveRecord implements ConstantsTable {
    /**
     * serialize() writes the four int fields as md, gp, tp and ep, and the two strings as te and
     * cc.
     */
    int mode;
    int gold;
    int time;
    int exp;
    String caption;
    /**
     * serialize() scans each row column by column; allocImages() gives rows of two columns.
     */
    int[][] images;
    /**
     * A save with every list empty writes openTag directly followed by closeTag, giving {c:[]}.
     */
    static String openTag = "{c:[";
    static String closeTag = "]}";
    String text;

    public SaveRecord() {
        mode = 0;
        gold = 0;
        time = 0;
        exp = 0;
        this.images = null;
        this.text = null;
        this.caption = null;
    }

    /**
     * Copies every field. images is assigned, not cloned, so both records share one matrix and a
     * change to a row shows in both.
     */
    void copyFrom(SaveRecord source) {
        mode = source.mode;
        gold = source.gold;
        time = source.time;
        exp = source.exp;
        images = source.images;
        text = source.text;
        caption = source.caption;
    }

    /**
     * Builds a rows-by-2 matrix through reflection with every entry 0; a negative rows makes
     * Array.newInstance throw NegativeArraySizeException.
     */
    public void allocImages(int rows) {
        int[] dimensions = {rows, 2};
        images = (int[][]) Array.newInstance(int.class, dimensions);
    }

    /**
     * Returns the record to the constructor's state; each test only skips a write, so the result
     * is the same as assigning all seven fields.
     */
    void clear() {
        if (mode != 0) {
            mode = 0;
        }
        if (gold != 0) {
            gold = 0;
        }
        if (time != 0) {
            time = 0;
        }
        if (exp != 0) {
            exp = 0;
        }
        if (text != null) {
            text = null;
        }
        if (caption != null) {
            caption = null;
        }
        if (images != null) {
            images = null;
        }
    }

    /**
     * Wraps the value in single quotes and adds a trailing comma, so te and Hero give te:'Hero',.
     * A null value is concatenated as the text null.
     */
    private static String textEntry(String key, String value) {
        return key + ":'" + value + "',";
    }

    /**
     * Writes key:value, with a trailing comma, so md and 3 give md:3,. Every entry keeps its
     * comma, so a record without images ends in ,}.
     */
    private static String numberEntry(String key, int value) {
        return key + ":" + value + ",";
    }

    private static String pairEntry(int key, int value) {
        return key + ":" + value + ",";
    }

    /**
     * Appends serialize() of each list in the order extraA to extraQ and then closeTag. A comma
     * goes in front of a piece only when the text ends in neither a comma nor an opening bracket
     * and the piece is not empty. The first piece after openTag therefore takes no comma, and
     * empty lists add nothing. Example: extraA gives {P}, extraB is empty and extraC gives {Q},
     * producing {c:[{P},{Q}]}. serialize() runs twice per list, once for the test and once for the
     * append.
     */
    static String appendSettings(String settingsText) {
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraA).equals("")) {
                settingsText = settingsText + "," + serialize(GameConfig.extraA);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraA);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraA);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraB).equals("")) {
                settingsText = settingsText + "," + serialize(GameConfig.extraB);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraB);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraB);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraC).equals("")) {
                settingsText = settingsText + "," + serialize(GameConfig.extraC);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraC);
            }
        } else {
            settingsText = settingsText + serialize(GameConfig.extraC);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraD).equals("")) {
                settingsText = settingsText + "," + serialize(GameConfig.extraD);
            } else {
                settingsText = settingsText + serialize(GameConfig.extraD);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraD);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraE).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraE);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraE);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraE);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraF).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraF);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraF);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraF);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraG).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraG);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraG);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraG);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraH).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraH);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraH);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraH);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraI).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraI);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraI);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraI);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraJ).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraJ);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraJ);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraJ);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraK).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraK);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraK);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraK);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraL).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraL);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraL);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraL);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraM).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraM);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraM);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraM);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraN).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraN);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraN);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraN);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraO).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraO);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraO);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraO);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraP).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraP);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraP);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraP);
        }
        if (lastNotComma(settingsText) && lastNotBracket(settingsText)) {
            if (!serialize(GameConfig.extraQ).equals("")) {
                 settingsText = settingsText + "," + serialize(GameConfig.extraQ);
            } else {
                 settingsText = settingsText + serialize(GameConfig.extraQ);
            }
        } else {
             settingsText = settingsText + serialize(GameConfig.extraQ);
        }
        // closeTag closes the bracket and brace that openTag opened.
        return settingsText + closeTag;
    }

    /**
     * Writes each record as one brace-wrapped group and joins the groups with commas. A null or
     * empty array gives the empty string, which appendSettings() treats as nothing to add.
     * Example: one record with mode 2, text a, gold 10, time 5, caption b, exp 7 and no images
     * gives {md:2,te:'a',gp:10,tp:5,cc:'b',ep:7,}.
     */
    public static String serialize(SaveRecord[] records) {
        String serialized = "";
        if (records != null && records.length > 0) {
            for (int i = 0; i < records.length; i++) {
                String pending;
                if (i > 0) {
                    pending = serialized + ",{";
                } else {
                    pending = serialized + "{";
                }
                pending += numberEntry("md", records[i].mode);
                pending += textEntry("te", records[i].text);
                pending += numberEntry("gp", records[i].gold);
                pending += numberEntry("tp", records[i].time);
                pending += textEntry("cc", records[i].caption);
                pending += numberEntry("ep", records[i].exp);
                // A null or zero-length images leaves out the im key entirely.
                if (records[i].images != null && records[i].images.length > 0) {
                    pending = pending + "im:[";
                    // values above 1000 open a pair, other positive values close it
                    for (int row = 0; row < records[i].images.length; row++) {
                        for (int column = 0; column < records[i].images[row].length; column++) {
                            if (records[i].images[row][column] > 1000) {
                                // A pair after one already written takes a leading comma.
                                // Example: rows {1203, 5} and {1310, 2} give
                                // im:[[1203,5],[1310,2]]; zero and negative values are skipped.
                                if (lastNotBracket(pending)) {
                                    pending = pending + ",[" + records[i].images[row][column];
                                } else {
                                    pending = pending + "[" + records[i].images[row][column];
                                }
                            } else if (records[i].images[row][column] > 0) {
                                pending = pending + "," + records[i].images[row][column] + "]";
                            }
                        }
                    }
                    // Closes the im list; rows holding no value above zero give im:[].
                    pending = pending + "]";
                }
                // pending always starts from the text of all earlier records, so serialized grows
                // by one group per record.
                serialized = pending + "}";
            }
        }
        return serialized;
    }

    /**
     * Saves when save is true and loads otherwise, returning 0 in each case. Failures inside the
     * store operations are caught, printed and stored in GameConfig.lastException and lastError
     * rather than thrown.
     */
    public static int syncRecords(boolean save) {

        // Starting from openTag gives appendSettings() a non-empty text whose last character it
        // can test.
        String settingsText = openTag;
        RecordStore store = null;
        try {
            // A failed open is caught here, leaving store null.
            store = RecordStore.openRecordStore(GameConfig.recordPrefix + "_SERVER", true);

        } catch (Exception e) {

        }

        if (save) {
            settingsText = appendSettings(settingsText);
            try {
                // The text is stored as UTF-8 bytes, the same charset the load branch decodes
                // with.
                byte[] data = settingsText.getBytes("UTF-8");
                // With getNumRecords() at least 1, closeRecordStore() and deleteRecordStore() run and
                // the same name is opened again before the single addRecord() write.
                if (store.getNumRecords() >= 1) {
                    // MIDP's deleteRecordStore() fails while the store is open, so the store is
                    // closed first. Deleting and reopening leaves the new text as the only record,
                    // and the load loop reads it from id 1.
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(GameConfig.recordPrefix + "_SERVER");
                    store = RecordStore.openRecordStore(GameConfig.recordPrefix + "_SERVER", true);
                }
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            } catch (Exception e) {
                // On failure, closeRecordStore() and deleteRecordStore() are run on the same name, and
                // any failure there is only printed.
                e.printStackTrace();GameConfig.lastException = e;GameConfig.lastError="RMS_SERVER "+e.getMessage();
                // RecordStoreFullException and RecordStoreNotFoundException extend
                // RecordStoreException, so Java requires their handlers first. If the failure came
                // after the store was closed, closeRecordStore() throws
                // RecordStoreNotOpenException, the RecordStoreException handler takes it, and the
                // delete is not reached.
                try {
                    // The store still open from above is the one closed and deleted.
                    if (store == null) {
                        // This branch is reached when the first open failed; a second failure here
                        // goes to the handlers below.
                        store = RecordStore.openRecordStore(GameConfig.recordPrefix + "_SERVER", true);
                    }
                    if (store != null) {
                        store.closeRecordStore();

                        try {
                            RecordStore.deleteRecordStore(GameConfig.recordPrefix + "_SERVER");
                        } catch (Exception deleteException) {
                            deleteException.printStackTrace();
                        }
                    }
                } catch (RecordStoreFullException cleanupException) {
                    cleanupException.printStackTrace();
                } catch (RecordStoreNotFoundException cleanupException) {
                    cleanupException.printStackTrace();
                } catch (RecordStoreException cleanupException) {
                    cleanupException.printStackTrace();
                }
            }

        } else {
            try {
               // A single zero byte seeds the buffer; it is also what gets written when getNumRecords() is 0.
               byte[] data = new byte[1];
               data[0] = 0;
                // A null store from a failed open throws NullPointerException here, and the catch
                // below then tries to reopen and delete the store.
                int recordCount = store.getNumRecords();
               if (recordCount != 0) {
                   // Record ids run from 1 to getNumRecords() inclusive.
                   for (int i = 1; i <= recordCount; i++) {
                       // Each record's bytes follow the zero seed, so a store holding several
                       // records is read as one continuous text.
                       data = concatBytes(data, store.getRecord(i));
                   }
                   settingsText = new String(data, 0, data.length, "UTF-8");
                   // trim() drops characters at or below a space from both ends, which removes the
                   // leading zero byte. A store holding only the zero byte written on a first load
                   // therefore becomes the empty string, and parsing is skipped.
                   settingsText = settingsText.trim();
                   if (!settingsText.equals("")) {
                       ReplyParser.parseResponse(settingsText, 0);
                       // The refreshes run only after a non-empty text has been parsed.
                       GameConfig.refreshPlayer();
                       GameConfig.refreshParty();
                       GameConfig.refreshItems();
                   }
               } else {
                   store.addRecord(data, 0, data.length);
               }
               store.closeRecordStore();

            } catch (Exception e) {
                e.printStackTrace();GameConfig.lastException = e;GameConfig.lastError="RMS_SERVER "+e.getMessage();
                // The same cleanup as in the save branch: a store that could not be read is closed
                // and deleted, so the next load starts from a new, empty store.
                try {
                    // The store still open from above is the one closed and deleted.
                    if (store == null) {
                        store = RecordStore.openRecordStore(GameConfig.recordPrefix + "_SERVER", true);
                    }
                    if (store != null) {
                        store.closeRecordStore();

                        try {
                            RecordStore.deleteRecordStore(GameConfig.recordPrefix + "_SERVER");
                        } catch (Exception deleteException) {
                            deleteException.printStackTrace();
                        }
                    }
                } catch (RecordStoreFullException cleanupException) {
                    cleanupException.printStackTrace();
                } catch (RecordStoreNotFoundException cleanupException) {
                    cleanupException.printStackTrace();
                } catch (RecordStoreException cleanupException) {
                    cleanupException.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Reads the last character, so text must not be empty or charAt(-1) throws
     * StringIndexOutOfBoundsException. The callers here pass text that starts with openTag or an
     * opening brace.
     */
    static boolean lastNotBracket(String text) {
        return text.charAt(text.length() - 1) != '[';
    }

    /**
     * Has the same precondition as lastNotBracket(), and is used with it to decide whether a
     * separator comma is needed.
     */
    static boolean lastNotComma(String text) {
        return text.charAt(text.length() - 1) != ',';
    }

    /**
     * Copies the references into a new array of the same length, so the strings themselves are
     * shared. A null source throws NullPointerException.
     */
    static String[] copyStrings(String[] source) {
        String[] copy = new String[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i];
        }
        return copy;
    }

    /**
     * A deep copy in which each row gets its own array sized to the source row. Jagged rows keep
     * their lengths, and later writes to the copy leave the source unchanged. A null source or row
     * throws NullPointerException.
     */
    static int[][] copyMatrix(int[][] source) {
        int[][] copy = new int[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = new int[source[i].length];
            for (int j = 0; j < source[i].length; j++) {
                copy[i][j] = source[i][j];
            }
        }
        return copy;
    }

    static int[] copyInts(int[] source) {
        int[] copy = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i];
        }
        return copy;
    }

    /**
     * Joins the arrays byte for byte, so the UTF-8 text is kept whatever the platform charset.
     */
    static byte[] concatBytes(byte[] first, byte[] second) {
        // Example: the one-byte zero seed joined with a 40-byte record gives 41 bytes, with the
        // seed at index 0 and the record from index 1.
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
