import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one string message from input and dispatches it by message type.
 */
public class MessageReceiver
        implements ConstantsTable, Runnable {
    DataInputStream input;
    boolean running;
    String name;
    boolean finished;
    int messageType;

    public MessageReceiver() {
        running = false;
        finished = false;
    }

    private void dispatch(int messageType, String message) {
        // Types not listed here are read but ignored. Type 9 also reloads three parts after
        // parsing.
        switch (messageType) {
        case 1:
            ReplyParser.parseResponse(message, 0);
            break;
        case 2:
            ReplyParser.parseResponse(message, 0);
            break;
        case 3:
            ReplyParser.parseResponse(message, 0);
            break;
        case 4:
            ReplyParser.parseResponse(message, 0);
            break;
        case 5:
            ReplyParser.parseResponse(message, 0);
            break;
        case 7:
            ReplyParser.parseResponse(message, 0);
            break;
        case 9:
            ReplyParser.parseResponse(message, 0);
            GameConfig.refreshPlayer();
            GameConfig.refreshParty();
            GameConfig.refreshItems();
            break;
        case 20:
            ReplyParser.parseResponse(message, 0);
            break;
        }
    }

    public void startThread(String threadName, DataInputStream input,
                       int messageType) {
        this.input = input;
        this.messageType = messageType;
        // The thread runs this receiver, which keeps input, messageType and name for readMessage;
        // running is raised before it starts, so its loop does run.
        Thread thread = new Thread(this);
        name = threadName;
        running = true;
        thread.start();
    }

    /**
     * A null message skips dispatch but still closes the stream and marks the receiver finished.
     * An IOException stops it without setting finished. The stream is closed and the receiver
     * stopped whatever the read or dispatch throws.
     */
    public void readMessage() {
        try {
            String message = GameConfig.readString(input);
            if (message != null) {
                dispatch(messageType, message);
            }
            input.close();

            finished = true;
            running = false;
        } catch (IOException ioe) {
            running = false;
            ioe.printStackTrace();
        } finally {
            running = false;
            try {
                input.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // Polls once a second. One read, whatever its end, clears running and ends the loop.
        while (running) {
            try {
                readMessage();
                Thread.sleep(1000L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
