/*
 * Base of the IDE commands: named string properties that the caller sets before execute and the
 * command reads (or sets for the caller to read afterwards), and execute itself, which returns 0
 * on success.
 */
package org.ixvanix.rt.ide.commands;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.ixvanix.rt.ide.console.ConsoleManager;

public abstract class AbstractCommand {
	protected Properties properties = new Properties();

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	/**
	 * @return 0 on success, otherwise failure
	 */
	public abstract int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor);
}
