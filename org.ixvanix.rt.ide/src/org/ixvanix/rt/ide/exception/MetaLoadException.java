/*
 * Checked exception for load failures, carrying a message, an underlying cause, or both, that
 * callers must declare or catch.
 */
package org.ixvanix.rt.ide.exception;

public class MetaLoadException extends Exception {

	private static final long serialVersionUID = 689045893522768028L;

	public MetaLoadException(String message) {
		super(message);
	}

	public MetaLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	public MetaLoadException(Throwable cause) {
		super(cause);
	}
}
