/*
 * Checked exception that carries only a message string, passed straight to Exception.
 */
package app.util;

public class AppException extends Exception {
	
	public AppException(String errMsg) {
		super(errMsg);
	}

}
