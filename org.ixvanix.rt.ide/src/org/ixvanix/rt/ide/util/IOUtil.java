/*
 * Small stream helpers: tryClose closes a stream, reader or writer and ignores a null argument and
 * any error from close.
 */
package org.ixvanix.rt.ide.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	public static void tryClose(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do: the stream is given up either way
		}
	}
}
