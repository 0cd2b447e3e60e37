import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;

/**
 * The hub's feature screens, opened from their openers by taps: the mall, the catalogue's item
 * popups, the transfer grids, the modes grid, the formation, and their rules.
 */
public class FeatureScreensTest {

    @Before
    public void enterHub() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        if (GameConfig.textTable == null) {
            GameConfig.loadData();
        }
        while (GameConfig.screenCount > 0) {
            GameConfig.screens[GameConfig.screenCount - 1].state = -1;
            GameConfig.tick();
        }
        GameConfig.openScreen(34, -1);
        GameConfig.networkEnabled = false;
        GameConfig.enterHub();
        GameConfig.tick();
        GameConfig.trialActive = true;
    }

    static Widget top() {
        return GameConfig.screens[GameConfig.screenCount - 1];
    }

    static void tap(int x, int y) {
        GameConfig game = new GameConfig();
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
        GameConfig.tick();
        GameConfig.tick();
    }

    /** Hub v2 -> mall, a card -> 112, money -> 131 quantity, + -> 2, OK -> 103, OK buys. */
    static void buyTwoPotions() {
        tap(162, 450);
        assertEquals(78, top().screenId);
        tap(80, 175);
        assertEquals(112, top().screenId);
        assertEquals(1001, top().variant);
        tap(97, 362);
        assertEquals(131, top().screenId);
        tap(220, 315);
        assertEquals("2", GameConfig.inputText);
        tap(165, 370);
    }

    @Test
    public void buyingSpendsMoneyAndAddsTheItem() {
        GameConfig.resources[0] = 500;
        int held = GameConfig.itemCounts[0];
        buyTwoPotions();
        assertEquals(103, top().screenId);
        tap(90, 255);
        GameConfig.tick();
        assertEquals(460, GameConfig.resources[0]);
        assertEquals(held + 2, GameConfig.itemCounts[0]);
        assertEquals(78, top().screenId);
    }

    @Test
    public void notEnoughMoneyBuysNothing() {
        GameConfig.resources[0] = 30;
        int held = GameConfig.itemCounts[0];
        buyTwoPotions();
        assertEquals(131, top().screenId);
        assertEquals(30, GameConfig.resources[0]);
        assertEquals(held, GameConfig.itemCounts[0]);
    }

    @Test
    public void aKindWithoutProductsOpensNoCard() {
        tap(162, 450);
        tap(250, 90);
        tap(80, 175);
        assertEquals(78, top().screenId);
    }

    @Test
    public void transferMovesAnEntryBetweenBothLists() {
        GameConfig.itemCounts[0] = 3;
        GameConfig.counters3[GameConfig.STORE] = 0;
        GameConfig.openScreen(65, -1);
        tap(113, 400);
        assertEquals(70, top().screenId);
        tap(45, 282);
        assertEquals(2, GameConfig.itemCounts[0]);
        assertEquals(1, GameConfig.counters3[GameConfig.STORE]);
        assertEquals(1, top().subWidgets[1].itemCount);
        tap(45, 95);
        assertEquals(3, GameConfig.itemCounts[0]);
        assertEquals(0, top().subWidgets[1].itemCount);
    }

    @Test
    public void catalogueDropsThroughTheNumberEntryOnItsDetail() {
        GameConfig.itemCounts[0] = 3;
        GameConfig.openScreen(74, -1);
        tap(27 + 10, 135 + 10);
        assertEquals(113, top().screenId);
        assertEquals(1001, top().variant);
        tap(90, 353);
        Widget entry = top().children[top().activeChildIndex];
        assertEquals(134, entry.screenId);
        assertEquals("2", GameConfig.inputBuffer.toString());
        tap(73, 292);
        assertEquals(1, GameConfig.itemCounts[0]);
        assertEquals(-1, top().activeChildIndex);
    }

    @Test
    public void trialGateKeepsTheOnlineHubShut() {
        tap(100, 450);
        assertEquals(68, top().screenId);
        top().state = -1;
        GameConfig.tick();
        GameConfig.trialActive = false;
        tap(100, 450);
        assertEquals(46, top().screenId);
    }

    @Test
    public void modesGridShowsSixCellsOnlyWhenUnlocked() {
        GameConfig.openScreen(46, -1);
        tap(260, 355);
        assertEquals(132, top().screenId);
        assertEquals(4, top().itemTotal);
        top().state = -1;
        GameConfig.tick();
        GameConfig.flags[7][1] = 1;
        GameConfig.actors[0].stats[64] = 12;
        GameConfig.rankEntries = new ListEntry[] {new ListEntry("7")};
        tap(260, 355);
        assertEquals(4, top().itemTotal);
        top().state = -1;
        GameConfig.tick();
        GameConfig.rankEntries = new ListEntry[] {new ListEntry("7"), new ListEntry("8")};
        tap(260, 355);
        assertEquals(7, top().itemTotal);
    }

    @Test
    public void formationIsKeptWithTheProgress() {
        java.util.Arrays.fill(GameConfig.counters3, GameConfig.FORMATION, GameConfig.FORMATION + 5, 0);
        GameConfig.openScreen(132, -1);
        tap(55, 245);
        assertEquals(104, top().screenId);
        tap(60, 170);
        tap(175, 230);
        tap(260, 300);
        tap(175, 415);
        tap(245, 400);
        assertEquals(132, top().screenId);
        GameConfig.formation = new int[5];
        assertArrayEquals(new int[] {-1, 1, 2, 0, -1}, GameConfig.loadIds());
    }

    @Test
    public void friendsPageStopsAtTheLastPage() {
        ListEntry.all.clear();
        for (int i = 0; i < 4; i++) {
            ListEntry.all.addElement(new ListEntry("f" + i));
        }
        GameConfig.openScreen(89, -1);
        tap(222, 400);
        tap(222, 400);
        assertEquals(1, top().data[1]);
        tap(283, 286);
        assertEquals(89, top().screenId);
        tap(283, 201);
        assertEquals(76, top().screenId);
    }
}
