/*
 * Loads localized UI strings through NLS from the messages bundle into the public static fields of
 * the same name.
 */
package org.ixvanix.ocf.rt;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "org.ixvanix.ocf.rt.messages";

	/**
	 * Filled by the static initializer from the bundle key with this exact name.
	 */
	public static String RtCodeGenerationWizard_WindowTitle;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
