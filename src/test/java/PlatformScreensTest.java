/*
 * Runs the check-in calendar and the announcement screen through SgpSession against the SGP class
 * in me.gall.verdandi.impl, which each test resets before a session is started and every screen it
 * opened is closed. Background work is awaited by settle, which ticks until the loading screen is
 * done. The tests check the shown child's screen id and text variant, checkinCount and the money
 * granted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import me.gall.verdandi.impl.SGP;
import org.junit.Before;
import org.junit.Test;
import javax.microedition.lcdui.Image;

/**
 * The check-in calendar and the announcement screen, through the session on the SGP stand-in.
 */
public class PlatformScreensTest {

    @Before
    public void startSession() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        if (GameConfig.textTable == null) {
            GameConfig.loadData();
        }
        SGP.reset();
        // With no player and the clock marked in sync, startSession begins from the same point
        // each test.
        SgpSession.player = null;
        GameConfig.clockInSync = true;
        GameConfig.startSession();
        // Session loading finishes first; then the screens it opened close one per frame.
        settle();
        while (GameConfig.screenCount > 0) {
            GameConfig.screens[GameConfig.screenCount - 1].closeScreen();
            GameConfig.tick();
        }
    }

    /** Frames until the loading screen's task is done. */
    static void settle() throws Exception {
        // At least three frames run even when nothing loads, and at most 100, about 2 seconds with
        // the 20 ms sleeps.
        for (int i = 0; i < 100 && (SgpSession.loadingScreen.loading || i < 3); i++) {
            GameConfig.tick();
            Thread.sleep(20);
        }
        GameConfig.tick();
    }

    static void tap(int x, int y) throws Exception {
        GameConfig game = new GameConfig();
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
        settle();
    }

    static Widget shown(Widget screen) {
        // An open child is shown in place of its screen; -1 means no child is open.
        return screen.activeChildIndex < 0 ? screen : screen.children[screen.activeChildIndex];
    }

    static void paint() {
        GameConfig.paintScreens(Image.createImage(320, 480).getGraphics());
    }

    @Test
    public void checksInOnceADayAndGrantsTheDay() throws Exception {
        Widget calendar = GameConfig.openScreen(48, -1);
        int money = GameConfig.resources[0];
        tap(80, 145);
        assertEquals(63, shown(calendar).screenId);
        paint();
        // The first tap opens child 63; this one checks in, showing 118 with variant 5418, raising
        // checkinCount to 1 and adding money.
        tap(87, 368);
        assertEquals(118, shown(calendar).screenId);
        assertEquals(5418, shown(calendar).variant);
        assertEquals(1, SgpSession.checkinCount);
        assertTrue(GameConfig.resources[0] > money);
        tap(254, 286);
        assertEquals(-1, calendar.activeChildIndex);
        // A later tap at another x shows variant 5416 and leaves the count at 1, since today is
        // already checked in.
        tap(237, 145);
        assertEquals(5416, shown(calendar).variant);
        assertEquals(1, SgpSession.checkinCount);
    }

    @Test
    public void loadScreenOffersTheCloudBackupByItsDateInTheFirstEmptySlotAndRestoresIt() throws Exception {
        // With the network off, backupAt(1) yields properties whose KEY_DATE ends with 备份; two
        // taps on that row of screen 13 restore 321 and leave 72 at the bottom of the stack.
        GameConfig.networkEnabled = false;
        GameConfig.resources[0] = 321;
        GameConfig.saveSlot(0);
        GameConfig.resources[0] = 0;
        java.util.Properties backup = GameConfig.backupAt(1);
        assertTrue(backup.getProperty(SgpSession.KEY_DATE).endsWith("备份"));
        GameConfig.openScreen(13, -1);
        tap(160, 206);
        tap(160, 206);
        assertEquals(321, GameConfig.resources[0]);
        assertEquals(72, GameConfig.screens[0].screenId);
    }

    @Test
    public void checkInWithTheServerFailingShowsItsText() {
        // With player id 99, CheckinTask's request fails: the box shows 118 with variant 5422 and
        // nothing is counted.
        SgpSession.player.setId("99");
        Widget box = GameConfig.openScreen(128, -1).children[0];
        new CheckinTask(box).run();
        assertEquals(118, box.screenId);
        assertEquals(5422, box.variant);
        assertEquals(0, SgpSession.checkinCount);
    }

    @Test
    public void skewedClockAllowsNoCheckIn() throws Exception {
        // A skew of 13 * 60000 ms, 13 minutes, marks the clock out of sync, after which a tap on
        // the calendar shows variant 5420 and counts nothing.
        SGP.clockSkew = 13 * 60000L;
        SgpSession.checkTimeSync(false);
        Widget calendar = GameConfig.openScreen(48, -1);
        tap(80, 145);
        assertEquals(5420, shown(calendar).variant);
        assertEquals(0, SgpSession.checkinCount);
    }

    @Test
    public void announcementOpensItsScreenOrTheFailureText() throws Exception {
        Widget events = GameConfig.openScreen(128, -1);
        // Index 0 opens detail screen 168 on top; index 99 instead shows 118 with the same variant
        // 5422 as a failed check-in.
        GameConfig.showAnnouncement(events, 0);
        settle();
        Widget detail = GameConfig.screens[GameConfig.screenCount - 1];
        assertEquals(168, detail.screenId);
        paint();
        detail.state = -1;
        GameConfig.tick();
        GameConfig.showAnnouncement(events, 99);
        settle();
        assertEquals(118, shown(events).screenId);
        assertEquals(5422, shown(events).variant);
    }
}
