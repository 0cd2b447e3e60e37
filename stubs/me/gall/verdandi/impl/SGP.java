// Stand-in for the platform library's SGP client, me.gall.verdandi.impl.SGP, which talks to the
// platform's server. The server is not rebuilt: this class answers from state it keeps in memory
// (players, counters and check-ins, cloud backups, server records), seeded from the data file
// sgp-seed.properties (check-in box, announcements, server address). Members the game does not
// use throw UnsupportedOperationException.
package me.gall.verdandi.impl;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import me.gall.sgp.sdk.entity.Server;
import me.gall.sgp.sdk.entity.User;
import me.gall.sgp.sdk.entity.app.Announcement;
import me.gall.sgp.sdk.entity.app.Boss;
import me.gall.sgp.sdk.entity.app.Campaign;
import me.gall.sgp.sdk.entity.app.CampaignDetail;
import me.gall.sgp.sdk.entity.app.CheckinBox;
import me.gall.sgp.sdk.entity.app.GachaBox;
import me.gall.sgp.sdk.entity.app.LeaderBoard;
import me.gall.sgp.sdk.entity.app.LeaderBoardScore;
import me.gall.sgp.sdk.entity.app.Lottery;
import me.gall.sgp.sdk.entity.app.Mail;
import me.gall.sgp.sdk.entity.app.Save;
import me.gall.sgp.sdk.entity.app.SgpPlayer;
import me.gall.sgp.sdk.entity.app.Ticket;
import me.gall.verdandi.ISGP;

/**
 * The "server" state lives in static fields shared by every instance, guarded by LOCK; entities
 * handed out are copies, so a caller changing one changes nothing here until it sends it back.
 * The only per-instance state is the session: setFlags opens it with its user; destroy() ends
 * the session and keeps the state.
 */
public class SGP implements ISGP {

    /** Resource name of the seed data, read through the class loader as UTF-8. */
    public static final String SEED_RESOURCE = "sgp-seed.properties";

    /** Added to System.currentTimeMillis() to give the server's clock; reset() sets it to 0. */
    public static long clockSkew = 0L;

    private static final Object LOCK = new Object();

    // Seed, read once
    private static Properties seed;

    // Server state, back to the seed on reset()
    /** Players by id, in creation order. */
    private static final Map<String, SgpPlayer> players = new LinkedHashMap<>();
    private static int lastPlayerId;
    /** Counters: player id -> counter name -> value. */
    private static final Map<String, Map<String, Integer>> counters = new HashMap<>();
    /** Time (server clock, ms) of each player's last check-in: player id -> box name -> time. */
    private static final Map<String, Map<String, Long>> lastCheckins = new HashMap<>();
    /** Latest backup of each player: player id -> Save (content = download key). */
    private static final Map<String, Save> latestSaves = new HashMap<>();
    /** Backup bytes (Properties text as Properties.store writes it) by download key. */
    private static final Map<String, byte[]> blobs = new HashMap<>();
    private static int lastSaveKey;
    /** Server records by name and channel. */
    private static final Map<String, Server> servers = new HashMap<>();

    // Session of this instance
    private final User user = new User();
    private boolean open;

    public SGP() {
        seed();
    }

    /** Clears all state back to the seed: no players, counters, backups or servers; no skew. */
    public static void reset() {
        synchronized (LOCK) {
            players.clear();
            lastPlayerId = 0;
            counters.clear();
            lastCheckins.clear();
            latestSaves.clear();
            blobs.clear();
            lastSaveKey = 0;
            servers.clear();
            clockSkew = 0L;
        }
    }

    private static Properties seed() {
        synchronized (LOCK) {
            if (seed == null) {
                InputStream in = SGP.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
                if (in == null) {
                    throw new IllegalStateException("resource " + SEED_RESOURCE + " not found");
                }
                Properties p = new Properties();
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    p.load(reader);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + SEED_RESOURCE, e);
                }
                seed = p;
            }
            return seed;
        }
    }

    private static String seedValue(String key) {
        String value = seed().getProperty(key);
        if (value == null) {
            throw new IllegalArgumentException("no " + key + " in " + SEED_RESOURCE);
        }
        return value.trim();
    }

    private static SgpPlayer copy(SgpPlayer p) {
        SgpPlayer c = new SgpPlayer();
        c.setId(p.getId());
        c.setName(p.getName());
        c.setLevel(p.getLevel());
        c.setType(p.getType());
        c.setVip(p.getVip());
        c.setCustomId(p.getCustomId());
        return c;
    }

    private static Save copy(Save s) {
        Save c = new Save();
        c.setContent(s.getContent());
        c.setLastUploadTime(s.getLastUploadTime());
        return c;
    }

    private static Server copy(Server s) {
        Server c = new Server();
        c.setId(s.getId());
        c.setName(s.getName());
        c.setAddress(s.getAddress());
        return c;
    }

    /** The stored player with that id; an unknown id throws IllegalArgumentException. */
    private static SgpPlayer stored(String playerId) {
        SgpPlayer p = playerId == null ? null : players.get(playerId);
        if (p == null) {
            throw new IllegalArgumentException("no player with id " + playerId);
        }
        return p;
    }

    private static LocalDate localDay(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    // Session

    public void setFlags(String appId, boolean option, boolean force) {
        if (appId == null) {
            throw new IllegalArgumentException("no app id");
        }
        synchronized (LOCK) {
            open = true;
        }
    }

    /** The session's user; null when no session is open (before setFlags or after destroy). */
    public User getCurrentUser() {
        synchronized (LOCK) {
            return open ? user : null;
        }
    }

    public void destroy() {
        synchronized (LOCK) {
            open = false;
        }
    }

    public long getCurrentTimestamp() {
        return System.currentTimeMillis() + clockSkew;
    }

    // Players

    public SgpPlayer[] getAllPlayers() throws Exception {
        synchronized (LOCK) {
            List<SgpPlayer> all = new ArrayList<>();
            for (SgpPlayer p : players.values()) {
                all.add(copy(p));
            }
            return all.toArray(new SgpPlayer[0]);
        }
    }

    /** Creates a player with the next id from the given one's name, level, type, vip and custom id. */
    public SgpPlayer fetchPlayer(SgpPlayer player) {
        if (player == null) {
            throw new IllegalArgumentException("no player");
        }
        synchronized (LOCK) {
            SgpPlayer p = copy(player);
            p.setId(String.valueOf(++lastPlayerId));
            players.put(p.getId(), p);
            return copy(p);
        }
    }

    /** Updates name, level and vip of the stored player with the given one's id. */
    public SgpPlayer refreshPlayer(SgpPlayer player) throws Exception {
        if (player == null) {
            throw new Exception("no player");
        }
        synchronized (LOCK) {
            SgpPlayer p = players.get(player.getId());
            if (p == null) {
                throw new Exception("no player with id " + player.getId());
            }
            p.setName(player.getName());
            p.setLevel(player.getLevel());
            p.setVip(player.getVip());
            return copy(p);
        }
    }

    // Backups

    /**
     * Stores a backup of the player: save's content is Properties text. It is kept as
     * Properties.store writes it, so download gives bytes that Properties.load(InputStream) reads.
     */
    public Save saveProgress(SgpPlayer player, Save save) throws Exception {
        if (player == null || save == null || save.getContent() == null) {
            throw new Exception("no player or no content to save");
        }
        Properties content = new Properties();
        content.load(new StringReader(save.getContent()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        content.store(bytes, null);
        synchronized (LOCK) {
            if (!players.containsKey(player.getId())) {
                throw new Exception("no player with id " + player.getId());
            }
            String key = "save-" + player.getId() + "-" + (++lastSaveKey);
            blobs.put(key, bytes.toByteArray());
            Save stored = new Save();
            stored.setContent(key);
            stored.setLastUploadTime(Long.valueOf(getCurrentTimestamp()));
            latestSaves.put(player.getId(), stored);
            return copy(stored);
        }
    }

    /** The player's latest backup (content = download key), or null when there is none. */
    public Save loadSave(SgpPlayer player) throws Exception {
        if (player == null) {
            throw new Exception("no player");
        }
        synchronized (LOCK) {
            Save s = latestSaves.get(player.getId());
            return s == null ? null : copy(s);
        }
    }

    public byte[] download(String key) throws IOException {
        synchronized (LOCK) {
            byte[] data = key == null ? null : blobs.get(key);
            if (data == null) {
                throw new FileNotFoundException("no backup " + key);
            }
            return data.clone();
        }
    }

    // Counters and check-in

    /** The player's counter; 0 when it was never counted. An unknown player id throws. */
    public int getCounter(String playerId, String counterName) {
        synchronized (LOCK) {
            stored(playerId);
            Map<String, Integer> own = counters.get(playerId);
            Integer value = own == null ? null : own.get(counterName);
            return value == null ? 0 : value.intValue();
        }
    }

    /**
     * Checks the player in on the box named counterName (which must be in the seed): counts one
     * more and records the server time, returning the new count. When the last check-in on that
     * box fell on today's local date (or a later one) by the server clock, it is refused with 0.
     */
    public int getTotal(String playerId, String counterName) {
        getCheckinBox(counterName);
        synchronized (LOCK) {
            stored(playerId);
            long now = getCurrentTimestamp();
            Map<String, Long> times = lastCheckins.computeIfAbsent(playerId, k -> new HashMap<>());
            Long last = times.get(counterName);
            if (last != null && !localDay(now).isAfter(localDay(last.longValue()))) {
                return 0;
            }
            Map<String, Integer> own = counters.computeIfAbsent(playerId, k -> new HashMap<>());
            Integer value = own.get(counterName);
            int count = (value == null ? 0 : value.intValue()) + 1;
            own.put(counterName, Integer.valueOf(count));
            times.put(counterName, Long.valueOf(now));
            return count;
        }
    }

    /** Server time in ms of the player's last check-in on the box, 0 when never. */
    public long getLastCheckinTime(String playerId, String boxName) {
        synchronized (LOCK) {
            stored(playerId);
            Map<String, Long> times = lastCheckins.get(playerId);
            Long last = times == null ? null : times.get(boxName);
            return last == null ? 0L : last.longValue();
        }
    }

    /** The seed's box of that name: checkinbox.NAME.maxCheckinTimes and checkinbox.NAME.reward. */
    public CheckinBox getCheckinBox(String boxName) {
        CheckinBox box = new CheckinBox();
        box.setMaxCheckinTimes(Integer.valueOf(seedValue("checkinbox." + boxName + ".maxCheckinTimes")));
        box.setReward(seedValue("checkinbox." + boxName + ".reward"));
        return box;
    }

    // Announcements and servers

    /** The seed's announcement.N.title and announcement.N.content; a missing index throws. */
    public Announcement getAnnouncement(int index) {
        Announcement a = new Announcement();
        a.setTitle(seedValue("announcement." + index + ".title"));
        a.setContent(seedValue("announcement." + index + ".content"));
        return a;
    }

    /**
     * The record stored under name and channel, made on first request with the seed's address;
     * the host and region given are not kept.
     */
    public Server createServerWithRegion(String serverName, long id, String hostAddress, String region) {
        if (serverName == null) {
            throw new IllegalArgumentException("no server name");
        }
        synchronized (LOCK) {
            String key = serverName + "#" + id;
            Server s = servers.get(key);
            if (s == null) {
                s = new Server();
                s.setName(serverName);
                s.setId(id);
                s.setAddress(seedValue("server.address"));
                servers.put(key, s);
            }
            return copy(s);
        }
    }

    // Not used by the game

    private static UnsupportedOperationException unsupported(String member) {
        return new UnsupportedOperationException("SGP stand-in: " + member + " is not supported");
    }

    public int getIntValue(String key, String name) { throw unsupported("getIntValue"); }
    public int incrementCounter(int quantity, String counterName, int key) { throw unsupported("incrementCounter"); }
    public int incrementHashValue(String key, String field, int value) { throw unsupported("incrementHashValue"); }
    public void setValue(String key, String value) { throw unsupported("setValue"); }
    public void saveOrUpdateValue(String key, String value) { throw unsupported("saveOrUpdateValue"); }
    public void saveOrUpdateHashValue(String key, String field, String value) { throw unsupported("saveOrUpdateHashValue"); }
    public void addListValue(String key, String member) { throw unsupported("addListValue"); }
    public void removeListValues(String key, String[] members) { throw unsupported("removeListValues"); }
    public void addSetValue(String key, String member) { throw unsupported("addSetValue"); }
    public boolean hasValue(String key, String value) { throw unsupported("hasValue"); }
    public boolean checkValue(String key, String value) { throw unsupported("checkValue"); }
    public String getValue(String key) { throw unsupported("getValue"); }
    public String getHashValue(String key, String field) { throw unsupported("getHashValue"); }
    public String encodeBytes(byte[] data) { throw unsupported("encodeBytes"); }
    public String[] getListValue(String key) { throw unsupported("getListValue"); }
    public SgpPlayer getPlayer() throws Exception { throw unsupported("getPlayer"); }
    public SgpPlayer getPlayerAt(int index) { throw unsupported("getPlayerAt"); }
    public SgpPlayer getSgpPlayerById(String sgpId) { throw unsupported("getSgpPlayerById"); }
    public SgpPlayer getPlayerByName(String nickname) { throw unsupported("getPlayerByName"); }
    public SgpPlayer[] getOnlinePlayers(String serverId, int count, int option) { throw unsupported("getOnlinePlayers"); }
    public SgpPlayer[] getBlacklistedPlayers(String listName) { throw unsupported("getBlacklistedPlayers"); }
    public SgpPlayer[] getFriendPlayers(String listName) { throw unsupported("getFriendPlayers"); }
    public SgpPlayer[] getRankedPlayers(int serverId, int count, String listName) { throw unsupported("getRankedPlayers"); }
    public SgpPlayer[] getRecentPlayers(String serverId, int option, int id) { throw unsupported("getRecentPlayers"); }
    public SgpPlayer[] getPlayersPage(long serverId, int page, int itemsPerPage) { throw unsupported("getPlayersPage"); }
    public SgpPlayer[] searchPlayersByLastLogin(long time, int option, String[] values) { throw unsupported("searchPlayersByLastLogin"); }
    public SgpPlayer[] searchPlayersByLastLogin(int hours) { throw unsupported("searchPlayersByLastLogin"); }
    public void deleteSgpPlayerByPlayerId(String playerId) { throw unsupported("deleteSgpPlayerByPlayerId"); }
    public User createUser(String loginName, String password, String phone) { throw unsupported("createUser"); }
    public User register(String email, String password) { throw unsupported("register"); }
    public User login(String username, String password) { throw unsupported("login"); }
    public User getUser() { throw unsupported("getUser"); }
    public void refuse(String senderId, String playerId) { throw unsupported("refuse"); }
    public void refuse(String[] playerIds, String senderId) { throw unsupported("refuse"); }
    public void invite(String senderId, String nickname) { throw unsupported("invite"); }
    public void invite(String senderId, String[] playerIds) { throw unsupported("invite"); }
    public void sendMailToUsers(String senderId, String[] playerIds, Mail mail) { throw unsupported("sendMailToUsers"); }
    public void sendMail(String senderId, String receiver, Mail mail) { throw unsupported("sendMail"); }
    public void deliverMail(Mail mail) throws Exception { throw unsupported("deliverMail"); }
    public void deliverMails(Mail[] mails) { throw unsupported("deliverMails"); }
    public void deleteMail(Mail mail) { throw unsupported("deleteMail"); }
    public void markMailRead(Mail mail) { throw unsupported("markMailRead"); }
    public void markMailsRead(Mail[] mails) { throw unsupported("markMailsRead"); }
    public Mail[] getMailSince(SgpPlayer player, long time) { throw unsupported("getMailSince"); }
    public Mail[] getMailPage(SgpPlayer player, int pageNo, int pageSize, int timeStamp) { throw unsupported("getMailPage"); }
    public boolean addPlayerIntoBlacklist(String playerId, String senderId) { throw unsupported("addPlayerIntoBlacklist"); }
    public boolean isMyfriend(String playerId, String nickName) { throw unsupported("isMyfriend"); }
    public boolean[] isMyfriend(String playerId, String[] nickNames) { throw unsupported("isMyfriend"); }
    public LeaderBoard getLeaderBoard(String boardName) { throw unsupported("getLeaderBoard"); }
    public LeaderBoardScore[] getLeaderBoardScores(String boardName, int offset, int limit) { throw unsupported("getLeaderBoardScores"); }
    public LeaderBoardScore[] getTopScores(String boardName, int limit) { throw unsupported("getTopScores"); }
    public LeaderBoardScore getLeaderBoardScore(String boardName, SgpPlayer player) { throw unsupported("getLeaderBoardScore"); }
    public int getRankOf(int score, String playerId) { throw unsupported("getRankOf"); }
    public void addPlayerPoints(String boardName, SgpPlayer player, int points) { throw unsupported("addPlayerPoints"); }
    public CampaignDetail getCampaignDetail(int id) { throw unsupported("getCampaignDetail"); }
    public Campaign[] getCampaignsInRange(long start, long end) { throw unsupported("getCampaignsInRange"); }
    public Campaign[] getAvailableCampaigns() { throw unsupported("getAvailableCampaigns"); }
    public int getCampaignProgress(int campaignId, String playerId) { throw unsupported("getCampaignProgress"); }
    public int getFrindsCount(String friendType) { throw unsupported("getFrindsCount"); }
    public Lottery[] getLotteries(int option) { throw unsupported("getLotteries"); }
    public GachaBox[] getAvailableGachaBox() { throw unsupported("getAvailableGachaBox"); }
    public GachaBox getGachaBoxByName(String name) { throw unsupported("getGachaBoxByName"); }
    public String[] draw(String parameters, int option, int[] values) { throw unsupported("draw"); }
    public String draw(String parameters, int option, int value) { throw unsupported("draw"); }
    public void redeemTicket(Ticket ticket) { throw unsupported("redeemTicket"); }
    public int getStatCount(int playerId, String playerName, int level) { throw unsupported("getStatCount"); }
    public Ticket[] getTickets(String playerId, int page, int sort, int queue) { throw unsupported("getTickets"); }
    public void giveItem(String playerId, SgpPlayer sgpPlayer, int item) { throw unsupported("giveItem"); }
    public void unlockItem(String playerId, String itemName) { throw unsupported("unlockItem"); }
    public void lockItem(String playerId, String itemName) { throw unsupported("lockItem"); }
    public void broadcastToUsers(String message, String[] playerIds) { throw unsupported("broadcastToUsers"); }
    public Boss getBoss(String bossName) { throw unsupported("getBoss"); }
    public String getConfigString(String key) { throw unsupported("getConfigString"); }
    public String[] getConfigStrings(String key) { throw unsupported("getConfigStrings"); }
    public String[] getListByIndex(String key, long start, long end) { throw unsupported("getListByIndex"); }
    public Server[] getServers() { throw unsupported("getServers"); }
    public Server getServer() { throw unsupported("getServer"); }
    public Server createServer(String serverName, long id, String hostAddress) { throw unsupported("createServer"); }
    public Object getService(Class serviceClass) { throw unsupported("getService"); }
}
