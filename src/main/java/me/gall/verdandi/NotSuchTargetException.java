/*
 * Checked exception whose toString returns the given message; getMessage stays null because super
 * receives none.
 */
package me.gall.verdandi;

public class NotSuchTargetException extends Exception {

	private static final long serialVersionUID = 2L;
	
	private String message;

	public NotSuchTargetException(String message) {
		this.message = message;
	}

	public String toString() {
		return this.message;
	}
}
