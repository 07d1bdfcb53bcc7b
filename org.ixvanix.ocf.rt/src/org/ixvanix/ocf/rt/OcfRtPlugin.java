/*
 * Bundle activator: on start it configures log4j from a properties file stored beside this class,
 * then publishes itself as the shared instance. Stop clears that instance before the superclass
 * shuts down.
 */
package org.ixvanix.ocf.rt;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class
 *
 */
public class OcfRtPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.ixvanix.ocf.rt";

	/**
	 * The shared instance.
	 */
	private static OcfRtPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		PropertyConfigurator.configure(OcfRtPlugin.class.getResource("log4j.properties"));

		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static OcfRtPlugin getDefault() {
		// Null before start has run and again after stop.
		return plugin;
	}
}
