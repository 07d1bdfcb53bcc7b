/*
 * Bundle activator of the OCF bridge. The bridge lets the RT IDE show an OCF device page without
 * depending on the OCF plug-ins: isOcfExtensionExist tells whether any plug-in contributes a page
 * to the bridge's deviceWizardPage extension point.
 */
package org.ixvanix.ocf.bridge;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class OcfBridgePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.ixvanix.ocf.bridge";

	public static final String EXTENSION_POINT_DEVICE_WIZARD_PAGE = PLUGIN_ID + ".deviceWizardPage";

	/**
	 * True when at least one <page> element is contributed to the deviceWizardPage extension
	 * point; the registry is asked on every call.
	 */
	public static boolean isOcfExtensionExist() {
		return Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_DEVICE_WIZARD_PAGE).length > 0;
	}
}
