/*
 * Command handler that starts the configure step for the current project. It asks first when
 * os/.config already exists, and declining ends the command without running anything. Otherwise
 * configuration runs with output in a new console, and its result code is not checked here.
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
 * Runs the build configuration, asking before overwriting an existing one.
 */
public class BuildConfigureHandler extends AbstractHandler {

	public BuildConfigureHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = ResourceUtil.getCurrentProject();
		if (project == null) {
			return null;
		}
		String osFilePath = ResourceUtil.getCurrentProject().getLocation().toString() + File.separator + "os";

		// An existing .config means an earlier configuration would be overwritten. openQuestion
		// returns true only when the user answers yes.
		if (new File(osFilePath, ".config").exists()) {
			boolean answer = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Warning", "The previous configuration already exist.\nOverwrite it?");
			
			if (answer == false) {
				return 1;	
			}
		}
		
		// Reached either with no .config present or after the user confirmed the overwrite.
		ConsoleManager conMgr = new ConsoleManager(true);
		CommandManager.doBuildConfigure(project, conMgr, null);

	  return null;
	}
}
