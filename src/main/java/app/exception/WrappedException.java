/*
 * Checked exception built from a message or by wrapping a throwable; getOriginal returns the
 * wrapped throwable, or null for message-only construction.
 */
package app.exception;

/**
 * 用来包装其他Exception，并保留原来的Exception。
 */

public class WrappedException extends Exception {
	
	private Throwable cause;
	
	public WrappedException(String message) {
		super(message);
	}
	
	/** 包装其他Exception */
	public WrappedException(Throwable cause) {
		super(cause.getMessage());
		this.cause = cause;
	}
	
	public Throwable getOriginal() {
		return cause;
	}

}
