// Stand-in for the J2ME host's Display (MIDP javax.microedition.lcdui.Display), obfuscated name com.a.a.e.j.
package com.a.a.e;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.microedition.midlet.MIDlet;

public class j {
    static volatile j instance;

    private final BufferedImage image = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
    private volatile k current;
    private volatile Runnable repaintListener;

    private j() {
    }

    /** getDisplay: one Display per JVM. */
    public static synchronized j a(MIDlet m) {
        if (instance == null) {
            instance = new j();
        }
        return instance;
    }

    /** setCurrent */
    public void a(k d) {
        current = d;
        if (d instanceof c) {
            paint((c) d);
        }
    }

    public k getCurrent() {
        return current;
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setRepaintListener(Runnable r) {
        repaintListener = r;
    }

    public void paint(c canvas) {
        synchronized (image) {
            Graphics2D g = image.createGraphics();
            try {
                canvas.d(new o(g));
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
        k d = current;
        if (d instanceof c) {
            ((c) d).pointerPressed(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        k d = current;
        if (d instanceof c) {
            ((c) d).pointerDragged(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        k d = current;
        if (d instanceof c) {
            ((c) d).pointerReleased(x, y);
        }
    }

    public void keyPressed(int code) {
        k d = current;
        if (d instanceof c) {
            ((c) d).keyPressed(code);
        }
    }

    public void keyReleased(int code) {
        k d = current;
        if (d instanceof c) {
            ((c) d).keyReleased(code);
        }
    }
}
