/*
 * Social, sharing and purchase contract, obtained through APIBridge.social(). Purchases report
 * back through the ISocial$BillingResultListener passed to buyItem. Sharing takes a repeat
 * interval and, in shareLinkToTarget, a target code.
 */
package me.gall.verdandi;

/**
 * APIs related to the social network, such as sharing.
 * 
 */

public interface ISocial {
	/**
	 * Interval values: NEVER is -1 and the rest count seconds, so EVERYHOUR is 3600, EVERYDAY is
	 * 86400 and EVERYWEEK is 604800.
	 */
	public static final long NEVER = -1;
	public static final long EVERYHOUR = 60 * 60;
	public static final long EVERYDAY = 24 * EVERYHOUR;
	public static final long EVERYWEEK = 7 * EVERYDAY;

	/**
	 * Share targets, each its own bit from 0x0001 up to 0x0200, so several can be ORed into one
	 * int such as shareLinkToTarget's target.
	 */
	public static final int SHARE_TARGET_ALL = 0x0001;
	public static final int SHARE_TARGET_SINA = 0x0002;
	public static final int SHARE_TARGET_UC = 0x0004;
	public static final int SHARE_TARGET_WEIXIN = 0x0008;
	public static final int SHARE_TARGET_TENCENT = 0x0010;
	public static final int SHARE_TARGET_RENREN = 0x0020;
	public static final int SHARE_TARGET_KAIXIN = 0x0040;
	public static final int SHARE_TARGET_FACEBOOK = 0x0080;
	public static final int SHARE_TARGET_TWITTER = 0x0100;
	public static final int SHARE_TARGET_GOOGLEPLUS = 0x0200;
	/**
	 * Launch codes 0 and 1, separate from the share bits.
	 */
	public static final int CMCC_LAUNCH_GAMECOMMUNITY = 0;
	public static final int CMCC_LAUNCH_GAMERECOMMEND = 1;

	public abstract String getDeviceToken();
	public abstract String getUserId();
	/**
	 * The listener receives the purchase outcome.
	 */
	public abstract void buyItem(String tbItemPath, String password, int registerType, ISocial$BillingResultListener listener);
	
	public abstract String encryptString(String key, String value);
	
	public abstract void launch();
	public abstract void pauseSocial();
	public abstract void resumeSocial();

	public abstract void setOrientation(int orientation);
	/**
	 * These switches take an int, not a boolean.
	 */
	public abstract void setSoundEnabled(int enabled);
	public abstract void setVibration(int enabled);
	public abstract void setDebugMode(int mode);
	
	public abstract void showLeaderboard(String leaderboardId);
	public abstract void showAchievement(String cmd);
	public abstract void bindAccount(String openID, String openKey);
	public abstract void shareLink(String title, String appid,
			String message, String ip, long interval);	
	public abstract void shareLinkToTarget(String title, String appid,
			String message, String ip, long interval, int target);
	
	public abstract void postStatus(String status);
	public abstract void reportProgress(String content, int achIndex);
	public abstract void reportScore(String content, String uid, int score);
	public abstract void inviteFriend(String url);
	
	public abstract void sendInvite(String uid, String tid, String invite_message);
}
