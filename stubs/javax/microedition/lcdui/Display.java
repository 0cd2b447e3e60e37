// Stand-in for the J2ME host's Display (MIDP javax.microedition.lcdui.Display).
package javax.microedition.lcdui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.microedition.midlet.MIDlet;

public class Display {
    static volatile Display instance;

    private final BufferedImage image = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
    private volatile Displayable current;
    private volatile Runnable repaintListener;

    private Display() {
    }

    /** One Display per JVM. */
    public static synchronized Display getDisplay(MIDlet m) {
        if (instance == null) {
            instance = new Display();
        }
        return instance;
    }

    public void setCurrent(Displayable d) {
        current = d;
        if (d instanceof Canvas) {
            // Paints at once on the caller's thread; MIDP paints later on its own event thread.
            paint((Canvas) d);
        }
    }

    public Displayable getCurrent() {
        return current;
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setRepaintListener(Runnable r) {
        repaintListener = r;
    }

    public void paint(Canvas canvas) {
        synchronized (image) {
            Graphics2D g = image.createGraphics();
            try {
                canvas.paint(new Graphics(g));
            } finally {
                g.dispose();
            }
        }
        Runnable r = repaintListener;
        if (r != null) {
            r.run();
        }
    }

    public void pointerPressed(int x, int y) {
        Displayable d = current;
        if (d instanceof Canvas) {
            ((Canvas) d).pointerPressed(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        Displayable d = current;
        if (d instanceof Canvas) {
            ((Canvas) d).pointerDragged(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        Displayable d = current;
        if (d instanceof Canvas) {
            ((Canvas) d).pointerReleased(x, y);
        }
    }

    public void keyPressed(int code) {
        Displayable d = current;
        if (d instanceof Canvas) {
            ((Canvas) d).keyPressed(code);
        }
    }

    public void keyReleased(int code) {
        Displayable d = current;
        if (d instanceof Canvas) {
            ((Canvas) d).keyReleased(code);
        }
    }
}
