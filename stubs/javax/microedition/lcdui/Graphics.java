// Stand-in for the J2ME host's Graphics (MIDP javax.microedition.lcdui.Graphics), over java.awt.Graphics2D.
package javax.microedition.lcdui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final Graphics2D g;
    private Font font;

    public Graphics(Graphics2D g) {
        this.g = g;
        g.setColor(Color.BLACK);
        setFont(Font.getDefaultFont());
    }

    public void setColor(int rgb) {
        g.setColor(new Color(rgb & 0xFFFFFF));
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /** Covers (w + 1) x (h + 1) pixels. */
    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    /** Replaces the clip. */
    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void setFont(Font f) {
        font = f == null ? Font.getDefaultFont() : f;
        g.setFont(font.getAwtFont());
    }

    public Font getFont() {
        return font;
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        int w = img.getWidth();
        int h = img.getHeight();
        // BASELINE falls through to top here and anchors are not checked; MIDP throws
        // IllegalArgumentException for BASELINE or an invalid anchor on images.
        g.drawImage(img.getBuffer(), anchorX(x, w, anchor), anchorY(y, h, anchor), null);
    }

    public void drawString(String s, int x, int y, int anchor) {
        FontMetrics fm = g.getFontMetrics(font.getAwtFont());
        int left = anchorX(x, fm.stringWidth(s), anchor);
        int baseline;
        if ((anchor & BASELINE) != 0) {
            baseline = y;
        } else if ((anchor & BOTTOM) != 0) {
            baseline = y - fm.getDescent();
        } else if ((anchor & VCENTER) != 0) {
            baseline = y - fm.getHeight() / 2 + fm.getAscent();
        } else {
            baseline = y + fm.getAscent();
        }
        g.drawString(s, left, baseline);
    }

    /** With MIDP Sprite transforms (0..7). */
    public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform,
                           int xDest, int yDest, int anchor) {
        // A region outside the source fails with getSubimage's RasterFormatException, not the
        // IllegalArgumentException that MIDP throws.
        BufferedImage region = src.getBuffer().getSubimage(xSrc, ySrc, w, h);
        boolean swap = transform >= 4;
        int dw = swap ? h : w;
        int dh = swap ? w : h;
        AffineTransform t;
        switch (transform) {
            case 0: t = new AffineTransform(1, 0, 0, 1, 0, 0); break;
            case 1: t = new AffineTransform(1, 0, 0, -1, 0, h); break;
            case 2: t = new AffineTransform(-1, 0, 0, 1, w, 0); break;
            case 3: t = new AffineTransform(-1, 0, 0, -1, w, h); break;
            case 4: t = new AffineTransform(0, 1, 1, 0, 0, 0); break;
            case 5: t = new AffineTransform(0, 1, -1, 0, h, 0); break;
            case 6: t = new AffineTransform(0, -1, 1, 0, 0, w); break;
            case 7: t = new AffineTransform(0, -1, -1, 0, h, w); break;
            default: throw new IllegalArgumentException("transform " + transform);
        }
        AffineTransform at = AffineTransform.getTranslateInstance(
                anchorX(xDest, dw, anchor), anchorY(yDest, dh, anchor));
        at.concatenate(t);
        g.drawImage(region, at, null);
    }

    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return x - w / 2;
        }
        if ((anchor & RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - h / 2;
        }
        if ((anchor & BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }
}
