// Stand-in for the Android host's activity (org.meteoroid.core.MeteoroidActivity); compiled against android-all.
// It starts the MIDlet named by MIDlet-1 of /game.jad and shows its Display's 320x480 image in a view.
package org.meteoroid.core;

import android.app.Activity;
import android.graphics.*;
import android.os.Bundle;
import android.view.*;
import java.io.*;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MeteoroidActivity extends Activity {
    private MIDlet midlet;
    private Display display;

    public MIDlet getMIDlet() { return midlet; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l.setActivity(this);
        try {
            midlet = (MIDlet) Class.forName(midletClass()).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the MIDlet of /game.jad", e);
        }
        display = Display.getDisplay(midlet);
        View view = new ScreenView();
        display.setRepaintListener(view::postInvalidate);
        midlet.setDestroyListener(() -> runOnUiThread(this::finish));
        setContentView(view);
        midlet.startFromHost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (midlet.isPaused()) midlet.startFromHost();
    }

    @Override
    protected void onPause() {
        super.onPause();
        midlet.pauseApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        midlet.destroyApp(true);
    }

    /** The class name: third field of the MIDlet-1 line of /game.jad. */
    private static String midletClass() throws IOException {
        InputStream in = MeteoroidActivity.class.getClassLoader().getResourceAsStream("game.jad");
        if (in == null) throw new IOException("resource /game.jad not found");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            return r.lines().filter(s -> s.startsWith("MIDlet-1:")).map(s -> s.substring(9).split(","))
                    .filter(f -> f.length >= 3).map(f -> f[2].trim()).findFirst()
                    .orElseThrow(() -> new IOException("game.jad has no valid MIDlet-1 entry"));
        }
    }

    /** Draws the Display's image scaled to the view; touches go to the Display in its 320x480. */
    private class ScreenView extends View {
        private final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        private final int[] pixels = new int[320 * 480];

        ScreenView() { super(MeteoroidActivity.this); }

        @Override
        protected void onDraw(Canvas canvas) {
            var image = display.getImage();
            synchronized (image) { image.getRGB(0, 0, 320, 480, pixels, 0, 320); }
            bitmap.setPixels(pixels, 0, 320, 0, 0, 320, 480);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int x = (int) (e.getX() * 320 / Math.max(1, getWidth()));
            int y = (int) (e.getY() * 480 / Math.max(1, getHeight()));
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: display.pointerPressed(x, y); return true;
                case MotionEvent.ACTION_MOVE: display.pointerDragged(x, y); return true;
                case MotionEvent.ACTION_UP: display.pointerReleased(x, y); return true;
                default: return super.onTouchEvent(e);
            }
        }
    }
}
