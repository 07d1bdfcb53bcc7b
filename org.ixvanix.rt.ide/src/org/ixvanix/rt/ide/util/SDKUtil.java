/*
 * Locates the SDK folder that holds the templates and default scripts. The Java system property
 * rtide.sdk.path names it (e.g. -Drtide.sdk.path=/opt/tizenrt-sdk); without it, the folder above
 * the IDE installation is used.
 */
package org.ixvanix.rt.ide.util;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class SDKUtil {
	public static final String SDK_PATH_PROPERTY = "rtide.sdk.path";

	public static String getSdkPath() {
		String path = System.getProperty(SDK_PATH_PROPERTY);
		if (path != null && !path.isEmpty()) {
			return path;
		}
		Location install = Platform.getInstallLocation();
		if (install == null || install.getURL() == null) {
			return null;
		}
		File parent = new File(install.getURL().getFile()).getAbsoluteFile().getParentFile();
		return parent == null ? null : parent.toString();
	}
}
