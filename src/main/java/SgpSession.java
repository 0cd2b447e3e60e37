/*
 * Holds the game's static session with the SGP service: the service handle, the server, the user
 * and player, check-in state, the reward table and the announcement. initApi must run before the
 * other methods because it creates loadingScreen and sgpService. connectServer destroys the
 * service and rebuilds it by calling initApi itself. Slow calls are wrapped in Runnable tasks
 * passed to loadingScreen.show, and those tasks write results back into these fields.
 * loadCheckinData fills rewardTable, which CheckinTask and getRewardStatus read.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Properties;

import me.gall.sgp.sdk.entity.Server;
import me.gall.sgp.sdk.entity.User;
import me.gall.sgp.sdk.entity.app.Announcement;
import me.gall.sgp.sdk.entity.app.CheckinBox;
import me.gall.sgp.sdk.entity.app.Save;
import me.gall.sgp.sdk.entity.app.SgpPlayer;
import me.gall.verdandi.APIBridge;
import me.gall.verdandi.ISGP;

import org.json.JSONArray;
import org.json.JSONObject;

public class SgpSession implements ConstantsTable{
	public static ISGP sgpService;
	public static Server server;
	public static Exception lastError;
	public static User currentUser;
	public static SgpPlayer player;
	public static ArrayList players;
	public static boolean isReady;
	public static LoadingScreen loadingScreen;
	static LinkedHashMap rewardTable;
	public static final String KEY_ROLE = "Role";
	public static final String KEY_NEW_ROLE = "NewRole";
	public static final String KEY_NAME = "Name";
	public static final String KEY_TYPE = "Type";
	public static final String KEY_LEVEL = "Level";
	public static final String KEY_DATE = "Date";
	static int checkinCount;
	static boolean checkedInToday = false;
	static boolean dataLoaded = false;
	public static boolean enabled = false;
	public static Announcement announcement;
	static String maxCheckinTimes = "0";
	static int lastCheckinDay = 0;
	static boolean consecutiveCheckin = false;
	static int pendingDays = 0;
	
	// Counts filled days from the given day until one with more than two rewards; 5 when there is none.
	public static int getRewardStatus(int day, LinkedHashMap rewards) {
		int status = 5;

		// Example with days 1 to 4 holding 2, 2, 3 and 2 rewards, starting at day 1: day 1 raises
		// status to 2, day 2 to 3, and day 3 has three rewards, so 3 is returned. Missing days, or
		// days whose first reward is null, add nothing.
		if (day <= rewards.size()) {
			status = 1;
			while (day <= rewards.size()) {
				Reward[] dayRewards = (Reward[]) rewards.get(day);
				if (dayRewards != null && dayRewards[0] != null) {
					if (dayRewards.length > 2) {
						return status;
					}
					status++;
				}
				// Keys are assumed to run from 1 to the map size, since the loop stops when day
				// passes the size.
				status = day == rewards.size() ? 5 : status;
				day++;
			}
		}

		return status;
	}

	/**
	 * When loading is true, the fetch runs in AnnouncementLoadTask behind the loading screen;
	 * otherwise it runs inline and a failure clears the announcement. With no server the
	 * announcement is cleared.
	 */
	public static void loadAnnouncement(int index, boolean loading) {
		if(server != null){
			if(loading){
				loadingScreen.show(new AnnouncementLoadTask(index));
			} else {
				try {
					announcement = SgpSession.sgpService.getAnnouncement(index);
				} catch (Throwable e) {
					announcement = null;
				}
			}
		} else {
			announcement = null;
		}
	}
	
	public static void checkin(Widget callback) {
		loadingScreen.show(new CheckinTask(callback));
	}

	/**
	 * On failure only currentUser is reset, and sgpService keeps its previous value. Each call
	 * also replaces loadingScreen.
	 */
	public static void initApi() {
		loadingScreen = new LoadingScreen();
		try {
			sgpService = APIBridge.sgp();
			sgpService.setFlags("DAF_sgp", false, false);
			currentUser= sgpService.getCurrentUser();
		}catch (Throwable e) {
			e.printStackTrace();
			currentUser = null;
		}
	}
	/**
	 * The type is stats[71] minus one, so a stat of 2 gives "1". If fetchPlayer fails, player
	 * becomes null.
	 */
	public static void createPlayer() {
		player = new SgpPlayer();
		player.setName(GameConfig.actors[0].playerName);
		player.setLevel(new Integer(GameConfig.actors[0].stats[64]));
		player.setType(String.valueOf(GameConfig.actors[0].stats[71]-1));
		player.setVip(GameConfig.statTable[7][0] > 0 ? new Integer(1):new Integer(0));
		player.setCustomId(GameConfig.defaultTitle);
		try {
			player = sgpService.fetchPlayer(player);
		} catch (Throwable e) {
			player = null;
			e.printStackTrace();
		}
	}
	/**
	 * If player already holds a value and no custom id matches, that value is kept and
	 * createPlayer is not called.
	 */
	public static void loadPlayer() {
		try {
			SgpPlayer[] allPlayers = sgpService.getAllPlayers();
			int playerCount = allPlayers.length;
			for (int i = 0; i < playerCount; i++)
			{
				SgpPlayer sgpPlayer = allPlayers[i];
				if (sgpPlayer.getCustomId().equals(GameConfig.defaultTitle))
				{
					player = sgpPlayer;
					break;
				}
			}
			if (player == null) {
				createPlayer();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public static void syncPlayerAsync() {
		new Thread(new PlayerUpdateTask()).start();
	}
	
	/**
	 * Players without a save are skipped, and any failure propagates to the caller. Each backup
	 * gets a date label built from its upload time.
	 */
	public static ArrayList loadSaveBackups() throws Exception {
		SgpPlayer[] allPlayers = sgpService.getAllPlayers();
		ArrayList saveBackups = new ArrayList();
		for (SgpPlayer sgpPlayer : allPlayers) {
			Save save = sgpService.loadSave(sgpPlayer);
			if (save != null) {
				ByteArrayInputStream stream = new ByteArrayInputStream(sgpService.download(save.getContent()));
				Properties properties = new Properties();
				properties.load(stream);
				properties.setProperty(KEY_DATE, new SimpleDateFormat("yyyy年MM月dd日备份").format(new Date(save.getLastUploadTime().longValue())));
				saveBackups.add(properties);
				stream.close();
			}
		}
		return saveBackups;
	}
	public static void loadCheckinData() {
		try {
			checkinCount = sgpService.getCounter(player.getId(), "checkin");
			// A zero counter means nothing has been recorded, so the day stored in
			// progressCounters is ignored.
			if(checkinCount == 0){
				lastCheckinDay = 0;
			} else {
				lastCheckinDay = GameConfig.progressCounters[59];
			}
			// A gap of exactly one day since lastCheckinDay sets consecutiveCheckin; other gaps
			// leave it unchanged.
			if(System.currentTimeMillis() / 86400000 - lastCheckinDay == 1){
				consecutiveCheckin = true;
			}

			CheckinBox box = sgpService.getCheckinBox("checkin");
			maxCheckinTimes = String.valueOf(box.getMaxCheckinTimes());
			String content = box.getReward();
			// The reward text is a JSON array of objects, each with a day under "d" and an entry
			// array under "r".
			JSONArray dayEntries = new JSONArray(content);
			int dayCount = dayEntries.length();
			rewardTable = new LinkedHashMap(dayCount);
			for (int i = 0; i < dayCount; i++) {
				JSONObject dayEntry = dayEntries.getJSONObject(i);
				int rewardDay = dayEntry.getInt("d");

				JSONArray rewardArray = dayEntry.getJSONArray("r");
				int entryCount = rewardArray.length();
				// Entry 0 holds the level, so there is one fewer reward than entries. An empty "r"
				// array gives a negative size, which throws and ends the load in the catch.
				Reward[] rewardItems = new Reward[entryCount-1];
				int entryIndex = 0;
				int level = 0;
				// The first entry carries the level, the rest are the rewards
				for (int count = entryCount; entryIndex < count; entryIndex++) {
					JSONObject entry = rewardArray.getJSONObject(entryIndex);
					if (entryIndex == 0)
					{
						level = entry.getInt("l");
					} else {
						rewardItems[entryIndex-1] = new Reward();
						rewardItems[entryIndex-1].parse(entry);
						rewardItems[entryIndex-1].extra = level;
					}
				}
				// Days below GameConfig.progressCounters[58] that are not multiples of 5 keep only their
				// first two rewards, so they need at least two. With a value of 12, day 7 is cut
				// to two, while days 10 and 12 keep all.
				if (rewardDay < GameConfig.progressCounters[58] && rewardDay % 5 != 0) {
					rewardTable.put(Integer.valueOf(rewardDay), new Reward[] { rewardItems[0], rewardItems[1] });
				} else {
					rewardTable.put(Integer.valueOf(rewardDay), rewardItems);
				}
			}

			Date date = new Date(sgpService.getLastCheckinTime(player.getId(), "checkin"));
			Calendar calendar = Calendar.getInstance();
			// Hour of day, minute, second and millisecond set to zero: this is local midnight today.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// Today counts as checked in when the last check-in is at or after that midnight.
			checkedInToday = (!date.before(calendar.getTime()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public static void connectServer() throws IOException {
		// The channel comes from the last ten characters of defaultTitle. A shorter or non-numeric
		// title throws here, before the service is destroyed.
		String serverGroup = GameConfig.defaultTitle.substring(GameConfig.defaultTitle.length() - 10, GameConfig.defaultTitle.length());
		long serverChannel = Long.parseLong(serverGroup);
		sgpService.destroy();
		String[] resLines = GameConfig.loadTextLines("res");
		try {
			// This first service, using the game flag, only sets GameConfig.serverUrl and falls
			// back to a fixed address on failure. It is then destroyed, and initApi builds the
			// sgp-flag service that sets server.
			sgpService = APIBridge.sgp();
			sgpService.setFlags("DAF_game", false, false);
			GameConfig.serverUrl = sgpService.createServerWithRegion(GameConfig.defaultTitle,serverChannel, null, "DAF" + resLines[1]).getAddress();
		} catch (Throwable e) {
			GameConfig.serverUrl = "http://203.0.113.8/rpg1.shtml";
			e.printStackTrace();
		} finally {
			System.out.println("game分服地址："+GameConfig.serverUrl);
			sgpService.destroy();
		}
		initApi();
		try {
			server = sgpService.createServerWithRegion(GameConfig.defaultTitle, serverChannel, null, "DAF" + resLines[1]);
			System.out.println("sgp分服地址："+server.getAddress());
		} catch (Throwable e) {
			server = null;
			e.printStackTrace();
		}
	}
	/**
	 * Like loadAnnouncement, this runs in TimeSyncTask when loading is true and inline otherwise.
	 * It can only clear clockInSync, never set it.
	 */
	public static void checkTimeSync(boolean loading) {
		if(server != null){
			if(loading){
				loadingScreen.show(new TimeSyncTask());
			} else {
				long offset;
				try {
					offset = SgpSession.sgpService.getCurrentTimestamp() - System.currentTimeMillis();
					// 720000 ms is 12 minutes; a clock skew beyond that in either direction clears
					// GameConfig.clockInSync. Failures are ignored.
					if (Math.abs(offset) > 720000L) {
						GameConfig.clockInSync = false;
					}
				} catch (Throwable e) {
				}
			}
		}
	}
}
