/*
 * Update lifecycle contract: check, download, install, cancel and start; no APIBridge accessor
 * returns it.
 */
package me.gall.verdandi;

public interface IUpdate {
	public abstract boolean hasUpdate();
	public abstract void downloadUpdate();
	public abstract void installUpdate();
	public abstract void cancelUpdate();
	public abstract void start();
}
