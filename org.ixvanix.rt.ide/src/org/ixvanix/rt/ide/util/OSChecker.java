/*
 * Tells the host system apart from the JVM's os.name and os.arch properties.
 */
package org.ixvanix.rt.ide.util;

public class OSChecker {

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/**
	 * True for a 64-bit JVM architecture, e.g. amd64, x86_64 or aarch64.
	 */
	public static boolean is64bit() {
		return System.getProperty("os.arch", "").contains("64");
	}
}
