/*
 * Runs the whole Android start-up under Robolectric in one test. The activity is built and set up,
 * and its MIDlet is polled until screen 34 is on top. The drawn view is then compared pixel by
 * pixel with the Display's image, a tap is passed in through the view, and a pause is checked on
 * both the game flag and the MIDlet. The helpers read the game's static screen stack from the test
 * thread, so each check polls instead of reading once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import daf.msmm.AppActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import javax.microedition.lcdui.Display;

/**
 * The launcher activity under Robolectric: it starts the MIDlet of /game.jad, which reaches its
 * title; the activity's view shows the Display's image and passes taps on; pausing pauses the game.
 */
@RunWith(RobolectricTestRunner.class)
@Category(AndroidTests.class)
public class AndroidStartTest {

    /**
     * Polls up to 400 times at 25 ms, about ten seconds in all. It then asserts once more, so a
     * condition that never turns true fails with the given message.
     */
    static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * True only when the stack holds at least one screen and the topmost one, at index screenCount
     * - 1, has the given id. The count check keeps an empty stack from reading index -1.
     */
    static boolean topIs(int screenId) {
        return GameConfig.screenCount > 0 && GameConfig.screens[GameConfig.screenCount - 1].screenId == screenId;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event uses the same timestamp for down time and event time, and the last argument 0
        // is the meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // Hands the event back after dispatch, as the MotionEvent obtain/recycle contract asks.
        e.recycle();
    }

    @Test
    public void activityStartsMidletToTitleShowsItAndPausesIt() throws Exception {
        // Gives the record store property a new temporary directory, so each run starts from an
        // empty one.
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        MIDlet midlet = activity.getMIDlet();
        assertTrue(midlet instanceof IMARPGAndroid);
        waitFor("title open", () -> topIs(34));

        assertTrue(AppDirectory.isAndroid());
        String files = activity.getFilesDir().getCanonicalPath() + File.separator;
        assertTrue(AppDirectory.getAppDir().getCanonicalPath().startsWith(files));

        // The view, laid out at the Display's size, draws exactly the Display's image.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Lays the view out at 320 by 480, the same size the pixel arrays and the getRGB/getPixels
        // reads below use, so draw fills exactly the compared area.
        view.layout(0, 0, 320, 480);
        Bitmap shown = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        int[] expected = new int[320 * 480];
        int[] actual = new int[320 * 480];
        BufferedImage image = Display.getDisplay(midlet).getImage();
        // Drawing the view and reading the image inside one block on the image's lock compares
        // both against a single state of the image.
        synchronized (image) {
            view.draw(new Canvas(shown));
            image.getRGB(0, 0, 320, 480, expected, 0, 320);
        }
        shown.getPixels(actual, 0, 320, 0, 0, 320, 480);
        assertArrayEquals(expected, actual);

        // A tap on the view reaches the game: "new game" opens the difficulty choice.
        touch(view, MotionEvent.ACTION_DOWN, 160, 180);
        // The down and up pair at (160, 180) is one tap. Screen 96 then coming on top shows the
        // touch went through the view to the game.
        touch(view, MotionEvent.ACTION_UP, 160, 180);
        waitFor("difficulty choice", () -> topIs(96));

        // Pausing through the controller must reach both GameConfig.paused and the MIDlet's own
        // paused state.
        controller.pause();
        assertTrue(GameConfig.paused && midlet.isPaused());
    }
}
