/*
 * Command handler that builds the current project only when os/.config exists. isEnabled decides
 * whether the command is available from that check. execute repeats it, showing an error dialog
 * instead of building when the file is absent. The build writes to a new ConsoleManager, and the
 * handler returns null whatever the outcome.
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
 * Builds a configured TizenRT project.
 */
public class BuildHandler extends AbstractHandler {
	/**
	 * The file system is read on every call, so availability follows the file appearing or
	 * disappearing.
	 */
	@Override
	public boolean isEnabled() {
		IProject project = ResourceUtil.getCurrentProject();
		if (project == null) return false;
		String osFilePath = project.getLocation().toString() + File.separator + "os";
		File configFile = new File(osFilePath, ".config");
		return configFile.exists();
	}

	public BuildHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = ResourceUtil.getCurrentProject();
		String osFilePath = project.getLocation().toString() + File.separator + "os";
		File configFile = new File(osFilePath, ".config");
		// This guard works apart from isEnabled. A file removed after enablement still leads to
		// the error dialog, not a build.
		if (!configFile.exists()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "TizenRT has not been configured.");
			return null;
		}
		
	  ConsoleManager conMgr = new ConsoleManager(true);
	  CommandManager.doBuild(project, conMgr, null);

	  return null;
	}
}
