/*
 * Configures a project for a board: BuildConfigureDialog lists the boards and options found under
 * build/configs, and on OK with an option chosen the board's build spec (.buildSpec.xml, found by
 * ScriptUtil) runs its "configure" command with the macros PROJECT_PATH, BOARD and OPTION, which
 * writes os/.config. After a successful configure the choice is kept in os/.buildSetting. execute
 * returns 0 only then.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.ixvanix.rt.ide.commands.model.BuildOption;
import org.ixvanix.rt.ide.commands.model.BuildScriptData;
import org.ixvanix.rt.ide.commands.model.BuildSettingData;
import org.ixvanix.rt.ide.commands.model.ScriptUtil;
import org.ixvanix.rt.ide.commands.ui.BuildConfigureDialog;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.ViewUtil;

public class BuildConfigureCommand extends AbstractCommand {
	public static final String FILE_NAME_BUILD_SCRIPT = ".buildSpec.xml";
	/**
	 * Relative to the project location.
	 */
	public static final String FILE_BUILD_SETTING = "os" + File.separator + ".buildSetting";

	private static final String COMMAND_CONFIGURE = "configure";

	/**
	 * Loads the board's build spec with the macros PROJECT_PATH, BOARD and OPTION; null when no
	 * spec file is found or it cannot be loaded.
	 */
	public static BuildScriptData getScript(String projectPath, BuildOption option, ConsoleManager consoleManager) {
		File buildScriptFile = ScriptUtil.getScriptFile(projectPath, option.getBoard(), FILE_NAME_BUILD_SCRIPT);
		if (buildScriptFile == null) {
			if (consoleManager != null)
				consoleManager.println("Can not found xml file of build spec.");
			return null;
		}
		BuildScriptData script = new BuildScriptData(consoleManager);
		if (script.load(buildScriptFile) != 0) {
			if (consoleManager != null)
				consoleManager.println("Can not load build spec : " + buildScriptFile);
			return null;
		}
		script.addMacro("PROJECT_PATH", projectPath);
		if (option.getBoard() != null) {
			script.addMacro("BOARD", option.getBoard());
		}
		if (option.getBuildOption() != null) {
			script.addMacro("OPTION", option.getBuildOption());
		}
		return script;
	}

	@Override
	public int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor) {
		String projectPath = activeProject.getLocation().toString();

		BuildConfigureDialog dialog = new BuildConfigureDialog(ViewUtil.getWorkbenchWindow().getShell(), activeProject);
		if (dialog.open() != Window.OK || dialog.getBuildOption() == null) {
			return 1;
		}
		BuildOption option = dialog.getBuildOption();

		BuildScriptData script = getScript(projectPath, option, consoleManager);
		if (script == null) {
			return 1;
		}

		int result = script.doCommand(COMMAND_CONFIGURE);
		if (result != 0) {
			return result;
		}

		// Loaded first, so a toolchain path or environment set earlier is kept.
		File settingFile = new File(projectPath, FILE_BUILD_SETTING);
		BuildSettingData setting = new BuildSettingData();
		setting.load(settingFile);
		setting.setBuildOption(option);
		return setting.write(settingFile) ? 0 : 1;
	}
}
