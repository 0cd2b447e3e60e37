/**
 * A loading-screen task that clears GameConfig.clockInSync when server and local time differ by
 * over 720000 ms, then hides the screen.
 */
final class TimeSyncTask implements Runnable {
	@Override
	public void run() {
		try {
			long offset = SgpSession.sgpService.getCurrentTimestamp() - System.currentTimeMillis();
			if (Math.abs(offset) > 720000L) {
				GameConfig.clockInSync = false;
			}
		} catch (Throwable e) {
		} finally {
			SgpSession.loadingScreen.hide();
		}
	}
}
