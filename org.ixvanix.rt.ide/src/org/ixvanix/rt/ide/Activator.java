/*
 * Activator of the org.ixvanix.rt.ide plug-in: keeps the shared instance, whose preference store
 * holds the user's choices (e.g. the distclean toggle of the Clean command).
 */
package org.ixvanix.rt.ide;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.ixvanix.rt.ide";

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
