/*
 * Unchecked exception for a property type that cannot be handled; its constructors pass a message,
 * a cause, or both directly to RuntimeException.
 */
package org.ixvanix.ocf.rt.exception;

public class UnknownPropertyTypeException extends RuntimeException {
	private static final long serialVersionUID = -8165390889756869029L;

	public UnknownPropertyTypeException(final String message) {
        super(message);
    }
    
    public UnknownPropertyTypeException(final Throwable cause) {
        super(cause);
    }
    
    public UnknownPropertyTypeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
