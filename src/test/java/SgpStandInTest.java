import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import me.gall.sgp.sdk.entity.Server;
import me.gall.sgp.sdk.entity.app.CheckinBox;
import me.gall.sgp.sdk.entity.app.Save;
import me.gall.sgp.sdk.entity.app.SgpPlayer;
import me.gall.verdandi.APIBridge;
import me.gall.verdandi.ISGP;
import me.gall.verdandi.impl.SGP;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SGP stand-in (stubs/me/gall/verdandi/impl/SGP) reached through the game's own code:
 * SgpSession, CheckinTask, PlayerUpdateTask, TimeSyncTask.
 */
public class SgpStandInTest {

    static final long DAY = 86400000L;

    @BeforeClass
    public static void loadGameData() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        if (GameConfig.textTable == null) {
            GameConfig.loadData();
        }
    }

    @Before
    public void freshState() {
        SGP.reset();
        GameConfig.defaultTitle = "Game0000000001";
        FrameRenderer hero = new FrameRenderer();
        hero.playerName = "林风";
        hero.stats = new int[80];
        hero.stats[64] = 7;
        hero.stats[71] = 2;
        GameConfig.actors = new FrameRenderer[] {hero};
        GameConfig.statTable = new int[8][2];
        GameConfig.counters3 = new int[64];
        GameConfig.dialogVisible = true;
        SgpSession.player = null;
        SgpSession.server = null;
        SgpSession.announcement = null;
        SgpSession.rewardTable = null;
        SgpSession.checkinCount = 0;
        SgpSession.checkedInToday = false;
        SgpSession.initApi();
    }

    static ISGP sgp() {
        return APIBridge.sgp();
    }

    @Test
    public void initApiOpensTheSgpApp() {
        assertNotNull(SgpSession.currentUser);
        assertEquals("DAF_sgp", ((SGP) sgp()).getAppId());
        sgp().destroy();
        assertNull(((SGP) sgp()).getAppId());
        assertNull(sgp().getCurrentUser());
        SgpSession.initApi();
        assertNotNull(SgpSession.currentUser);
    }

    @Test
    public void loadPlayerCreatesOnceAndFindsItAgain() throws Exception {
        SgpSession.loadPlayer();
        SgpPlayer p = SgpSession.player;
        assertNotNull(p);
        assertEquals("1", p.getId());
        assertEquals("林风", p.getName());
        assertEquals(Integer.valueOf(7), p.getLevel());
        assertEquals("1", p.getType());
        assertEquals(Integer.valueOf(0), p.getVip());
        assertEquals("Game0000000001", p.getCustomId());

        // loading again finds the stored player instead of making a second one
        SgpSession.player = null;
        SgpSession.loadPlayer();
        assertEquals("1", SgpSession.player.getId());
        assertEquals(1, sgp().getAllPlayers().length);

        // another title makes its own player with the next id; a second instance sees both
        GameConfig.defaultTitle = "Game0000000002";
        SgpSession.player = null;
        SgpSession.loadPlayer();
        assertEquals("2", SgpSession.player.getId());
        SgpPlayer[] all = new SGP().getAllPlayers();
        assertEquals(2, all.length);
        assertEquals("Game0000000001", all[0].getCustomId());
        assertEquals("Game0000000002", all[1].getCustomId());
    }

    @Test
    public void playerUpdateTaskRefreshesTheStoredPlayer() throws Exception {
        SgpSession.loadPlayer();
        GameConfig.actors[0].playerName = "苏瑶";
        GameConfig.actors[0].stats[64] = 12;
        GameConfig.actors[0].stats[71] = 4;
        GameConfig.statTable[7][0] = 1;
        new PlayerUpdateTask().run();
        SgpPlayer stored = sgp().getAllPlayers()[0];
        assertEquals("苏瑶", stored.getName());
        assertEquals(Integer.valueOf(12), stored.getLevel());
        assertEquals(Integer.valueOf(1), stored.getVip());
        assertEquals("1", stored.getType()); // the type is not sent on update
        assertEquals("苏瑶", SgpSession.player.getName());

        SgpPlayer stranger = new SgpPlayer();
        stranger.setId("99");
        try {
            sgp().refreshPlayer(stranger);
            fail("unknown id refreshed");
        } catch (Exception expected) {
        }
    }

    @Test
    public void loadCheckinDataFillsTheRewardTable() {
        SgpSession.loadPlayer();
        SgpSession.loadCheckinData();
        assertEquals(0, SgpSession.checkinCount);
        assertFalse(SgpSession.checkedInToday);
        assertEquals("20", SgpSession.maxCheckinTimes);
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
        assertEquals(3, SgpSession.getRewardStatus(1, SgpSession.rewardTable));

        // with 12 days counted, days below 12 that are not multiples of 5 keep two rewards
        GameConfig.counters3[58] = 12;
        SgpSession.loadCheckinData();
        assertEquals(2, ((Reward[]) SgpSession.rewardTable.get(3)).length);
        assertEquals(3, ((Reward[]) SgpSession.rewardTable.get(10)).length);
        assertEquals(4, ((Reward[]) SgpSession.rewardTable.get(14)).length);

        CheckinBox box = sgp().getCheckinBox("checkin");
        assertEquals(Integer.valueOf(20), box.getMaxCheckinTimes());
    }

    @Test
    public void checkinTaskChecksInOncePerDay() throws Exception {
        SgpSession.loadPlayer();
        SgpSession.loadCheckinData();
        String id = SgpSession.player.getId();
        int item1001 = GameConfig.findRow(1001, GameConfig.itemTable, 33);
        int money = GameConfig.resources[0];
        int tokens = GameConfig.resources[1];
        int items = GameConfig.itemCounts[item1001];

        long before = System.currentTimeMillis();
        new CheckinTask(Widget.obtainFromPool()).run();
        long after = System.currentTimeMillis();
        assertEquals(1, SgpSession.checkinCount);
        assertTrue(SgpSession.checkedInToday);
        assertEquals(1, GameConfig.counters3[58]);
        assertEquals(money + 200, GameConfig.resources[0]);
        assertEquals(items + 2, GameConfig.itemCounts[item1001]);
        assertEquals(1, sgp().getCounter(id, "checkin"));
        long at = sgp().getLastCheckinTime(id, "checkin");
        assertTrue(at >= before && at <= after);

        // the same day again is refused: nothing counted, nothing granted
        new CheckinTask(Widget.obtainFromPool()).run();
        assertEquals(1, SgpSession.checkinCount);
        assertEquals(money + 200, GameConfig.resources[0]);
        assertEquals(0, sgp().getTotal(id, "checkin"));
        assertEquals(1, sgp().getCounter(id, "checkin"));

        // a later day on the server's clock counts again and grants day 2
        SGP.clockSkew = DAY + DAY / 2;
        new CheckinTask(Widget.obtainFromPool()).run();
        assertEquals(2, SgpSession.checkinCount);
        assertEquals(money + 500, GameConfig.resources[0]);
        assertEquals(tokens + 5, GameConfig.resources[1]);
        assertEquals(2, sgp().getCounter(id, "checkin"));
        assertTrue(sgp().getLastCheckinTime(id, "checkin") >= before + DAY);

        // read back by the game on the next load
        SgpSession.checkinCount = 0;
        SgpSession.checkedInToday = false;
        SgpSession.loadCheckinData();
        assertEquals(2, SgpSession.checkinCount);
        assertTrue(SgpSession.checkedInToday);

        try {
            sgp().getTotal("99", "checkin");
            fail("unknown player checked in");
        } catch (Exception expected) {
        }
        SGP.reset();
        assertEquals(0, SGP.clockSkew);
        assertEquals(0, sgp().getAllPlayers().length);
    }

    @Test
    public void backupsRoundTripThroughLoadSaveBackups() throws Exception {
        SgpSession.loadPlayer();
        assertTrue(SgpSession.loadSaveBackups().isEmpty());
        assertNull(sgp().loadSave(SgpSession.player));

        Save upload = new Save();
        upload.setContent("Role=1\nName=林风\nLevel=7\nType=1\nDate=x\n");
        Save stored = sgp().saveProgress(SgpSession.player, upload);
        assertNotNull(stored.getContent());
        assertNotNull(stored.getLastUploadTime());

        Save latest = sgp().loadSave(SgpSession.player);
        assertEquals(stored.getContent(), latest.getContent());
        ArrayList backups = SgpSession.loadSaveBackups();
        assertEquals(1, backups.size());
        Properties p = (Properties) backups.get(0);
        assertEquals("林风", p.getProperty("Name"));
        assertEquals("7", p.getProperty("Level"));
        assertEquals("1", p.getProperty("Type"));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日备份").format(new Date(stored.getLastUploadTime())),
                p.getProperty("Date"));

        upload.setContent("Role=1\nName=林风\nLevel=9\nType=1\n");
        Save second = sgp().saveProgress(SgpSession.player, upload);
        assertFalse(second.getContent().equals(stored.getContent()));
        assertEquals("9", ((Properties) SgpSession.loadSaveBackups().get(0)).getProperty("Level"));
        // the earlier backup can still be downloaded by its key
        Properties first = new Properties();
        first.load(new java.io.ByteArrayInputStream(sgp().download(stored.getContent())));
        assertEquals("7", first.getProperty("Level"));
        try {
            sgp().download("nothing");
            fail("unknown key downloaded");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void connectServerAnnouncementsAndTimeSync() throws Exception {
        SgpSession.connectServer();
        assertEquals("http://127.0.0.1:8765/game/DAFMSMM", GameConfig.serverUrl);
        assertNotNull(SgpSession.server);
        assertEquals("Game0000000001", SgpSession.server.getName());
        assertEquals(1L, SgpSession.server.getId());
        assertEquals("DAF_sgp", ((SGP) sgp()).getAppId());
        Server again = sgp().createServerWithRegion("Game0000000001", 1L, null, "DAFMSMM");
        assertEquals(SgpSession.server.getAddress(), again.getAddress());
        assertEquals(2L, sgp().createServerWithRegion("Game0000000001", 2L, null, "DAFMSMM").getId());

        SgpSession.loadAnnouncement(0, false);
        assertEquals("游戏公告", SgpSession.announcement.getTitle());
        assertTrue(SgpSession.announcement.getContent().length() > 0);
        new AnnouncementLoadTask(1).run();
        assertEquals("签到活动公告", SgpSession.announcement.getTitle());
        SgpSession.loadAnnouncement(9, false);
        assertNull(SgpSession.announcement);

        SgpSession.checkTimeSync(false);
        assertTrue(GameConfig.dialogVisible);
        SGP.clockSkew = 13 * 60000L;
        SgpSession.checkTimeSync(false);
        assertFalse(GameConfig.dialogVisible);
        GameConfig.dialogVisible = true;
        SGP.clockSkew = -13 * 60000L;
        new TimeSyncTask().run();
        assertFalse(GameConfig.dialogVisible);
    }

    @Test
    public void otherMembersAreUnsupported() {
        try {
            sgp().getServers();
            fail("getServers answered");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            sgp().getLeaderBoard("rank");
            fail("getLeaderBoard answered");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
