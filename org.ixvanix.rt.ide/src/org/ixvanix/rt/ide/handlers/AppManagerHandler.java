/*
 * Eclipse command handler that runs the app manager step only for a project whose os/.config file
 * exists. isEnabled drives the command's availability from that check, and execute repeats it
 * before running, so a missing file gives an error dialog rather than a run. Output goes to a new
 * ConsoleManager.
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
 * Runs the application manager for a configured TizenRT project.
 */
public class AppManagerHandler extends AbstractHandler {
	/**
	 * The path is built as <project location>/os/.config, and the command stays disabled while
	 * that file is absent.
	 */
	@Override
	public boolean isEnabled() {
		IProject project = ResourceUtil.getCurrentProject();
		if (project == null) return false;
		String osFilePath = project.getLocation().toString() + File.separator + "os";
		File configFile = new File(osFilePath, ".config");
		return configFile.exists();
	}
	
	public AppManagerHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = ResourceUtil.getCurrentProject();
		String osFilePath = project.getLocation().toString() + File.separator + "os";
		File configFile = new File(osFilePath, ".config");
		// This check does not depend on isEnabled. If the file is gone when the command runs, the
		// user sees an error and nothing else happens.
		if (!configFile.exists()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "TizenRT has not been configured.");
			return null;
		}

		ConsoleManager conMgr = new ConsoleManager(true);
		CommandManager.doExecAppManager(project, conMgr, null);
	
	  // The handler produces no result value on any path.
	  return null;
	}
}
