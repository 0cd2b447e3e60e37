/*
 * Static logger that writes timestamped, tagged lines either to a file opened through the
 * connection framework or, given a null path, to standard output. open must run before anything is
 * logged, because write checks date and only open sets it, so earlier messages are dropped without
 * notice. setLevel sets a threshold, and a message is written when the threshold is at or below
 * that message's rank. LEVEL_INFO passes all three kinds, LEVEL_DEBUG passes debug and error,
 * LEVEL_ERROR passes error only, and LEVEL_NONE passes none. close flushes and closes the stream,
 * then the file connection if there is one.
 */
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class Logger {
    static final String INFO_TAG = "Info";
    static final String ERROR_TAG = "Error";
    static final String DEBUG_TAG = "Debug";

    private static FileConnection logFile;
    private static PrintStream out;
    private static Date date;
    private static SimpleDateFormat dateFormat;

    public static final int LEVEL_INFO = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_NONE = 3;

    private static int level = LEVEL_INFO;

    public static void error(String message) {
        if (level <= LEVEL_ERROR) {
            write(ERROR_TAG, message);
        }
    }

    public static void debug(String message) {
        if (level <= LEVEL_DEBUG) {
            write(DEBUG_TAG, message);
        }
    }

    public static void info(String message) {
        if (level <= LEVEL_INFO) {
            write(INFO_TAG, message);
        }
    }

    public static void close() throws IOException {
        if (out != null) {
            out.flush();
            out.close();
        }
        if (logFile != null) {
            logFile.close();
        }
    }

    /**
     * A line is the yy-MM-dd HH:mm:ss time, a tab, the tag in brackets, and then the message with
     * no space before it. The one Date object is reused and reset for each call.
     */
    private static void write(String tag, String message) {
        if (date != null) {
            date.setTime(System.currentTimeMillis());
            out.println(dateFormat.format(date) + "\t" + "[" + tag + "]" +
                        message);
        }
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void open(String logFilePath) throws IOException {
        if (logFilePath != null) {
            logFile = (FileConnection) Connector.open(logFilePath);
            if (!logFile.exists()) {
                logFile.create();
            }

            out = new PrintStream(logFile.openOutputStream());
        } else {
            out = System.out;
        }
        date = new Date();
        dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    }

}
