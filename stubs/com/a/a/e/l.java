// Stand-in for the J2ME host's Font (MIDP javax.microedition.lcdui.Font), obfuscated name com.a.a.e.l.
package com.a.a.e;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class l {
    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    private static l defaultFont;

    private final Font font;
    private final FontMetrics metrics;

    private l(Font font) {
        this.font = font;
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        try {
            this.metrics = g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    public static l getFont(int face, int style, int size) {
        int px = size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 18 : 14;
        int awtStyle = (style & STYLE_BOLD) != 0 ? Font.BOLD : Font.PLAIN;
        return new l(new Font("Dialog", awtStyle, px));
    }

    public static synchronized l getDefaultFont() {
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

    public Font getAwtFont() {
        return font;
    }
}
