/*
 * Project builder of TizenRT projects, added by the RT project nature. A full build runs the
 * "build" command of the board's build spec (.buildSpec.xml, located through ScriptUtil) for the
 * board and option that configure wrote to os/.buildSetting, with that file's environment
 * variables and its toolchain path in front of PATH; after success, build/output/build.info names
 * the board and option. A clean runs the spec's "clean" command, or "distclean" when
 * CommandManager.doClean set PROP_REMOVE_ALL. Incremental and auto builds do nothing. The
 * commands see the macros PROJECT_PATH, BOARD and OPTION, as configure's do; their output goes
 * to the console.
 */
package org.ixvanix.rt.ide.builder;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.ixvanix.rt.ide.commands.BuildConfigureCommand;
import org.ixvanix.rt.ide.commands.model.BuildOption;
import org.ixvanix.rt.ide.commands.model.BuildScriptData;
import org.ixvanix.rt.ide.commands.model.BuildSettingData;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.meta.BuildInfoManager;
import org.ixvanix.rt.ide.meta.IMetaConstants;

public class RtProjectBuilder extends IncrementalProjectBuilder implements IMetaConstants {
	public static final String BUILDER_ID = "org.ixvanix.rt.ide.rtBuilder";

	/**
	 * Project session property: Boolean.TRUE makes the next clean a distclean. The clean reads it
	 * once and removes it.
	 */
	public static final QualifiedName PROP_REMOVE_ALL = new QualifiedName(BUILDER_ID, "removeAll");


	private static final String COMMAND_BUILD = "build";
	private static final String COMMAND_CLEAN = "clean";
	private static final String COMMAND_DISTCLEAN = "distclean";

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor)
			throws CoreException {
		if (kind != FULL_BUILD) {
			return null;
		}
		IProject project = getProject();
		BuildSettingData setting = new BuildSettingData();
		setting.load(new File(project.getLocation().toFile(), BuildConfigureCommand.FILE_BUILD_SETTING));
		BuildOption buildOption = setting.getBuildOption();
		ConsoleManager consoleManager = new ConsoleManager(true);

		int result = runCommand(project, setting, COMMAND_BUILD, consoleManager);
		if (result == 0 && buildOption.getBoard() != null && buildOption.getBuildOption() != null) {
			// saveBuildInfo only overwrites an existing file, so the first build creates it.
			File buildInfoFile = new File(project.getLocation().toFile(),
					PATH_BUILD_OUTPUT + File.separator + FILE_NAME_BUILD_INFO);
			try {
				buildInfoFile.getParentFile().mkdirs();
				buildInfoFile.createNewFile();
				BuildInfoManager.saveBuildInfo(project, buildOption.getBoard(), buildOption.getBuildOption());
			} catch (IOException e) {
				consoleManager.println("Cannot write " + buildInfoFile + " : " + e.getMessage());
			}
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		boolean removeAll = Boolean.TRUE.equals(project.getSessionProperty(PROP_REMOVE_ALL));
		project.setSessionProperty(PROP_REMOVE_ALL, null);
		BuildSettingData setting = new BuildSettingData();
		setting.load(new File(project.getLocation().toFile(), BuildConfigureCommand.FILE_BUILD_SETTING));

		runCommand(project, setting, removeAll ? COMMAND_DISTCLEAN : COMMAND_CLEAN,
				new ConsoleManager(true));
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	}

	/**
	 * Runs one command of the board's build spec; BuildScriptData prints the command, its output
	 * and the status line.
	 * @return the command's exit code, or 1 when the spec is missing or cannot be loaded
	 */
	private static int runCommand(IProject project, BuildSettingData setting, String commandName,
			ConsoleManager consoleManager) {
		BuildScriptData script = BuildConfigureCommand.getScript(project.getLocation().toString(),
				setting.getBuildOption(), consoleManager);
		if (script == null) {
			return 1;
		}

		Map<String, String> env = setting.getEnvVariables();
		String toolchainPath = setting.getToolchainPath();
		if (toolchainPath != null && !toolchainPath.isEmpty()) {
			env.put("PATH", toolchainPath + File.pathSeparator
					+ env.getOrDefault("PATH", System.getenv("PATH")));
		}
		return script.doCommand(commandName, env);
	}
}
