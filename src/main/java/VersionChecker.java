/*
 * Runs once on a thread and asks the platform to open an update address. When baseUrl is empty,
 * the address is read from the bundled /updateAddress resource, with a fixed fallback if that
 * fails; otherwise the updateUrl passed to the constructor is used. The boolean that
 * platformRequest returns goes into updateAvailable, and running is cleared, so a later run does
 * nothing. start runs whatever task sits in GameConfig.tasks slot 8, not this object.
 */
import java.io.DataInputStream;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.io.ConnectionNotFoundException;

public class VersionChecker
        implements ConstantsTable, Runnable {
    String updateUrl;
    String baseUrl;
    boolean running;
    boolean updateAvailable;
    Thread thread = null;

    public VersionChecker(String baseUrl, String updateUrl) {
        this.baseUrl = new String(baseUrl);
        this.updateUrl = new String(updateUrl);
        updateAvailable = false;
        setRunning(true);
    }

    public void stop() {
        setRunning(false);
    }

    public void start() {
        thread = new Thread(GameConfig.tasks[8]);
        thread.start();
    }

    public void setRunning(boolean isRunning) {
        running = isRunning;
    }

    @Override
    public void run() {
        if (running == true) {
            if (baseUrl == null || baseUrl.length() == 0) {
                try {
                    DataInputStream is =
                            new DataInputStream(MIDPHelper.getResourceAsStream("".getClass(),
                                    "/updateAddress"));

                    updateUrl = GameConfig.readString(is);
                    is.close();
                } catch (Exception ex) {
                    updateUrl = "http://updates.example/gameVersion.shtml";
                    ex.printStackTrace();
                }
            }
            try {
                updateAvailable = IMARPGAndroid.instance.
                        platformRequest(updateUrl);
                stop();
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
                updateAvailable = false;
                stop();
            }
            // The short sleep ends the run. If interrupted, updateAvailable is cleared as well.
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                updateAvailable = false;
                stop();
            }
        }
    }
}
