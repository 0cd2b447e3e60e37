/*
 * Event logging contract: error and info events by category and id, key and value batches, and
 * sending to a target.
 */
package me.gall.verdandi;

public interface ILogger {
	public abstract void logError(String category, String eventId, String details);
	public abstract void logInfo(String category, String eventId, String details);
	public abstract void logBatch(String category, String[] keys, String[] values);
	public abstract void send(String target);
}
