/*
 * Client contract for the SGP server, obtained through APIBridge.sgp(). It covers key, hash, list
 * and set storage, counters, players and users, mail and friends, and leaderboards. It also covers
 * campaigns, lotteries and gacha, check-ins, tickets, items, configuration, servers and saved
 * progress. Calls return SDK entity types from me.gall.sgp.sdk.entity. Only a few methods declare
 * checked exceptions (Exception or IOException), so callers need try blocks for those alone.
 */
package me.gall.verdandi;

import java.io.IOException;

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

/**
 * APIs, related to the SGP server, such as user data, statistics and leader board.
 *
 */
public interface ISGP {
	public abstract long getCurrentTimestamp();

	/**
	 * Integer reads and increments. incrementCounter takes the quantity first and the counter name
	 * second, unlike getCounter and getTotal, which take the player id first.
	 */
	public abstract int getIntValue(String key, String name);
	public abstract int getTotal(String playerId, String counterName);
	public abstract int incrementCounter(int quantity, String counterName, int key);
	public abstract int getCounter(String playerId, String counterName);
	public abstract int incrementHashValue(String key, String field, int value);

	/**
	 * Writes into keyed storage: plain values, hash fields, list members and set members;
	 * removeListValues takes several members at once.
	 */
	public abstract void setValue(String key, String value);
	public abstract void saveOrUpdateValue(String key, String value);
	public abstract void saveOrUpdateHashValue(String key, String field, String value);
	public abstract void addListValue(String key, String member);
	public abstract void removeListValues(String key, String[] members);
	public abstract void addSetValue(String key, String member);

	public abstract boolean hasValue(String key, String value);
	public abstract boolean checkValue(String key, String value);
	
	/**
	 * String reads by key, or by key and field; getListValue returns a String array.
	 */
	public abstract String getValue(String key);
	public abstract String getHashValue(String key, String field);
	public abstract String encodeBytes(byte[] data);
	public abstract String[] getListValue(String key);

	/**
	 * Player lookups; only getPlayer and getAllPlayers declare Exception.
	 */
	public abstract SgpPlayer getPlayer() throws Exception;
	public abstract SgpPlayer getPlayerAt(int index);
	public abstract SgpPlayer getSgpPlayerById(String sgpId);
	public abstract SgpPlayer getPlayerByName(String nickname);
	public abstract SgpPlayer[] getAllPlayers() throws Exception;
	/**
	 * These list queries take a server id as a String, int or long, depending on the method.
	 */
	public abstract SgpPlayer[] getOnlinePlayers(String serverId, int count, int option);
	public abstract SgpPlayer[] getBlacklistedPlayers(String listName);
	public abstract SgpPlayer[] getFriendPlayers(String listName);
	public abstract SgpPlayer[] getRankedPlayers(int serverId, int count, String listName);
	public abstract SgpPlayer[] getRecentPlayers(String serverId, int option, int id);
	public abstract SgpPlayer[] getPlayersPage(long serverId, int page, int itemsPerPage);
	/**
	 * Two overloads: one takes a long time, an option and values, the other only a count of hours.
	 */
	public abstract SgpPlayer[] searchPlayersByLastLogin(long time, int option, String[] values);	
	public abstract SgpPlayer[] searchPlayersByLastLogin(int hours);
	public abstract SgpPlayer fetchPlayer(SgpPlayer player);
	public abstract void deleteSgpPlayerByPlayerId(String playerId);	
	
	/**
	 * Account calls that return User: creation with login name, password and phone, registration
	 * by email, login, and two current-user getters.
	 */
	public abstract User createUser(String loginName, String password,String phone);
	public abstract User register(String email, String password);
	public abstract User login(String username, String password);
	public abstract User getCurrentUser();
	public abstract User getUser();

	/**
	 * The overloads put senderId in different positions: first in every form except the array form
	 * of refuse, where it comes last.
	 */
	public abstract void refuse(String senderId, String playerId);
	public abstract void refuse(String[] playerIds, String senderId);
	public abstract void invite(String senderId, String nickname);
	public abstract void invite(String senderId, String[] playerIds);
	/**
	 * Mail sending and state changes; of these, only deliverMail declares Exception.
	 */
	public abstract void sendMailToUsers(String senderId, String[] playerIds, Mail mail);
	public abstract void sendMail(String senderId, String receiver, Mail mail);
	public abstract void deliverMail(Mail mail) throws Exception;
	public abstract void deliverMails(Mail[] mails);
	public abstract void deleteMail(Mail mail);
	public abstract void markMailRead(Mail mail);
	public abstract void markMailsRead(Mail[] mails);
	
	/**
	 * getMailSince takes a long time, while getMailPage takes a page number, a page size and an
	 * int timestamp.
	 */
	public abstract Mail[] getMailSince(SgpPlayer player, long time);
	public abstract Mail[] getMailPage(SgpPlayer player, int pageNo,int pageSize, int timeStamp);	
	
	public abstract boolean addPlayerIntoBlacklist(String playerId, String senderId);	
	public abstract boolean isMyfriend(String playerId, String nickName);
	/**
	 * The array overload checks several nicknames in one call.
	 */
	public abstract boolean[] isMyfriend(String playerId, String[] nickNames);	
	
	/**
	 * Leaderboard reads by board name, paged by offset and limit or capped by a top limit, plus
	 * adding points for a player.
	 */
	public abstract LeaderBoard getLeaderBoard(String boardName);
	public abstract LeaderBoardScore[] getLeaderBoardScores(String boardName, int offset, int limit);
	public abstract LeaderBoardScore[] getTopScores(String boardName, int limit);
	public abstract LeaderBoardScore getLeaderBoardScore(String boardName, SgpPlayer player);
	public abstract int getRankOf(int score, String playerId);
	public abstract void addPlayerPoints(String boardName, SgpPlayer player, int points);
	/**
	 * Campaign queries; getCampaignsInRange takes long start and end values.
	 */
	public abstract CampaignDetail getCampaignDetail(int id);
	public abstract Campaign[] getCampaignsInRange(long start, long end);
	public abstract Campaign[] getAvailableCampaigns();
	public abstract int getCampaignProgress(int campaignId, String playerId);
	
	public abstract int getFrindsCount(String friendType);
	public abstract Lottery[] getLotteries(int option);
	public abstract GachaBox[] getAvailableGachaBox();
	public abstract GachaBox getGachaBoxByName(String name);
	/**
	 * Two overloads: an int array gives back a String array, and a single int gives back a single
	 * String.
	 */
	public abstract String[] draw(String parameters, int option, int[] values);
	public abstract String draw(String parameters, int option, int value);
	
	public abstract CheckinBox getCheckinBox(String boxName);
	public abstract long getLastCheckinTime(String playerId, String boxName);
	
	public abstract void setFlags(String appId, boolean option, boolean force);
	public abstract void redeemTicket(Ticket ticket);
	public abstract int getStatCount(int playerId, String playerName, int level);
	public abstract Ticket[] getTickets(String playerId, int page, int sort,int queue);
	public abstract void giveItem(String playerId, SgpPlayer sgpPlayer,int item);

	public abstract void unlockItem(String playerId, String itemName);
	public abstract void lockItem(String playerId, String itemName);
	public abstract void broadcastToUsers(String message, String[] playerIds);
	
	public abstract Boss getBoss(String bossName);

    /**
     * Configuration reads by key, as one string or as several.
     */
    public abstract String getConfigString(String key);	
	public abstract String[] getConfigStrings(String key);

	public abstract String[] getListByIndex(String key, long start, long end);
	public abstract Announcement getAnnouncement(int index);
	
	/**
	 * download declares IOException and returns a byte array for a key.
	 */
	public abstract void destroy();
	public abstract byte[] download(String key) throws IOException;

	/**
	 * Server listing, the current server, and creation with or without a region.
	 */
	public abstract Server[] getServers();
	public abstract Server getServer();
	public abstract Server createServer(String serverName, long id, String hostAddress);
	public abstract Server createServerWithRegion(String serverName, long id, String hostAddress, String region);

	/**
	 * Saving progress, loading a save and refreshing a player; all three declare Exception.
	 */
	public abstract Save saveProgress(SgpPlayer player, Save save)throws Exception;
	public abstract Save loadSave(SgpPlayer player)throws Exception;
	public abstract SgpPlayer refreshPlayer(SgpPlayer player)throws Exception;
	/**
	 * Takes a raw Class and returns Object, so callers cast the result themselves.
	 */
	public abstract Object getService(Class serviceClass);
}
