import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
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
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        if (GameConfig.textTable == null) {
            GameConfig.loadData();
        }
        GameConfig.networkEnabled = false;
        java.util.Arrays.fill(GameConfig.savedValues, 0);
        closeAll();
        GameConfig.slotSummaries = null;
    }

    static void closeAll() {
        while (GameConfig.screenCount > 0) {
            Widget.previousScreenId = -1;
            top().activeChildIndex = -1;
            GameConfig.closeNow(top());
            GameConfig.tick();
        }
    }

    static Widget top() {
        return GameConfig.screens[GameConfig.screenCount - 1];
    }

    static void tap(int x, int y) {
        GameConfig game = new GameConfig();
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
        GameConfig.tick();
    }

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
        tap(34, 450);
        assertEquals(1, top().screenId);
        for (int i = tab == 0 ? 1 : 2; i > 0; i--) {
            tap(10 + tab * 50, 80);
        }
    }

    @Test
    public void titleAndHubOpenScreensByTapsAndCloseBack() {
        GameConfig.openScreen(34, -1);
        tap(160, 330);
        assertEquals(47, top().screenId);
        tap(287, 107);
        assertEquals(34, top().screenId);
        menuTab(4);
        assertEquals(4, top().screenId);
        tap(150, 140);
        assertEquals(32, top().children[top().activeChildIndex].screenId);
        tap(40, 320);
        assertEquals(-1, top().activeChildIndex);
        tap(40, 320);
        assertEquals(1, top().screenId);
    }

    @Test
    public void equippingChangesTheActor() {
        FrameRenderer lead = GameConfig.member(0);
        menuTab(0);
        tap(40, 140);
        tap(160, 147);
        GameConfig.tick();
        assertEquals(17, top().children[top().activeChildIndex].screenId);
        tap(110, 140);
        GameConfig.tick();
        assertEquals(3, lead.equipped[0]);
        assertEquals(26, lead.stats[4]);
        assertEquals(0, GameConfig.itemCounts[3]);
        assertEquals(18, top().children[top().activeChildIndex].screenId);
    }

    @Test
    public void anItemIsUsedOnTheMemberPicked() {
        GameConfig.member(1).stats[0] = 10;
        int potions = GameConfig.itemCounts[0];
        menuTab(1);
        assertEquals(7, top().screenId);
        tap(110, 140);
        tap(180, 200);
        tap(180, 200);
        GameConfig.tick();
        assertEquals(60, GameConfig.member(1).stats[0]);
        assertEquals(potions - 1, GameConfig.itemCounts[0]);
        assertEquals(52, top().children[top().activeChildIndex].screenId);
    }

    @Test
    public void aSpellCostsManaAndHealsTheParty() {
        FrameRenderer lead = GameConfig.member(0);
        lead.stats[0] = 50;
        lead.stats[2] = 30;
        menuTab(5);
        assertEquals(8, top().screenId);
        tap(150, 180);
        assertEquals(26, lead.stats[2]);
        assertEquals(70, lead.stats[0]);
        assertEquals(22, top().children[top().activeChildIndex].screenId);
    }

    @Test
    public void aSaveIsWrittenAndLoadedBack() {
        hub();
        GameConfig.resources[0] = 5;
        tap(300, 450);
        tap(160, 130);
        tap(160, 150);
        assertNotNull(GameConfig.readRecord("save0"));
        assertTrue(GameConfig.slotSummary(0).startsWith(GameConfig.member(0).playerName));
        GameConfig.resources[0] = 77;
        tap(40, 320);
        tap(160, 160);
        tap(160, 160);
        assertEquals(13, top().screenId);
        tap(160, 150);
        tap(120, 240);
        GameConfig.tick();
        assertEquals(72, top().screenId);
        assertEquals(1, GameConfig.screenCount);
        assertEquals(5, GameConfig.resources[0]);
    }

    @Test
    public void noOnTheYesNoBarKeepsTheSlot() {
        GameConfig.resources[0] = 5;
        GameConfig.saveSlot(0);
        GameConfig.resources[0] = 9;
        GameConfig.openScreen(12, -1);
        tap(160, 150);
        assertEquals(56, top().children[top().activeChildIndex].screenId);
        tap(200, 240);
        GameConfig.tick();
        assertEquals(-1, top().activeChildIndex);
        assertTrue(GameConfig.loadSlot(0));
        assertEquals(5, GameConfig.resources[0]);
    }

    @Test
    public void aSettingIsKeptAcrossARestart() throws Exception {
        GameConfig.openScreen(34, -1);
        tap(160, 330);
        tap(160, 300);
        tap(90, 358);
        assertEquals(34, top().screenId);
        assertEquals(1, GameConfig.savedValues[3]);
        tap(160, 330);
        tap(160, 170);
        tap(199 + 36, 358);
        assertEquals(0, GameConfig.savedValues[0]);
        GameConfig.savedValues[3] = 0;
        GameConfig.loadData();
        assertEquals(1, GameConfig.savedValues[3]);
    }

    @Test
    public void tipsAndTutorialTurnTheirPages() {
        hub();
        tap(15, 265);
        assertEquals(27, top().screenId);
        tap(160, 240);
        assertEquals(1, GameConfig.selectionIndex);
        tap(282, 92);
        tap(300, 450);
        tap(160, 225);
        tap(160, 225);
        assertEquals(124, top().screenId);
        assertNotNull(GameConfig.tutorialImage);
        for (int i = GameConfig.countTexts("tutorial."); i > 0; i--) {
            tap(250, 435);
        }
        assertEquals(2, top().screenId);
        assertNull(GameConfig.tutorialImage);
    }

    @Test
    public void theTableOpensEveryScreenOfTheStartHubAndMenusAndClosesBack() {
        // 109 (avatar) needs the avatar sprites that its own issue makes.
        for (int[] row : GameConfig.NAVIGATION) {
            if (Arrays.binarySearch(new int[] {1, 2, 5, 34, 37, 72, 96}, row[0]) < 0 || row[2] == 109) {
                continue;
            }
            closeAll();
            Widget opener = GameConfig.openScreen(row[0], -1);
            opener.pendingTarget = Math.max(0, row[1]);
            assertTrue(Arrays.toString(row), GameConfig.navigate(opener));
            assertEquals(row[2] == 46 ? 68 : row[2], top().screenId);
            top().state = -1;
            GameConfig.tick();
            assertEquals(row[0], top().screenId);
        }
    }

    @Test
    public void cursorsWrapOrClamp() {
        menuTab(0);
        top().state = -1;
        GameConfig.tick();
        assertEquals(1, top().screenId);
        key(-1);
        assertEquals(6, GameConfig.slotValues[2]);
        key(-2);
        assertEquals(0, GameConfig.slotValues[2]);
        GameConfig.openScreen(4, -1);
        key(-3);
        assertEquals(0, GameConfig.slotValues[33]);
        for (int i = 0; i < 6; i++) {
            key(-4);
        }
        assertEquals(3, GameConfig.slotValues[33]);
        assertEquals(3, top().cursor.index);
    }
}
