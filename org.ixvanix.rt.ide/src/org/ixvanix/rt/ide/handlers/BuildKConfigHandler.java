/*
 * Command handler that runs the kernel configuration step, but only once the project has an
 * os/.config file. isEnabled and execute use the same path test, so the command shows as
 * unavailable until the file exists. If it is missing at execution time, an error dialog is shown
 * instead. The step writes to a new ConsoleManager.
 */
package org.ixvanix.rt.ide.handlers;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.ixvanix.rt.ide.commands.CommandManager;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.ResourceUtil;

/**
 * Runs the kernel configuration for a configured TizenRT project.
 */
public class BuildKConfigHandler extends AbstractHandler {
	/**
	 * Enabled exactly when <project location>/os/.config exists, the same test execute makes.
	 */
	@Override
	public boolean isEnabled() {
		IProject project = ResourceUtil.getCurrentProject();
		if (project == null) return false;
		String osFilePath = project.getLocation().toString() + File.separator + "os";
		File configFile = new File(osFilePath, ".config");
		return configFile.exists();
	}
	
	public BuildKConfigHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = ResourceUtil.getCurrentProject();
		String osFilePath = project.getLocation().toString() + File.separator + "os";
		File configFile = new File(osFilePath, ".config");
		// If the file is missing at execution time, an error dialog appears and the kernel
		// configuration does not run.
		if (!configFile.exists()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "TizenRT has not been configured.");
			return null;
		}
		
		ConsoleManager conMgr = new ConsoleManager(true);
		CommandManager.doBuildKConfigure(project, conMgr, null);
	
	  return null;
	}
}
