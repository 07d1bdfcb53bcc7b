/*
 * Checked exception for build-info handling failures. Because it extends IOException, callers that
 * already catch IOException also catch it, with a message, a cause, or both.
 */
package org.ixvanix.rt.ide.exception;

import java.io.IOException;

public class BuildInfoHandlingException extends IOException {

	private static final long serialVersionUID = 4277509341861974292L;

	public BuildInfoHandlingException(String message) {
		super(message);
	}

	public BuildInfoHandlingException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuildInfoHandlingException(Throwable cause) {
		super(cause);
	}
}
