/*
 * Runs the "menuconfig" command of the build spec of the board kept in os/.buildSetting by the
 * configure command, with the same macros as configure. Returns the command's exit code, or 1
 * when no build spec is found.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.ixvanix.rt.ide.commands.model.BuildScriptData;
import org.ixvanix.rt.ide.commands.model.BuildSettingData;
import org.ixvanix.rt.ide.console.ConsoleManager;

public class BuildKConfigureCommand extends AbstractCommand {
	private static final String COMMAND_MENUCONFIG = "menuconfig";

	@Override
	public int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor) {
		String projectPath = activeProject.getLocation().toString();

		BuildSettingData setting = new BuildSettingData();
		setting.load(new File(projectPath, BuildConfigureCommand.FILE_BUILD_SETTING));

		BuildScriptData script = BuildConfigureCommand.getScript(projectPath, setting.getBuildOption(), consoleManager);
		if (script == null) {
			return 1;
		}
		return script.doCommand(COMMAND_MENUCONFIG);
	}
}
