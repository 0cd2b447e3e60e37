// Stand-in for the J2ME host's Image (MIDP javax.microedition.lcdui.Image), over java.awt.image.BufferedImage.
package javax.microedition.lcdui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class Image {
    private final BufferedImage buffer;

    private Image(BufferedImage buffer) {
        this.buffer = buffer;
    }

    /** Loads a resource of the MIDlet jar. */
    public static Image createImage(String name) throws IOException {
        String path = name.startsWith("/") ? name.substring(1) : name;
        BufferedImage decoded;
        try (InputStream in = Image.class.getClassLoader().getResourceAsStream(path)) {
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
        return new Image(argb);
    }

    public static Image createRGBImage(int[] argb, int w, int h, boolean processAlpha) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = processAlpha ? argb[i] : argb[i] | 0xFF000000;
        }
        img.setRGB(0, 0, w, h, pixels, 0, w);
        return new Image(img);
    }

    /** Mutable, opaque white. */
    public static Image createImage(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return new Image(img);
    }

    public Graphics getGraphics() {
        // Works on every image here; MIDP throws IllegalStateException unless the image is
        // mutable, as one made by createImage(w, h) is.
        return new Graphics(buffer.createGraphics());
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
