/*
 * Checked exception for a board spec file that does not exist, carrying a message,
 * an underlying cause, or both, that callers must declare or catch.
 */
package org.ixvanix.rt.ide.exception;

public class MetaNotFoundException extends Exception {

	private static final long serialVersionUID = 1909506515L;

	public MetaNotFoundException(String message) {
		super(message);
	}

	public MetaNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public MetaNotFoundException(Throwable cause) {
		super(cause);
	}
}
