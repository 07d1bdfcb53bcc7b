/*
 * Loads localized UI strings through NLS from the messages bundle into the public static fields of
 * the same name.
 */
package org.ixvanix.ocf.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "org.ixvanix.ocf.core.messages";

	public static String OcfDeviceWizardPage_Description;
	public static String OcfDeviceWizardPage_NotiCreationMessage;
	public static String OcfDeviceWizardPage_NotiCreationTitle;
	public static String OcfDeviceWizardPage_NotiReGenerationMessage;
	public static String OcfDeviceWizardPage_NotiReGenerationTitle;
	public static String OcfDeviceWizardPage_Title;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
