// Stand-in for the platform's billing/social library (me.gall.verdandi.impl.Social, loaded by
// APIBridge.social()): buyItem answers unpaid; nothing else is served.
package me.gall.verdandi.impl;

import me.gall.verdandi.ISocial;
import me.gall.verdandi.ISocial$BillingResultListener;

public class Social implements ISocial {

    private static boolean paid;

    /** Only a test's own call sets this: whether buyItem answers paid. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Answers unpaid (onFailure), or paid (onBillingResult, then onSuccess) once a test set it. */
    public void buyItem(String item, String password, int type,
            ISocial$BillingResultListener listener) {
        if (paid) {
            listener.onBillingResult(item);
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public String getDeviceToken() { throw new UnsupportedOperationException(); }
    public String getUserId() { throw new UnsupportedOperationException(); }
    public String encryptString(String key, String text) { throw new UnsupportedOperationException(); }
    public void launch() { throw new UnsupportedOperationException(); }
    public void pauseSocial() { throw new UnsupportedOperationException(); }
    public void resumeSocial() { throw new UnsupportedOperationException(); }
    public void setOrientation(int orientation) { throw new UnsupportedOperationException(); }
    public void setSoundEnabled(int i) { throw new UnsupportedOperationException(); }
    public void setVibration(int v) { throw new UnsupportedOperationException(); }
    public void setDebugMode(int v) { throw new UnsupportedOperationException(); }
    public void showLeaderboard(String board) { throw new UnsupportedOperationException(); }
    public void showAchievement(String cmd) { throw new UnsupportedOperationException(); }
    public void bindAccount(String id, String key) { throw new UnsupportedOperationException(); }
    public void shareLink(String path, String app, String text, String ip, long day) {
        throw new UnsupportedOperationException();
    }
    public void shareLinkToTarget(String path, String app, String text, String ip, long day, int to) {
        throw new UnsupportedOperationException();
    }
    public void postStatus(String path) { throw new UnsupportedOperationException(); }
    public void reportProgress(String text, int index) { throw new UnsupportedOperationException(); }
    public void reportScore(String text, String uid, int status) { throw new UnsupportedOperationException(); }
    public void inviteFriend(String url) { throw new UnsupportedOperationException(); }
    public void sendInvite(String uid, String tid, String text) { throw new UnsupportedOperationException(); }
}
