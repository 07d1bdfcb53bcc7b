/*
 * Shared colours for console output: the [STATUS] label and the SUCCEED and FAILED words.
 */
package org.ixvanix.rt.ide;

import org.eclipse.swt.graphics.Color;

public class ResourceManager {
	public static final Color INTENSE_BLACK = new Color(0, 0, 0);
	public static final Color INTENSE_GREEN = new Color(0, 160, 0);
	public static final Color INTENSE_RED = new Color(220, 0, 0);
}
