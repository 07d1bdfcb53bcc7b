/*
 * Receives informational and error text messages, one string per call.
 */
package org.ixvanix.rt.ide.util;

public interface IReporter {
	void info(String message);
	void error(String message);
}
