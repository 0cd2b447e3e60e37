// Stand-in for the J2ME host's Image (MIDP javax.microedition.lcdui.Image), obfuscated name com.a.a.e.p.
package com.a.a.e;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class p {
    private final BufferedImage buffer;

    private p(BufferedImage buffer) {
        this.buffer = buffer;
    }

    /** createImage(String): loads a resource of the MIDlet jar. */
    public static p aE(String name) throws IOException {
        String path = name.startsWith("/") ? name.substring(1) : name;
        BufferedImage decoded;
        try (InputStream in = p.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("resource not found: " + name);
            }
            decoded = ImageIO.read(in);
        }
        if (decoded == null) {
            throw new IOException("cannot decode image: " + name);
        }
        BufferedImage argb = new BufferedImage(decoded.getWidth(), decoded.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = argb.createGraphics();
        g.drawImage(decoded, 0, 0, null);
        g.dispose();
        return new p(argb);
    }

    /** createRGBImage */
    public static p a(int[] argb, int w, int h, boolean processAlpha) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = processAlpha ? argb[i] : argb[i] | 0xFF000000;
        }
        img.setRGB(0, 0, w, h, pixels, 0, w);
        return new p(img);
    }

    /** createImage(int, int): mutable, opaque white. */
    public static p createImage(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return new p(img);
    }

    public o getGraphics() {
        return new o(buffer.createGraphics());
    }

    public int getWidth() {
        return buffer.getWidth();
    }

    public int getHeight() {
        return buffer.getHeight();
    }

    public BufferedImage getBuffer() {
        return buffer;
    }
}
