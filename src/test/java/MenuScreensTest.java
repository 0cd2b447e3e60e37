/*
 * Walks the menu screens with taps and key presses, each followed by frames of tick, and checks
 * which screen or child is shown and what the game state holds afterwards: equipment, items and
 * spells on party members, save slots, settings in savedValues and tutorial pages. Each test
 * starts with savedValues zeroed, an empty stack and no cached slot summaries. One test runs the
 * NAVIGATION rows for a fixed set of source screens, opening each target and closing back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/**
 * The classic menus driven by taps and keys through GameConfig's frame: title, hub, menu bar,
 * system menu, party, equipment, items, magic, save and load, settings and help.
 */
public class MenuScreensTest {

    @Before
    public void fresh() throws Exception {
        // savedValues is static and outlives a test, so it is zeroed to keep one test's setting
        // out of the next.
        java.util.Arrays.fill(GameConfig.savedValues, 0);
        Screens.fresh();
        // Cleared so no summary of an earlier test's saves is left.
        GameConfig.slotSummaries = null;
    }

    /**
     * The press is handled in the tick that follows.
     */
    static void key(int code) {
        new GameConfig().keyPressed(code);
        GameConfig.tick();
    }

    static void hub() {
        GameConfig.enterHub();
        GameConfig.tick();
    }

    /** The hub, then a tab of the menu bar 1 (a tab is focused by a first tap, opened by a second). */
    static void menuTab(int tab) {
        hub();
        // On the hub a tap at (34, 450) opens screen 1, the menu bar.
        Screens.tap(34, 450);
        assertEquals(1, Screens.top().screenId);
        // Tab 0 needs one tap, any other tab two; tab t sits at x 10 + t * 50, e.g. tab 4 at 210.
        for (int i = tab == 0 ? 1 : 2; i > 0; i--) {
            Screens.tap(10 + tab * 50, 80);
        }
    }

    @Test
    public void titleAndHubOpenScreensByTapsAndCloseBack() {
        GameConfig.openScreen(34, -1);
        Screens.tap(160, 330);
        assertEquals(47, Screens.top().screenId);
        Screens.tap(287, 107);
        assertEquals(34, Screens.top().screenId);
        menuTab(4);
        assertEquals(4, Screens.top().screenId);
        Screens.tap(150, 140);
        // Screen 4 shows child 32 in place; the first tap at (40, 320) closes the child, the same
        // tap again closes the screen back to 1.
        assertEquals(32, Screens.top().children[Screens.top().activeChildIndex].screenId);
        Screens.tap(40, 320);
        assertEquals(-1, Screens.top().activeChildIndex);
        Screens.tap(40, 320);
        assertEquals(1, Screens.top().screenId);
    }

    @Test
    public void equippingChangesTheActor() {
        FrameRenderer lead = GameConfig.member(0);
        menuTab(0);
        Screens.tap(40, 140);
        Screens.tap(160, 147);
        GameConfig.tick();
        assertEquals(17, Screens.top().children[Screens.top().activeChildIndex].screenId);
        Screens.tap(110, 140);
        GameConfig.tick();
        // Item 3 goes into equipped[0], stats[4] becomes 26, item count 3 drops to 0, and child 18
        // is shown.
        assertEquals(3, lead.equipped[0]);
        assertEquals(26, lead.stats[4]);
        assertEquals(0, GameConfig.itemCounts[3]);
        assertEquals(18, Screens.top().children[Screens.top().activeChildIndex].screenId);
    }

    @Test
    public void anItemIsUsedOnTheMemberPicked() {
        GameConfig.member(1).stats[0] = 10;
        int potions = GameConfig.itemCounts[0];
        menuTab(1);
        assertEquals(7, Screens.top().screenId);
        Screens.tap(110, 140);
        // The member at (180, 200) is tapped twice before the item acts: stats[0] of member 1 goes
        // from 10 to 60 and one item 0 is used.
        Screens.tap(180, 200);
        Screens.tap(180, 200);
        GameConfig.tick();
        assertEquals(60, GameConfig.member(1).stats[0]);
        assertEquals(potions - 1, GameConfig.itemCounts[0]);
        assertEquals(52, Screens.top().children[Screens.top().activeChildIndex].screenId);
    }

    @Test
    public void aSpellCostsManaAndHealsTheParty() {
        FrameRenderer lead = GameConfig.member(0);
        lead.stats[0] = 50;
        lead.stats[2] = 30;
        menuTab(5);
        assertEquals(8, Screens.top().screenId);
        Screens.tap(150, 180);
        // One tap spends 4 from stats[2] (30 to 26) and adds 20 to stats[0] (50 to 70), then child
        // 22 shows.
        assertEquals(26, lead.stats[2]);
        assertEquals(70, lead.stats[0]);
        assertEquals(22, Screens.top().children[Screens.top().activeChildIndex].screenId);
    }

    @Test
    public void aSaveIsWrittenAndLoadedBack() {
        hub();
        // 5 is saved and 77 set afterwards, so reading 5 at the end shows the load restored the
        // saved value.
        GameConfig.resources[0] = 5;
        Screens.tap(300, 450);
        Screens.tap(160, 130);
        Screens.tap(160, 150);
        assertNotNull(GameConfig.readRecord("save0"));
        assertTrue(GameConfig.slotSummary(0).startsWith(GameConfig.member(0).playerName));
        GameConfig.resources[0] = 77;
        Screens.tap(40, 320);
        Screens.tap(160, 160);
        Screens.tap(160, 160);
        assertEquals(13, Screens.top().screenId);
        Screens.tap(160, 150);
        Screens.tap(120, 240);
        GameConfig.tick();
        assertEquals(72, Screens.top().screenId);
        // After loading only screen 72 is left on the stack.
        assertEquals(1, GameConfig.screenCount);
        assertEquals(5, GameConfig.resources[0]);
    }

    @Test
    public void noOnTheYesNoBarKeepsTheSlot() {
        GameConfig.resources[0] = 5;
        GameConfig.saveSlot(0);
        GameConfig.resources[0] = 9;
        GameConfig.openScreen(12, -1);
        Screens.tap(160, 150);
        assertEquals(56, Screens.top().children[Screens.top().activeChildIndex].screenId);
        // The tap at (200, 240) closes child 56 without saving, so slot 0 still loads 5, not 9.
        Screens.tap(200, 240);
        GameConfig.tick();
        assertEquals(-1, Screens.top().activeChildIndex);
        assertTrue(GameConfig.loadSlot(0));
        assertEquals(5, GameConfig.resources[0]);
    }

    @Test
    public void aSettingIsKeptAcrossARestart() throws Exception {
        GameConfig.openScreen(34, -1);
        Screens.tap(160, 330);
        Screens.tap(160, 300);
        // Closing back to 34 writes 1 into savedValues[3]; loadData later reads that 1 back after
        // the in-memory value is zeroed.
        Screens.tap(90, 358);
        assertEquals(34, Screens.top().screenId);
        assertEquals(1, GameConfig.savedValues[3]);
        Screens.tap(160, 330);
        Screens.tap(160, 170);
        Screens.tap(199 + 36, 358);
        assertEquals(0, GameConfig.savedValues[0]);
        GameConfig.savedValues[3] = 0;
        GameConfig.loadData();
        assertEquals(1, GameConfig.savedValues[3]);
    }

    @Test
    public void tipsAndTutorialTurnTheirPages() {
        hub();
        Screens.tap(15, 265);
        assertEquals(27, Screens.top().screenId);
        Screens.tap(160, 240);
        // The tap at the middle turns to page 1 of the tips.
        assertEquals(1, GameConfig.selectionIndex);
        Screens.tap(282, 92);
        Screens.tap(300, 450);
        Screens.tap(160, 225);
        Screens.tap(160, 225);
        assertEquals(124, Screens.top().screenId);
        assertNotNull(GameConfig.tutorialImage);
        // One tap per text under the tutorial. prefix turns every page; after the last one screen
        // 2 is back and tutorialImage is null.
        for (int i = GameConfig.countTexts("tutorial."); i > 0; i--) {
            Screens.tap(250, 435);
        }
        assertEquals(2, Screens.top().screenId);
        assertNull(GameConfig.tutorialImage);
    }

    @Test
    public void theTableOpensEveryScreenOfTheStartHubAndMenusAndClosesBack() throws Exception {
        for (int[] row : GameConfig.NAVIGATION) {
            // binarySearch needs a sorted array, which this list is; rows from other source
            // screens are skipped.
            if (Arrays.binarySearch(new int[] {1, 2, 5, 34, 37, 72, 96}, row[0]) < 0) {
                continue;
            }
            Screens.fresh();
            Widget opener = GameConfig.openScreen(row[0], -1);
            // A row[1] below 0 becomes 0, so pendingTarget is never negative.
            opener.pendingTarget = Math.max(0, row[1]);
            assertTrue(Arrays.toString(row), GameConfig.navigate(opener));
            // Target 46 shows up as screen 68, every other target as itself.
            assertEquals(row[2] == 46 ? 68 : row[2], Screens.top().screenId);
            Screens.top().state = -1;
            GameConfig.tick();
            assertEquals(row[0], Screens.top().screenId);
        }
    }

    @Test
    public void cursorsWrapOrClamp() {
        menuTab(0);
        Screens.top().state = -1;
        GameConfig.tick();
        assertEquals(1, Screens.top().screenId);
        // From row 0, key -3 wraps slot 2 to 6 and key -4 brings it back to 0.
        key(-3);
        assertEquals(6, GameConfig.slotValues[2]);
        key(-4);
        assertEquals(0, GameConfig.slotValues[2]);
        GameConfig.openScreen(4, -1);
        key(-1);
        assertEquals(0, GameConfig.slotValues[33]);
        // On screen 4, key -1 at row 0 stays at 0 and six presses of -2 stop at 3, so this cursor
        // clamps; cursor.index agrees with slot 33.
        for (int i = 0; i < 6; i++) {
            key(-2);
        }
        assertEquals(3, GameConfig.slotValues[33]);
        assertEquals(3, Screens.top().cursor.index);
    }
}
