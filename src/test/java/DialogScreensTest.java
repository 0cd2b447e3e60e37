import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import me.gall.verdandi.impl.Social;
import org.junit.Before;
import org.junit.Test;

/**
 * Lists (114, 140-144), dialogs and popups, the trial screen 68 and the recharge cards 145-148.
 */
public class DialogScreensTest {

    @Before
    public void clear() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        if (GameConfig.textTable == null) {
            GameConfig.loadData();
        }
        while (GameConfig.screenCount > 0) {
            top().state = -1;
            GameConfig.tick();
        }
        GameConfig.trialActive = true;
        Social.setPaid(false);
        ListEntry.all.removeAllElements();
    }

    static Widget top() {
        return GameConfig.screens[GameConfig.screenCount - 1];
    }

    static void tap(int x, int y) {
        new GameConfig().pointerPressed(x, y);
        new GameConfig().pointerReleased(x, y);
        GameConfig.tick();
        GameConfig.tick();
    }

    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            new GameConfig().keyPressed(keys.charAt(i));
            GameConfig.tick();
        }
    }

    static void friends(String... names) {
        for (String name : names) {
            ListEntry.all.addElement(new ListEntry(name));
        }
    }

    @Test
    public void rankingPagesAndAChosenPlayerBecomesAFriend() {
        ReplyParser.parseResponse("{rk:[{n:'A',s:900},{n:'林风',s:450},{n:'C',s:300},"
                + "{n:'D',s:90},{n:'E',s:9}]}", 0);
        GameConfig.openScreen(114, -1);
        assertEquals(2, top().data[0]);
        assertEquals(50, top().data[2]);
        tap(222, 400);
        assertEquals(3, top().pageIndex);
        tap(160, 160);
        assertEquals(154, top().screenId);
        assertEquals("D", ((ListEntry) ListEntry.all.elementAt(0)).name);
        assertEquals(90, ((ListEntry) ListEntry.all.elementAt(0)).score);
        tap(254, 286);
        tap(160, 160);
        assertEquals(1, ListEntry.all.size());
        assertEquals("D" + GameConfig.textOf(51434), GameConfig.messageText);
    }

    @Test
    public void confirmReportsNoThenYesToTheFriendMenu() {
        friends("A", "B", "C");
        GameConfig.openScreen(141, -1);
        tap(160, 185);
        assertEquals(139, top().screenId);
        assertTrue(((ListEntry) ListEntry.all.elementAt(1)).marked);
        tap(211, 170);
        assertEquals(111, top().screenId);
        tap(225, 370);
        assertEquals(139, top().screenId);
        assertEquals(3, ListEntry.all.size());
        tap(211, 170);
        tap(95, 370);
        assertEquals(141, top().screenId);
        assertEquals(0, GameConfig.takeChoice(139));
        assertEquals(2, ListEntry.all.size());
        assertEquals("C", ((ListEntry) ListEntry.all.elementAt(1)).name);
    }

    @Test
    public void billingRefusesAndTheTrialStays() {
        GameConfig.openScreen(72, -1);
        tap(100, 450);
        assertEquals(68, top().screenId);
        tap(90, 403);
        assertEquals(118, top().screenId);
        assertEquals(GameConfig.textOf(51421), GameConfig.messageOf(top()));
        assertTrue(GameConfig.trialActive);
        tap(254, 286);
        tap(167, 214);
        tap(165, 160);
        assertEquals(146, top().screenId);
        tap(90, 397);
        assertEquals(GameConfig.textOf(51422), GameConfig.messageOf(top()));
        tap(254, 286);
        tap(170, 255);
        assertEquals(147, top().screenId);
        type("12x34");
        tap(160, 400);
        tap(170, 305);
        type("99");
        tap(160, 400);
        assertEquals("1234", GameConfig.cardNumber.toString());
        tap(90, 397);
        assertEquals(GameConfig.textOf(51421), GameConfig.messageOf(top()));
        assertTrue(GameConfig.trialActive);
        assertEquals(0, GameConfig.cardNumber.length());
        assertEquals(GameConfig.textOf(51421), GameConfig.historyEntries[0].name);
    }

    @Test
    public void aPaidPurchaseEndsTheTrialScreen() {
        GameConfig.openScreen(72, -1);
        tap(100, 450);
        Social.setPaid(true);
        tap(90, 403);
        assertFalse(GameConfig.trialActive);
        assertEquals(GameConfig.textOf(2907), GameConfig.messageOf(top()));
        tap(254, 286);
        assertEquals(72, top().screenId);
    }

    @Test
    public void emptyListAndSearchWithoutMatch() {
        GameConfig.pagedEntries = new ListEntry[0];
        GameConfig.openScreen(144, -1);
        tap(160, 135);
        assertEquals(144, top().screenId);
        top().state = -1;
        GameConfig.tick();
        friends("林风", "小雨", "石勇");
        GameConfig.openScreen(140, -1);
        type("雨");
        assertEquals(1, top().itemCount);
        type("x");
        assertEquals(142, top().screenId);
        tap(287, 82);
        type("\b");
        tap(160, 175);
        assertEquals(1, GameConfig.takeChoice(140));
    }

    @Test
    public void messageBoxTextsByDifficultyAndTextId() {
        int[][] byDifficulty = {{0, 2904}, {1, 2905}, {2, 2905}, {9, 2906}, {5, 2902}};
        for (int[] c : byDifficulty) {
            GameConfig.difficulty = c[0];
            assertEquals(GameConfig.textOf(c[1]), GameConfig.messageOf(GameConfig.openScreen(100, -1)));
        }
        int[][] byId = {{1308, 2906}, {4923, 2905}, {4925, 2905}, {4924, 2904}, {5041, 2907},
            {777, 2902}, {5050, 5050}};
        for (int[] c : byId) {
            assertEquals(GameConfig.textOf(c[1]), GameConfig.messageOf(GameConfig.openScreen(118, c[0])));
        }
    }

    @Test
    public void waitBoxLetsTheRequestGoOnThenCloses() throws Exception {
        Widget box = GameConfig.openScreen(119, -1);
        final RequestTask task = RequestTask.obtain(10, box);
        Thread reply = new Thread(new Runnable() {
            public void run() {
                task.waitOnListener();
                task.reset();
            }
        });
        reply.setDaemon(true);
        reply.start();
        for (int i = 0; i < 400 && box.variant != 1; i++) {
            Thread.sleep(5);
        }
        GameConfig.tick();
        reply.join(2000);
        assertFalse(reply.isAlive());
        GameConfig.tick();
        assertEquals(0, GameConfig.screenCount);
    }
}
