/*
 * Drives the list, dialog, popup, trial and recharge screens through the game's static state. Each
 * test resets that state, opens a screen by id and taps at screen coordinates through Screens. It
 * then checks the topmost widget, the shared friend list ListEntry.all and GameConfig fields.
 * Server replies are fed in through ReplyParser.parseResponse, which passes each key to
 * GameConfig.applyReply. Typing goes through keyPressed with one tick per key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import me.gall.verdandi.impl.Social;
import org.junit.Before;
import org.junit.Test;

/**
 * Lists (114, 140-144), dialogs and popups, the trial screen 68 and the recharge cards 145-148.
 */
public class DialogScreensTest {

    /**
     * Resets the screens, turns the trial on, marks payment as not made and empties the friend
     * list. All of this is static and would otherwise carry over from one test to the next.
     */
    @Before
    public void clear() throws Exception {
        Screens.fresh();
        GameConfig.trialActive = true;
        Social.setPaid(false);
        ListEntry.all.removeAllElements();
    }

    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // Each character goes in through a new GameConfig instance's keyPressed, followed by
            // one tick before the next character.
            new GameConfig().keyPressed(keys.charAt(i));
            GameConfig.tick();
        }
    }

    static void friends(String... names) {
        for (String name : names) {
            // Names are added with score 0 and unmarked, as a fresh ListEntry has them.
            ListEntry.all.addElement(new ListEntry(name));
        }
    }

    @Test
    public void rankingPagesAndAChosenPlayerBecomesAFriend() {
        GameConfig.playerId = 1;
        // The rk list of five records is applied before screen 114 opens, so the screen is built
        // from it.
        ReplyParser.parseResponse("{rk:[{n:'A',s:900},{n:'1',s:450},{n:'C',s:300},"
                + "{n:'D',s:90},{n:'E',s:9}]}", 0);
        GameConfig.openScreen(114, -1);
        assertEquals(2, Screens.top().data[0]);
        assertEquals(50, Screens.top().data[2]);
        // A tap at (222, 400) moves pageIndex to 3. The tap on the row at (160, 160) then opens
        // 154 and puts D with score 90 at index 0 of ListEntry.all.
        Screens.tap(222, 400);
        assertEquals(3, Screens.top().pageIndex);
        Screens.tap(160, 160);
        assertEquals(154, Screens.top().screenId);
        assertEquals("D", ((ListEntry) ListEntry.all.elementAt(0)).name);
        assertEquals(90, ((ListEntry) ListEntry.all.elementAt(0)).score);
        Screens.tap(254, 286);
        // Confirming leaves exactly one entry and a message made of D's name followed by text
        // 51434.
        Screens.tap(160, 160);
        assertEquals(1, ListEntry.all.size());
        assertEquals("D" + GameConfig.textOf(51434), GameConfig.messageText);
    }

    @Test
    public void confirmReportsNoThenYesToTheFriendMenu() {
        friends("A", "B", "C");
        GameConfig.openScreen(141, -1);
        // The tap at (160, 185) hits the second row, so B becomes marked and dialog 139 opens.
        Screens.tap(160, 185);
        assertEquals(139, Screens.top().screenId);
        assertTrue(((ListEntry) ListEntry.all.elementAt(1)).marked);
        Screens.tap(211, 170);
        assertEquals(111, Screens.top().screenId);
        // Answering with (225, 370) on 111 returns to 139 and keeps all three entries. The later
        // answer at (95, 370) removes the marked B instead.
        Screens.tap(225, 370);
        assertEquals(139, Screens.top().screenId);
        assertEquals(3, ListEntry.all.size());
        Screens.tap(211, 170);
        Screens.tap(95, 370);
        assertEquals(141, Screens.top().screenId);
        // takeChoice(139) reads the answer left by dialog 139: 0 after the tap at (95, 370). After
        // B is removed, C moves from index 2 to index 1.
        assertEquals(0, GameConfig.takeChoice(139));
        assertEquals(2, ListEntry.all.size());
        assertEquals("C", ((ListEntry) ListEntry.all.elementAt(1)).name);
    }

    @Test
    public void billingRefusesAndTheTrialStays() {
        GameConfig.openScreen(72, -1);
        // With the trial on, the tap at (100, 450) on screen 72 opens 68. The refused billing then
        // shows text 51421, and trialActive stays true.
        Screens.tap(100, 450);
        assertEquals(68, Screens.top().screenId);
        Screens.tap(90, 403);
        assertEquals(118, Screens.top().screenId);
        assertEquals(GameConfig.textOf(51421), GameConfig.messageOf(Screens.top()));
        assertTrue(GameConfig.trialActive);
        Screens.tap(254, 286);
        Screens.tap(167, 214);
        Screens.tap(165, 160);
        assertEquals(146, Screens.top().screenId);
        Screens.tap(90, 397);
        assertEquals(GameConfig.textOf(51422), GameConfig.messageOf(Screens.top()));
        Screens.tap(254, 286);
        Screens.tap(170, 255);
        assertEquals(147, Screens.top().screenId);
        // The x in 12x34 is dropped, so cardNumber reads 1234 after both fields are filled.
        type("12x34");
        Screens.tap(160, 400);
        Screens.tap(170, 305);
        type("99");
        Screens.tap(160, 400);
        assertEquals("1234", GameConfig.cardNumber.toString());
        Screens.tap(90, 397);
        assertEquals(GameConfig.textOf(51421), GameConfig.messageOf(Screens.top()));
        assertTrue(GameConfig.trialActive);
        // The refused recharge empties the card number and stores its message at index 0 of
        // historyEntries.
        assertEquals(0, GameConfig.cardNumber.length());
        assertEquals(GameConfig.textOf(51421), GameConfig.historyEntries[0].name);
    }

    @Test
    public void aPaidPurchaseEndsTheTrialScreen() {
        GameConfig.openScreen(72, -1);
        Screens.tap(100, 450);
        // Payment is switched on only after 68 is open, so the purchase tap sees it succeed.
        // trialActive turns false, text 2907 shows, and closing it returns to 72.
        Social.setPaid(true);
        Screens.tap(90, 403);
        assertFalse(GameConfig.trialActive);
        assertEquals(GameConfig.textOf(2907), GameConfig.messageOf(Screens.top()));
        Screens.tap(254, 286);
        assertEquals(72, Screens.top().screenId);
    }

    @Test
    public void emptyListAndSearchWithoutMatch() {
        // With an empty array of paged entries, the tap at (160, 135) has no row to pick, so 144
        // stays on top. Setting state to -1 and ticking is then used to close it.
        GameConfig.pagedEntries = new ListEntry[0];
        GameConfig.openScreen(144, -1);
        Screens.tap(160, 135);
        assertEquals(144, Screens.top().screenId);
        Screens.top().state = -1;
        GameConfig.tick();
        friends("林风", "小雨", "石勇");
        GameConfig.openScreen(140, -1);
        // Typing 雨 leaves one of the three names. Adding x leaves none and opens 142. After the
        // tap at (287, 82), a backspace removes the x, and the row at (160, 175) gives choice 1 on
        // screen 140.
        type("雨");
        assertEquals(1, Screens.top().itemCount);
        type("x");
        assertEquals(142, Screens.top().screenId);
        Screens.tap(287, 82);
        type("\b");
        Screens.tap(160, 175);
        assertEquals(1, GameConfig.takeChoice(140));
    }

    @Test
    public void messageBoxTextsByDifficultyAndTextId() {
        // Pairs of difficulty and the text id screen 100 must show. Different difficulties can
        // share a text: 1 and 2 both give 2905.
        int[][] byDifficulty = {{0, 2904}, {1, 2905}, {2, 2905}, {9, 2906}, {5, 2902}};
        for (int[] c : byDifficulty) {
            GameConfig.difficulty = c[0];
            assertEquals(GameConfig.textOf(c[1]), GameConfig.messageOf(GameConfig.openScreen(100, -1)));
        }
        // Pairs of the variant passed to openScreen(118, ...) and the text id it must show. 777
        // maps to 2902, while 5050 maps to its own text.
        int[][] byId = {{1308, 2906}, {4923, 2905}, {4925, 2905}, {4924, 2904}, {5041, 2907},
            {777, 2902}, {5050, 5050}};
        for (int[] c : byId) {
            assertEquals(GameConfig.textOf(c[1]), GameConfig.messageOf(GameConfig.openScreen(118, c[0])));
        }
    }

    @Test
    public void waitBoxLetsTheRequestGoOnThenCloses() throws Exception {
        Widget box = GameConfig.openScreen(119, -1);
        // The task is bound to the wait box. The thread blocks in waitOnListener until the box
        // lets the request go on, then resets the task.
        final RequestTask task = RequestTask.obtain(10, box);
        Thread reply = new Thread(new Runnable() {
            public void run() {
                task.waitOnListener();
                task.reset();
            }
        });
        // A daemon thread cannot keep the JVM alive if it is still blocked after a failed run.
        reply.setDaemon(true);
        reply.start();
        // Waits up to about two seconds for the box to reach variant 1. One tick then releases the
        // waiting thread, and a second tick after join leaves no screen open.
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
