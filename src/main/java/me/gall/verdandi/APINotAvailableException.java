/*
 * Checked exception for an implementation class that cannot be loaded; toString gives only the
 * message, without the class name.
 */
package me.gall.verdandi;

public class APINotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private String message;
	
	public APINotAvailableException(String message) {
		super(message);
		this.message = message;
	}
	
	public APINotAvailableException(String message, Throwable ex) {
		super(message, ex);
		this.message = message;
	}
	
	public String toString() {
		return this.message;
	}

}
