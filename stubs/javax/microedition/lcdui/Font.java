// Stand-in for the J2ME host's Font (MIDP javax.microedition.lcdui.Font), over java.awt.Font.
package javax.microedition.lcdui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Font {
    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    private static Font defaultFont;

    private final java.awt.Font font;
    private final FontMetrics metrics;

    private Font(java.awt.Font font) {
        this.font = font;
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        try {
            this.metrics = g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    public static Font getFont(int face, int style, int size) {
        // Face, italic and underline are ignored, and any other size counts as medium; MIDP
        // rejects values that are not legal with IllegalArgumentException.
        int px = size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 18 : 14;
        int awtStyle = (style & STYLE_BOLD) != 0 ? java.awt.Font.BOLD : java.awt.Font.PLAIN;
        return new Font(new java.awt.Font("Dialog", awtStyle, px));
    }

    public static synchronized Font getDefaultFont() {
        if (defaultFont == null) {
            defaultFont = getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
        }
        return defaultFont;
    }

    public int stringWidth(String s) {
        return metrics.stringWidth(s);
    }

    public int getHeight() {
        return metrics.getHeight();
    }

    public java.awt.Font getAwtFont() {
        return font;
    }
}
