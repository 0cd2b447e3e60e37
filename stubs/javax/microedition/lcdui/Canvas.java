// Stand-in for the J2ME host's Canvas (MIDP javax.microedition.lcdui.Canvas).
package javax.microedition.lcdui;

public abstract class Canvas extends Displayable {

    public abstract void paint(Graphics g);

    /** Paints synchronously when this canvas is the current displayable. */
    public void repaint() {
        Display display = Display.instance;
        if (display != null && display.getCurrent() == this) {
            display.paint(this);
        }
    }

    public void serviceRepaints() {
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
