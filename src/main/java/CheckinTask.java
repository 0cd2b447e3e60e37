/**
 * Performs one check-in through SgpSession.sgpService; SgpSession.checkin queues it as the loading
 * screen's callback, and it always hides that screen when done. A total below one opens a message
 * box on callback. Otherwise it stores the count and flags in SgpSession, records a named event at
 * counts 1, 3, 7, 14 and 20, and saves the day number (currentMinutes divided by 1440) before
 * syncing progress part 1. For counts up to 20 it grants every reward that loadCheckinData put in
 * rewardTable under that count, then syncs part 8. Any exception prints its trace and opens the
 * failure message box.
 */
final class CheckinTask implements Runnable {

	final Widget callback;
	
	CheckinTask(Widget callback){
		this.callback = callback;
	}
	
	@Override
	public void run() {
		try {
			try {
				int checkinResult = SgpSession.sgpService.getTotal(SgpSession.player.getId(), "checkin");
				if (checkinResult < 1) {
					callback.runAction(118,  5416);
					callback.open(-1, GameConfig.messageBoxSprites[0], GameConfig.messageBoxSprites[1]);
				} else {
					SgpSession.checkinCount = checkinResult;
					SgpSession.checkedInToday = true;
					SgpSession.consecutiveCheckin = false;
					switch(SgpSession.checkinCount){
					   case 1: 
						   GameConfig.recordEvent("Checkin_1_day"); 
						   break;
					   case 3: 
						   GameConfig.recordEvent("Checkin_3_day"); 
						   break;
					   case 7: 
						   GameConfig.recordEvent("Checkin_7_day"); 
						   break;
					   case 14: 
						   GameConfig.recordEvent("Checkin_14_day"); 
							break;
					   case 20: 
						   GameConfig.recordEvent("Checkin_21_day"); 
							break;
					}
					// progressCounters[58] only grows, holding the highest check-in count seen.
					if(checkinResult > GameConfig.progressCounters[58]){
						GameConfig.progressCounters[58] = checkinResult;
					}
					// Stored in progressCounters[59] so that loadCheckinData reads it back on the next
					// load.
					SgpSession.lastCheckinDay = GameConfig.currentMinutes() / 1440;
					GameConfig.progressCounters[59] = SgpSession.lastCheckinDay;
					GameConfig.syncProgressPart(true, 1);
					callback.runAction(118, 5418);
					callback.open(-1, GameConfig.messageBoxSprites[0], GameConfig.messageBoxSprites[1]);
					if(checkinResult <= 20){
						Reward[] dayRewards = (Reward[])SgpSession.rewardTable.get(checkinResult);
						if(dayRewards != null){
							for (int i = 0; i < dayRewards.length; i++) {
								dayRewards[i].grant();
							}
						}
						GameConfig.syncProgressPart(true, 8);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				callback.runAction(118,  5422);
				callback.open(-1, GameConfig.messageBoxSprites[0], GameConfig.messageBoxSprites[1]);
			}
		}finally{
			SgpSession.loadingScreen.hide();
		}
	}
}
