// Stand-in for the J2ME emulator's desktop launcher: reads /game.jad, shows the Display in a window and starts the MIDlet;
// minimizing the window pauses the MIDlet and restoring it resumes it, as the Android host does.
package org.meteoroid.core;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.*;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.swing.*;

public class DesktopHost {

    public static void main(String[] args) throws Exception {
        String[] midlet1 = null;
        try (InputStream in = DesktopHost.class.getClassLoader().getResourceAsStream("game.jad")) {
            if (in == null) {
                throw new IOException("resource /game.jad not found");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MIDlet-1:")) {
                    midlet1 = line.substring("MIDlet-1:".length()).split(",");
                }
            }
        }
        if (midlet1 == null || midlet1.length < 3) {
            throw new IOException("game.jad has no valid MIDlet-1 entry");
        }
        MIDlet midlet = (MIDlet) Class.forName(midlet1[2].trim()).getDeclaredConstructor().newInstance();
        String title = midlet1[0].trim();
        SwingUtilities.invokeAndWait(() -> show(midlet, Display.getDisplay(midlet), title));
        midlet.startFromHost();
    }

    private static void show(MIDlet midlet, Display display, String title) {
        JFrame frame = new JFrame(title);
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                synchronized (display.getImage()) {
                    g.drawImage(display.getImage(), 0, 0, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(320, 480));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) { display.pointerPressed(e.getX(), e.getY()); }
            @Override
            public void mouseDragged(MouseEvent e) { display.pointerDragged(e.getX(), e.getY()); }
            @Override
            public void mouseReleased(MouseEvent e) { display.pointerReleased(e.getX(), e.getY()); }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.setFocusable(true);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) { if (key(e) != 0) display.keyPressed(key(e)); }
            @Override
            public void keyReleased(KeyEvent e) { if (key(e) != 0) display.keyReleased(key(e)); }
            // Other typed characters (and backspace) reach the game as their own codes, as from a
            // phone with a keyboard; digits, Enter and space came as keys above.
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                boolean text = c > ' ' && c != 127 && c != KeyEvent.CHAR_UNDEFINED && !Character.isDigit(c);
                if (c == '\b' || text) {
                    display.keyPressed(c);
                }
            }
        });
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    midlet.destroyApp(true);
                } finally {
                    System.exit(0);
                }
            }
            @Override
            public void windowIconified(WindowEvent e) { midlet.pauseApp(); }
            @Override
            public void windowDeiconified(WindowEvent e) { if (midlet.isPaused()) midlet.startFromHost(); }
        });
        midlet.setDestroyListener(() -> { frame.dispose(); System.exit(0); });
        display.setRepaintListener(panel::repaint);
        frame.setContentPane(panel);
        frame.setResizable(false);
        frame.pack();
        frame.setVisible(true);
        panel.requestFocusInWindow();
    }

    /** Maps a desktop key to a MIDP key code: arrows -1..-4, ENTER/SPACE -5, digits 48..57, else 0. */
    private static int key(KeyEvent e) {
        int vk = e.getKeyCode();
        switch (vk) {
            case KeyEvent.VK_UP: return -1;
            case KeyEvent.VK_DOWN: return -2;
            case KeyEvent.VK_LEFT: return -3;
            case KeyEvent.VK_RIGHT: return -4;
            case KeyEvent.VK_ENTER: case KeyEvent.VK_SPACE: return -5;
            default: return vk >= KeyEvent.VK_0 && vk <= KeyEvent.VK_9 ? vk : 0;
        }
    }
}
