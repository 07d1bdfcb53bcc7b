/*
 * Checked exception for a board spec file that fails validation against its schema, carrying
 * a message, an underlying cause, or both, that callers must declare or catch.
 */
package org.ixvanix.rt.ide.exception;

public class InvalidMetaException extends Exception {

	private static final long serialVersionUID = 2776808190L;

	public InvalidMetaException(String message) {
		super(message);
	}

	public InvalidMetaException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidMetaException(Throwable cause) {
		super(cause);
	}
}
