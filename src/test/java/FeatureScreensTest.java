/*
 * Checks the hub's feature screens by taps from a common start. Each test resets the screens,
 * opens screen 34, enters the hub and ticks once, with the trial on. Results are read from
 * GameConfig's static arrays (resources, itemCounts, progressCounters, member stats) and from the
 * widget on top of the stack. The order of taps therefore decides which screen each tap lands on.
 * buyTwoPotions is shared by both purchase tests; which screen it leaves on top depends on the
 * money held.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The hub's feature screens, opened from their openers by taps: the mall, the catalogue's item
 * popups, the transfer grids, the modes grid, the formation, and their rules.
 */
public class FeatureScreensTest {

    @Before
    public void enterHub() throws Exception {
        Screens.fresh();
        GameConfig.openScreen(34, -1);
        GameConfig.enterHub();
        GameConfig.tick();
        // The trial is turned on after the hub is entered, so the hub's online entry starts
        // locked.
        GameConfig.trialActive = true;
    }

    /** Hub v2 -> mall, a card -> 112, money -> 131 quantity, + -> 2, OK -> 103, OK buys. */
    static void buyTwoPotions() {
        Screens.tap(162, 450);
        assertEquals(78, Screens.top().screenId);
        Screens.tap(80, 175);
        assertEquals(112, Screens.top().screenId);
        assertEquals(1001, Screens.top().variant);
        Screens.tap(97, 362);
        assertEquals(131, Screens.top().screenId);
        Screens.tap(220, 315);
        assertEquals("2", GameConfig.inputText);
        // The OK of quantity screen 131: with enough money it opens 103, and with too little 131
        // stays on top.
        Screens.tap(165, 370);
    }

    @Test
    public void buyingSpendsMoneyAndAddsTheItem() {
        // 500 money minus 460 left means two items at 20 each. The held count rises by 2, and mall
        // 78 is back on top after the tick.
        GameConfig.resources[0] = 500;
        int held = GameConfig.itemCounts[0];
        buyTwoPotions();
        assertEquals(103, Screens.top().screenId);
        Screens.tap(90, 255);
        GameConfig.tick();
        assertEquals(460, GameConfig.resources[0]);
        assertEquals(held + 2, GameConfig.itemCounts[0]);
        assertEquals(78, Screens.top().screenId);
    }

    @Test
    public void notEnoughMoneyBuysNothing() {
        // 30 is less than the 40 that two cost, so nothing is spent or added.
        GameConfig.resources[0] = 30;
        int held = GameConfig.itemCounts[0];
        buyTwoPotions();
        assertEquals(131, Screens.top().screenId);
        assertEquals(30, GameConfig.resources[0]);
        assertEquals(held, GameConfig.itemCounts[0]);
    }

    @Test
    public void aKindWithoutProductsOpensNoCard() {
        Screens.tap(162, 450);
        // The tap at (250, 90) switches to a kind with no products, so the card tap at (80, 175)
        // keeps the mall on top.
        Screens.tap(250, 90);
        Screens.tap(80, 175);
        assertEquals(78, Screens.top().screenId);
    }

    @Test
    public void transferMovesAnEntryBetweenBothLists() {
        GameConfig.itemCounts[0] = 3;
        // Starting from 3 held and STORE at 0 lets the move be checked both ways. One step gives 2
        // and 1, the step back gives 3 and 0, and the second sub-widget's item count follows each
        // time.
        GameConfig.progressCounters[GameConfig.STORE] = 0;
        GameConfig.openScreen(65, -1);
        Screens.tap(113, 400);
        assertEquals(70, Screens.top().screenId);
        Screens.tap(45, 282);
        assertEquals(2, GameConfig.itemCounts[0]);
        assertEquals(1, GameConfig.progressCounters[GameConfig.STORE]);
        assertEquals(1, Screens.top().subWidgets[1].itemCount);
        Screens.tap(45, 95);
        assertEquals(3, GameConfig.itemCounts[0]);
        assertEquals(0, Screens.top().subWidgets[1].itemCount);
    }

    @Test
    public void catalogueDropsThroughTheNumberEntryOnItsDetail() {
        GameConfig.itemCounts[0] = 3;
        GameConfig.openScreen(74, -1);
        // The offset of 10 taps inside the first cell, whose corner is at (27, 135). This opens
        // detail 113 for item 1001.
        Screens.tap(27 + 10, 135 + 10);
        assertEquals(113, Screens.top().screenId);
        assertEquals(1001, Screens.top().variant);
        // The tap at (90, 353) opens number entry 134 as the active child with 1 preset.
        // Confirming drops one item, from 3 to 2, and sets activeChildIndex back to -1.
        Screens.tap(90, 353);
        Widget entry = Screens.top().children[Screens.top().activeChildIndex];
        assertEquals(134, entry.screenId);
        assertEquals("1", GameConfig.inputBuffer.toString());
        Screens.tap(73, 292);
        assertEquals(2, GameConfig.itemCounts[0]);
        assertEquals(-1, Screens.top().activeChildIndex);
    }

    @Test
    public void catalogueUseRestoresTheItemsStatAndEquipsWithTheBonus() {
        FrameRenderer lead = GameConfig.member(0);
        // Stat 2 goes from 10 to 30 after two taps on (234, 353), while stat 0 stays the same. The
        // equip path then sets equipped[0] to 3 and stat 4 to 26.
        lead.stats[2] = 10;
        int life = lead.stats[0];
        GameConfig.openScreen(74, -1);
        Screens.tap(105, 145);
        Screens.tap(234, 353);
        Screens.tap(234, 353);
        assertEquals(30, lead.stats[2]);
        assertEquals(life, lead.stats[0]);
        Screens.tap(277, 97);
        Screens.tap(79, 91);
        Screens.tap(37, 145);
        Screens.tap(234, 353);
        Screens.tap(234, 353);
        assertEquals(3, lead.equipped[0]);
        assertEquals(26, lead.stats[4]);
    }

    @Test
    public void openersTakeTheAnswersOfTheirDialogs() {
        // Screen 73 opens with variant 157. page.data[0] and data[1] each become 2 through their
        // own dialog, and the last pair of taps makes subWidgets[1] visible.
        GameConfig.openScreen(73, 157);
        Widget page = Screens.top().subWidgets[0];
        Screens.tap(263, 220);
        Screens.tap(62, 257);
        Screens.tap(95, 410);
        assertEquals(2, page.data[0]);
        Screens.tap(267, 280);
        Screens.tap(225, 285);
        Screens.tap(165, 332);
        assertEquals(2, page.data[1]);
        Screens.tap(66, 388);
        Screens.tap(161, 380);
        assertTrue(Screens.top().subWidgets[1].visible);
        // Screen 107 is opened on top, and the answer of its dialog lands in its data[0] as 1.
        GameConfig.openScreen(107, -1);
        Screens.tap(155, 365);
        Screens.tap(67, 283);
        assertEquals(1, Screens.top().data[0]);
    }

    @Test
    public void trialGateKeepsTheOnlineHubShut() {
        // While the trial is on, (100, 450) opens 68 instead of 46. After 68 is closed with state
        // -1 and a tick, the same tap with the trial off opens 46.
        Screens.tap(100, 450);
        assertEquals(68, Screens.top().screenId);
        Screens.top().state = -1;
        GameConfig.tick();
        GameConfig.trialActive = false;
        Screens.tap(100, 450);
        assertEquals(46, Screens.top().screenId);
    }

    @Test
    public void modesGridShowsSixCellsOnlyWhenUnlocked() {
        GameConfig.openScreen(46, -1);
        Screens.tap(260, 355);
        assertEquals(132, Screens.top().screenId);
        assertEquals(4, Screens.top().itemTotal);
        Screens.top().state = -1;
        GameConfig.tick();
        // flags[7][1], stats[64] of 12 and one ranked entry still give 4 items. Only a second
        // ranked entry raises the total from 4 to 7.
        GameConfig.flags[7][1] = 1;
        GameConfig.actors[0].stats[64] = 12;
        GameConfig.rankEntries = new ListEntry[] {new ListEntry("7")};
        Screens.tap(260, 355);
        assertEquals(4, Screens.top().itemTotal);
        Screens.top().state = -1;
        GameConfig.tick();
        GameConfig.rankEntries = new ListEntry[] {new ListEntry("7"), new ListEntry("8")};
        Screens.tap(260, 355);
        assertEquals(7, Screens.top().itemTotal);
    }

    @Test
    public void formationIsKeptWithTheProgress() {
        // Zeroes the five counters from FORMATION on, so the formation starts from zeros.
        java.util.Arrays.fill(GameConfig.progressCounters, GameConfig.FORMATION, GameConfig.FORMATION + 5, 0);
        GameConfig.openScreen(132, -1);
        Screens.tap(55, 245);
        assertEquals(104, Screens.top().screenId);
        Screens.tap(60, 170);
        Screens.tap(175, 230);
        Screens.tap(260, 300);
        Screens.tap(175, 415);
        // The tap at (245, 400) returns to 132. formation is then replaced by zeros, so loadIds
        // can only return -1, 1, 2, 0, -1 from what the progress counters kept.
        Screens.tap(245, 400);
        assertEquals(132, Screens.top().screenId);
        GameConfig.formation = new int[5];
        assertArrayEquals(new int[] {-1, 1, 2, 0, -1}, GameConfig.loadIds());
    }

    @Test
    public void friendsPageStopsAtTheLastPage() {
        // With four friends, data[1] stays at 1 after two taps on next, so the second tap does not
        // move past the last page.
        ListEntry.all.clear();
        for (int i = 0; i < 4; i++) {
            ListEntry.all.addElement(new ListEntry("f" + i));
        }
        GameConfig.openScreen(89, -1);
        Screens.tap(222, 400);
        Screens.tap(222, 400);
        assertEquals(1, Screens.top().data[1]);
        Screens.tap(283, 286);
        assertEquals(89, Screens.top().screenId);
        Screens.tap(283, 201);
        assertEquals(76, Screens.top().screenId);
    }
}
