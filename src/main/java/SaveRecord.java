import java.lang.reflect.Array;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds one saved entry and builds the brace text stored under recordPrefix + "_SERVER", wrapped
 * by openTag and closeTag.
 */
public class SaveRecord implements ConstantsTable {
    int mode;
    int gold;
    int time;
    int exp;
    String caption;
    int[][] images;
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
     * Copies fields by reference, so afterwards both records share the same images array.
     */
    void copyFrom(SaveRecord src) {
        mode = src.mode;
        gold = src.gold;
        time = src.time;
        exp = src.exp;
        images = src.images;
        text = src.text;
        caption = src.caption;
    }

    public void allocImages(int rows) {
        int[] dimensions = {rows, 2};
        images = (int[][]) Array.newInstance(int.class, dimensions);
    }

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
     * The value goes between single quotes as is. A null value becomes the text null through
     * string concatenation.
     */
    private static String textEntry(String key, String value) {
        return key + ":'" + value + "',";
    }

    /**
     * Example: numberEntry("gp", 20) gives gp:20, with the trailing comma kept inside the record.
     */
    private static String numberEntry(String key, int value) {
        return key + ":" + value + ",";
    }

    private static String pairEntry(int key, int value) {
        return key + ":" + value + ",";
    }

    /**
     * Appends the seventeen lists in a fixed order, then closes with closeTag. A comma is added
     * only when the text does not already end with ',' or '[' and the next piece is non-empty.
     * Example: "{c:[" plus two non-empty lists gives "{c:[{...},{...}]}".
     */
    static String appendSettings(String str) {
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraA).equals("")) {
                str = str + "," + serialize(GameConfig.extraA);
            } else {
                 str = str + serialize(GameConfig.extraA);
            }
        } else {
             str = str + serialize(GameConfig.extraA);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraB).equals("")) {
                str = str + "," + serialize(GameConfig.extraB);
            } else {
                 str = str + serialize(GameConfig.extraB);
            }
        } else {
             str = str + serialize(GameConfig.extraB);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraC).equals("")) {
                str = str + "," + serialize(GameConfig.extraC);
            } else {
                 str = str + serialize(GameConfig.extraC);
            }
        } else {
            str = str + serialize(GameConfig.extraC);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraD).equals("")) {
                str = str + "," + serialize(GameConfig.extraD);
            } else {
                str = str + serialize(GameConfig.extraD);
            }
        } else {
             str = str + serialize(GameConfig.extraD);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraE).equals("")) {
                 str = str + "," + serialize(GameConfig.extraE);
            } else {
                 str = str + serialize(GameConfig.extraE);
            }
        } else {
             str = str + serialize(GameConfig.extraE);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraF).equals("")) {
                 str = str + "," + serialize(GameConfig.extraF);
            } else {
                 str = str + serialize(GameConfig.extraF);
            }
        } else {
             str = str + serialize(GameConfig.extraF);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraG).equals("")) {
                 str = str + "," + serialize(GameConfig.extraG);
            } else {
                 str = str + serialize(GameConfig.extraG);
            }
        } else {
             str = str + serialize(GameConfig.extraG);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraH).equals("")) {
                 str = str + "," + serialize(GameConfig.extraH);
            } else {
                 str = str + serialize(GameConfig.extraH);
            }
        } else {
             str = str + serialize(GameConfig.extraH);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraI).equals("")) {
                 str = str + "," + serialize(GameConfig.extraI);
            } else {
                 str = str + serialize(GameConfig.extraI);
            }
        } else {
             str = str + serialize(GameConfig.extraI);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraJ).equals("")) {
                 str = str + "," + serialize(GameConfig.extraJ);
            } else {
                 str = str + serialize(GameConfig.extraJ);
            }
        } else {
             str = str + serialize(GameConfig.extraJ);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraK).equals("")) {
                 str = str + "," + serialize(GameConfig.extraK);
            } else {
                 str = str + serialize(GameConfig.extraK);
            }
        } else {
             str = str + serialize(GameConfig.extraK);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraL).equals("")) {
                 str = str + "," + serialize(GameConfig.extraL);
            } else {
                 str = str + serialize(GameConfig.extraL);
            }
        } else {
             str = str + serialize(GameConfig.extraL);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraM).equals("")) {
                 str = str + "," + serialize(GameConfig.extraM);
            } else {
                 str = str + serialize(GameConfig.extraM);
            }
        } else {
             str = str + serialize(GameConfig.extraM);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraN).equals("")) {
                 str = str + "," + serialize(GameConfig.extraN);
            } else {
                 str = str + serialize(GameConfig.extraN);
            }
        } else {
             str = str + serialize(GameConfig.extraN);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraO).equals("")) {
                 str = str + "," + serialize(GameConfig.extraO);
            } else {
                 str = str + serialize(GameConfig.extraO);
            }
        } else {
             str = str + serialize(GameConfig.extraO);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraP).equals("")) {
                 str = str + "," + serialize(GameConfig.extraP);
            } else {
                 str = str + serialize(GameConfig.extraP);
            }
        } else {
             str = str + serialize(GameConfig.extraP);
        }
        if (lastNotComma(str) && lastNotBracket(str)) {
            if (!serialize(GameConfig.extraQ).equals("")) {
                 str = str + "," + serialize(GameConfig.extraQ);
            } else {
                 str = str + serialize(GameConfig.extraQ);
            }
        } else {
             str = str + serialize(GameConfig.extraQ);
        }
        return str + closeTag;
    }

    /**
     * Example: mode 1, text "A", gold 20, time 3, caption "B", exp 7 and no images give
     * {md:1,te:'A',gp:20,tp:3,cc:'B',ep:7,}. A null or empty array gives "".
     */
    public static String serialize(SaveRecord[] records) {
        String str = "";
        if (records != null && records.length > 0) {
            for (int i = 0; i < records.length; i++) {
                String str2;
                // Records after the first are separated by a comma.
                if (i > 0) {
                    str2 = str + ",{";
                } else {
                    str2 = str + "{";
                }
                str2 += numberEntry("md", records[i].mode);
                str2 += textEntry("te", records[i].text);
                str2 += numberEntry("gp", records[i].gold);
                str2 += numberEntry("tp", records[i].time);
                str2 += textEntry("cc", records[i].caption);
                str2 += numberEntry("ep", records[i].exp);
                if (records[i].images != null && records[i].images.length > 0) {
                    str2 = str2 + "im:[";
                    // values above 1000 open a pair, other positive values close it
                    for (int i2 = 0; i2 < records[i].images.length; i2++) {
                        for (int i3 = 0; i3 < records[i].images[i2].length; i3++) {
                            if (records[i].images[i2][i3] > 1000) {
                                // A pair after one already written takes a leading comma.
                                // Example: rows {1203, 5} and {1310, 2} give
                                // im:[[1203,5],[1310,2]]; zero and negative values are skipped.
                                if (lastNotBracket(str2)) {
                                    str2 = str2 + ",[" + records[i].images[i2][i3];
                                } else {
                                    str2 = str2 + "[" + records[i].images[i2][i3];
                                }
                            } else if (records[i].images[i2][i3] > 0) {
                                str2 = str2 + "," + records[i].images[i2][i3] + "]";
                            }
                        }
                    }
                    str2 = str2 + "]";
                }
                str = str2 + "}";
            }
        }
        return str;
    }

    /**
     * With save true, the settings text is written; with false, it is read back and applied.
     * Always returns 0.
     */
    public static int syncRecords(boolean save) {

        String openTag1 = openTag;
        RecordStore firstStore = null;
        try {
            // A failed open is caught here, leaving firstStore null.
            firstStore = RecordStore.openRecordStore(GameConfig.recordPrefix + "_SERVER", true);

        } catch (Exception e) {

        }

        if (save) {
            openTag1 = appendSettings(openTag1);
            try {
                byte[] p1 = openTag1.getBytes("UTF-8");
                // With getNumRecords() at least 1, closeRecordStore() and deleteRecordStore() run and
                // the same name is opened again before the single addRecord() write.
                if (firstStore.getNumRecords() >= 1) {
                    firstStore.closeRecordStore();
                    RecordStore.deleteRecordStore(GameConfig.recordPrefix + "_SERVER");
                    firstStore = RecordStore.openRecordStore(GameConfig.recordPrefix + "_SERVER", true);
                }
                firstStore.addRecord(p1, 0, p1.length);
                firstStore.closeRecordStore();
            } catch (Exception e) {
                // On failure, closeRecordStore() and deleteRecordStore() are run on the same name, and
                // any failure there is only printed.
                e.printStackTrace();GameConfig.lastException = e;GameConfig.lastError="RMS_SERVER "+e.getMessage();
                try {
                    // The store still open from above is the one closed and deleted.
                    if (firstStore == null) {
                        firstStore = RecordStore.openRecordStore(GameConfig.recordPrefix + "_SERVER", true);
                    }
                    if (firstStore != null) {
                        firstStore.closeRecordStore();

                        try {
                            RecordStore.deleteRecordStore(GameConfig.recordPrefix + "_SERVER");
                        } catch (Exception excep) {
                            excep.printStackTrace();
                        }
                    }
                } catch (RecordStoreFullException e2) {
                    e2.printStackTrace();
                } catch (RecordStoreNotFoundException e2) {
                    e2.printStackTrace();
                } catch (RecordStoreException e2) {
                    e2.printStackTrace();
                }
            }

        } else {
            try {
               // A single zero byte seeds the buffer; it is also what gets written when getNumRecords() is 0.
               byte[] p2 = new byte[1];
               p2[0] = 0;
                int numRec = firstStore.getNumRecords();
               if (numRec != 0) {
                   // Record ids run from 1 to getNumRecords() inclusive.
                   for (int i = 1; i <= numRec; i++) {
                       p2 = concatBytes(p2, firstStore.getRecord(i));
                   }
                   openTag1 = new String(p2, 0, p2.length, "UTF-8");
                   // trim() strips characters up to U+0020, which removes the leading zero byte.
                   openTag1 = openTag1.trim();
                   // An empty result skips parsing and the three refresh calls.
                   if (!openTag1.equals("")) {
                       ReplyParser.parseResponse(openTag1, 0);
                       GameConfig.refreshPlayer();
                       GameConfig.refreshParty();
                       GameConfig.refreshItems();
                   }
               } else {
                   firstStore.addRecord(p2, 0, p2.length);
               }
               firstStore.closeRecordStore();

            } catch (Exception e) {
                e.printStackTrace();GameConfig.lastException = e;GameConfig.lastError="RMS_SERVER "+e.getMessage();
                try {
                    // The store still open from above is the one closed and deleted.
                    if (firstStore == null) {
                        firstStore = RecordStore.openRecordStore(GameConfig.recordPrefix + "_SERVER", true);
                    }
                    if (firstStore != null) {
                        firstStore.closeRecordStore();

                        try {
                            RecordStore.deleteRecordStore(GameConfig.recordPrefix + "_SERVER");
                        } catch (Exception excep) {
                            excep.printStackTrace();
                        }
                    }
                } catch (RecordStoreFullException e2) {
                    e2.printStackTrace();
                } catch (RecordStoreNotFoundException e2) {
                    e2.printStackTrace();
                } catch (RecordStoreException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Both checks read the last character, so the string must not be empty; appendSettings always
     * starts from openTag.
     */
    static boolean lastNotBracket(String str) {
        return str.charAt(str.length() - 1) != '[';
    }

    static boolean lastNotComma(String str) {
        return str.charAt(str.length() - 1) != ',';
    }

    /**
     * Shallow copy: the strings themselves are shared. A null source throws NullPointerException.
     */
    static String[] copyStrings(String[] source) {
        String[] arrayStr = new String[source.length];
        for (int i = 0; i < source.length; i++) {
            arrayStr[i] = source[i];
        }
        return arrayStr;
    }

    /**
     * Deep copy of each row; a null row throws NullPointerException.
     */
    static int[][] copyMatrix(int[][] source) {
        int[][] arrayInt = new int[source.length][];
        for (int i = 0; i < source.length; i++) {
            arrayInt[i] = new int[source[i].length];
            for (int j = 0; j < source[i].length; j++) {
                arrayInt[i][j] = source[i][j];
            }
        }
        return arrayInt;
    }

    static int[] copyInts(int[] source) {
        int[] arrayInt = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            arrayInt[i] = source[i];
        }
        return arrayInt;
    }

    /**
     * Joins the arrays byte for byte, so the UTF-8 text is kept whatever the platform charset.
     */
    static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
