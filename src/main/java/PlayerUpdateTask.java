/**
 * Copies the first actor's name, level stat and VIP flag into SgpSession.player, then replaces the
 * player with the one the service returns. A failure only prints a trace.
 */
final class PlayerUpdateTask implements Runnable {
	@Override
	public void run() {
		SgpSession.player.setName(GameConfig.actors[0].playerName);
		SgpSession.player.setLevel(new Integer(GameConfig.actors[0].stats[64]));
		SgpSession.player.setVip(GameConfig.statTable[7][0] > 0 ? new Integer(1):new Integer(0));
		try {
			SgpSession.player = SgpSession.sgpService.refreshPlayer(SgpSession.player);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
