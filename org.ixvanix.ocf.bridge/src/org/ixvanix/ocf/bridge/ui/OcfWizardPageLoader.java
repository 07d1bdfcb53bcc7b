/*
 * Creates the OCF device page contributed to the bridge's deviceWizardPage extension point
 * (<page class="..."/>). The first contribution is used; null is returned when there is none.
 */
package org.ixvanix.ocf.bridge.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.ixvanix.ocf.bridge.OcfBridgePlugin;

public class OcfWizardPageLoader {

	private OcfWizardPageLoader() {
	}

	/**
	 * A new page instance is made on every call; a class that cannot be created ends in a
	 * CoreException from the registry.
	 */
	public static AbstractDeviceWizardPage loadDeviceWizardPage() throws CoreException {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(OcfBridgePlugin.EXTENSION_POINT_DEVICE_WIZARD_PAGE);
		if (elements.length == 0) {
			return null;
		}
		return (AbstractDeviceWizardPage) elements[0].createExecutableExtension("class");
	}
}
