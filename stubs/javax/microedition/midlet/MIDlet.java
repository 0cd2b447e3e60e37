// Stand-in for the J2ME host's MIDlet (MIDP javax.microedition.midlet.MIDlet).
package javax.microedition.midlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.microedition.io.ConnectionNotFoundException;

public abstract class MIDlet {
    /** URLs passed to platformRequest. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private volatile boolean paused;
    private volatile Runnable destroyListener;

    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp(boolean unconditional);

    public final void notifyDestroyed() {
        Runnable r = destroyListener;
        if (r != null) {
            r.run();
        }
    }

    public final void notifyPaused() {
        paused = true;
    }

    /** Host entry point: clears the paused flag and calls startApp. */
    public final void startFromHost() {
        paused = false;
        startApp();
    }

    /** Records the URL and opens nothing. */
    public boolean platformRequest(String url) throws ConnectionNotFoundException {
        if (url == null || url.isEmpty()) {
            throw new ConnectionNotFoundException("empty URL");
        }
        requests.add(url);
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setDestroyListener(Runnable r) {
        destroyListener = r;
    }
}
