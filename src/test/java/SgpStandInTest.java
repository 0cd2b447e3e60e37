/*
 * Exercises SgpSession and PlayerUpdateTask against the SGP implementation reached through
 * APIBridge, which each test resets along with a one-member party and cleared session fields. It
 * checks that a player is made from the lead member and defaultTitle and found again, that an
 * update stores the new name, level and VIP value, that check-in data builds a 20-day reward
 * table, and that connecting sets serverUrl.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import me.gall.sgp.sdk.entity.app.SgpPlayer;
import me.gall.verdandi.APIBridge;
import me.gall.verdandi.ISGP;
import me.gall.verdandi.impl.SGP;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SGP stand-in (stubs/me/gall/verdandi/impl/SGP) reached through the game's own code:
 * SgpSession and PlayerUpdateTask.
 */
public class SgpStandInTest {

    @BeforeClass
    public static void loadGameData() throws Exception {
        // Game data loads once for the class, with record stores in a new folder.
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        if (GameConfig.textTable == null) {
            GameConfig.loadData();
        }
    }

    @Before
    public void freshState() {
        SGP.reset();
        // defaultTitle becomes the player's custom id and, below, the server's name.
        GameConfig.defaultTitle = "Game0000000001";
        FrameRenderer hero = new FrameRenderer();
        hero.playerName = "林风";
        hero.stats = new int[80];
        // stats[64] is read as the player's level: 7 here, 12 after the update test changes it.
        hero.stats[64] = 7;
        hero.stats[71] = 2;
        GameConfig.actors = new FrameRenderer[] {hero};
        // Zeroed tables; the update test sets statTable[7][0] to 1 and sees VIP 1, and the
        // check-in test sets progressCounters[58] to 12.
        GameConfig.statTable = new int[8][2];
        GameConfig.progressCounters = new int[64];
        GameConfig.clockInSync = true;
        SgpSession.player = null;
        SgpSession.server = null;
        SgpSession.announcement = null;
        SgpSession.rewardTable = null;
        SgpSession.checkinCount = 0;
        SgpSession.checkedInToday = false;
        // initApi runs after the session fields are cleared, with no player or server set.
        SgpSession.initApi();
    }

    static ISGP sgp() {
        return APIBridge.sgp();
    }

    @Test
    public void loadPlayerCreatesOnceAndFindsItAgain() throws Exception {
        SgpSession.loadPlayer();
        SgpPlayer p = SgpSession.player;
        assertNotNull(p);
        // The first player made has id 1, type 1 and VIP 0 while statTable is all zero.
        assertEquals("1", p.getId());
        assertEquals("林风", p.getName());
        assertEquals(Integer.valueOf(7), p.getLevel());
        assertEquals("1", p.getType());
        assertEquals(Integer.valueOf(0), p.getVip());
        assertEquals("Game0000000001", p.getCustomId());

        // loading again finds the stored player instead of making a second one
        SgpSession.player = null;
        // Clearing only the session's player and loading again finds id 1, not a new player.
        SgpSession.loadPlayer();
        assertEquals("1", SgpSession.player.getId());

        // another title makes its own player with the next id
        GameConfig.defaultTitle = "Game0000000002";
        SgpSession.player = null;
        SgpSession.loadPlayer();
        assertEquals("2", SgpSession.player.getId());
    }

    @Test
    public void playerUpdateTaskRefreshesTheStoredPlayer() throws Exception {
        SgpSession.loadPlayer();
        GameConfig.actors[0].playerName = "苏瑶";
        GameConfig.actors[0].stats[64] = 12;
        GameConfig.actors[0].stats[71] = 4;
        GameConfig.statTable[7][0] = 1;
        new PlayerUpdateTask().run();
        // Read from the SGP side, the only stored player shows the new name, level 12 and VIP 1.
        SgpPlayer stored = sgp().getAllPlayers()[0];
        assertEquals("苏瑶", stored.getName());
        assertEquals(Integer.valueOf(12), stored.getLevel());
        assertEquals(Integer.valueOf(1), stored.getVip());
        assertEquals("1", stored.getType()); // the type is not sent on update
        assertEquals("苏瑶", SgpSession.player.getName());
    }

    @Test
    public void loadCheckinDataFillsTheRewardTable() {
        SgpSession.loadPlayer();
        SgpSession.loadCheckinData();
        assertEquals(0, SgpSession.checkinCount);
        assertFalse(SgpSession.checkedInToday);
        assertEquals("20", SgpSession.maxCheckinTimes);
        // Days 1 to 20 each map to two or more rewards; item and trigram rewards need an index of
        // 0 or more.
        assertEquals(20, SgpSession.rewardTable.size());
        for (int day = 1; day <= 20; day++) {
            Reward[] rewards = (Reward[]) SgpSession.rewardTable.get(day);
            assertNotNull("day " + day, rewards);
            assertTrue("day " + day, rewards.length >= 2);
            for (Reward r : rewards) {
                assertNotNull("day " + day, r.type);
                assertNotNull("day " + day, r.index);
                if (r.type == RewardType.ITEM || r.type == RewardType.TRIGRAM) {
                    assertTrue("day " + day + " id " + r.itemId, r.index.intValue() >= 0);
                }
            }
        }
        Reward[] day1 = (Reward[]) SgpSession.rewardTable.get(1);
        assertEquals(RewardType.MONEY, day1[0].type);
        assertEquals(Integer.valueOf(200), day1[0].amount);
        assertEquals(RewardType.ITEM, day1[1].type);
        assertEquals(Integer.valueOf(1001), day1[1].itemId);
        assertEquals(1, day1[1].extra);
        assertEquals(3, ((Reward[]) SgpSession.rewardTable.get(3)).length);
        // For day 1 with no check-ins, getRewardStatus gives 3.
        assertEquals(3, SgpSession.getRewardStatus(1, SgpSession.rewardTable));

        // with 12 days counted, days below 12 that are not multiples of 5 keep two rewards
        GameConfig.progressCounters[58] = 12;
        SgpSession.loadCheckinData();
        assertEquals(2, ((Reward[]) SgpSession.rewardTable.get(3)).length);
        // Day 10, a multiple of 5, keeps three rewards, and day 14, above the count, has four.
        assertEquals(3, ((Reward[]) SgpSession.rewardTable.get(10)).length);
        assertEquals(4, ((Reward[]) SgpSession.rewardTable.get(14)).length);
    }

    @Test
    public void connectServerSetsTheGameServersAddress() throws Exception {
        SgpSession.connectServer();
        // connectServer sets serverUrl for the server it finds, named by defaultTitle with id 1.
        assertEquals("http://127.0.0.1:8765/game/DAFMSMM", GameConfig.serverUrl);
        assertEquals("Game0000000001", SgpSession.server.getName());
        assertEquals(1L, SgpSession.server.getId());
    }
}
