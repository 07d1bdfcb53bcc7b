/*
 * Command handler that runs the build environment setting step for the current project. Unlike the
 * handlers that depend on .config, it checks only that there is a current project, and its output
 * goes to a new ConsoleManager.
 */
package org.ixvanix.rt.ide.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.ixvanix.rt.ide.commands.CommandManager;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.ResourceUtil;

/**
 * Runs the build environment setting for the current project.
 */
public class BuildEnvSettingHandler extends AbstractHandler {
	public BuildEnvSettingHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = ResourceUtil.getCurrentProject();
		if (project == null) {
			return null;
		}
	
		ConsoleManager conMgr = new ConsoleManager(true);
		CommandManager.doBuildEnvSetting(project, conMgr, null);

	  return null;
	}
}
