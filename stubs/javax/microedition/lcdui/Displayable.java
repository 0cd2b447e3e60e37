// Stand-in for the J2ME host's Displayable (MIDP javax.microedition.lcdui.Displayable).
package javax.microedition.lcdui;

public abstract class Displayable {
}
