/*
 * Bundle activator of the OCF core plug-in: publishes itself as the shared instance on start and
 * clears it on stop. Its state location holds the device models the user imported.
 */
package org.ixvanix.ocf.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class OcfCorePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.ixvanix.ocf.core";

	/**
	 * The shared instance.
	 */
	private static OcfCorePlugin plugin;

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

	/**
	 * Returns the shared instance; null before start has run and again after stop.
	 */
	public static OcfCorePlugin getDefault() {
		return plugin;
	}
}
