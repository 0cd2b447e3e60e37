// Stand-in for the J2ME host's MIDlet (MIDP javax.microedition.midlet.MIDlet), with obfuscated method names.
package javax.microedition.midlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MIDlet {
    /** URLs passed to checkUpdate (platformRequest). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private volatile boolean paused;
    private volatile Runnable destroyListener;

    /** startApp */
    public abstract void af();

    /** pauseApp */
    public abstract void ag();

    /** destroyApp */
    public abstract void i(boolean unconditional);

    /** notifyDestroyed */
    public final void fD() {
        Runnable r = destroyListener;
        if (r != null) {
            r.run();
        }
    }

    /** notifyPaused */
    public final void fE() {
        paused = true;
    }

    /** Host entry point: clears the paused flag and calls startApp. */
    public final void startFromHost() {
        paused = false;
        af();
    }

    /** platformRequest: records the URL and opens nothing. */
    public boolean checkUpdate(String url) throws com.a.a.c.c {
        if (url == null || url.isEmpty()) {
            throw new com.a.a.c.c("empty URL");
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
