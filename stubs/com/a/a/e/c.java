// Stand-in for the J2ME host's Canvas (MIDP javax.microedition.lcdui.Canvas), obfuscated name com.a.a.e.c.
package com.a.a.e;

public abstract class c extends k {

    /** paint */
    public abstract void d(o g);

    /** repaint: paints synchronously when this canvas is the current displayable. */
    public void db() {
        j display = j.instance;
        if (display != null && display.getCurrent() == this) {
            display.paint(this);
        }
    }

    /** serviceRepaints */
    public void dc() {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    public int getWidth() {
        return 320;
    }

    public int getHeight() {
        return 480;
    }
}
