/**
 * Fetches one announcement by id into SgpSession.announcement. On any failure it clears the
 * announcement and opens a message box through the active handler, and it always hides the loading
 * screen.
 */
final class AnnouncementLoadTask implements Runnable{

	final int announcementId;
	
	AnnouncementLoadTask(int id) {
		announcementId = id;
	}

	@Override
	public void run() {
		try {
			SgpSession.announcement = SgpSession.sgpService.getAnnouncement(announcementId);
		} catch (Throwable e) {
			SgpSession.announcement = null;
			GameConfig.activeHandler.runAction(118,  5422);
			GameConfig.activeHandler.open(-1, GameConfig.messageBoxSprites[0], GameConfig.messageBoxSprites[1]);
		} finally {
			SgpSession.loadingScreen.hide();
		}
	}
}
