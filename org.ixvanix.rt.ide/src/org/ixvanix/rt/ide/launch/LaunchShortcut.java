/*
 * Starts an OpenOCD and GDB debug session for a project picked in a view. The launch method reads
 * the board name from the project's build/output/build.info file and passes it to
 * createConfiguration. createConfiguration loads the board's debug spec XML through getScript,
 * picks the "openocd debug" command for the host's word size, and gathers its file options, asking
 * the user with a file dialog where needed. It turns those options into macros, expands the server
 * path and parameters, and saves a new launch configuration of the OpenOCD type, which launch then
 * runs in the requested mode. Each failure shows an error dialog or is logged, and nothing is
 * launched.
 */
package org.ixvanix.rt.ide.launch;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.DebugScriptData;
import org.ixvanix.rt.ide.commands.model.DebugScriptData.DebugScript;
import org.ixvanix.rt.ide.commands.model.DebugScriptData.DebugScript.DebugCommand;
import org.ixvanix.rt.ide.commands.model.DebugScriptData.DebugScript.DebugCommand.Option;
import org.ixvanix.rt.ide.commands.model.ScriptUtil;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.MacroUtil;
import org.ixvanix.rt.ide.util.OSChecker;

public class LaunchShortcut implements ILaunchShortcut {
	/**
	 * Pairs an option name with its resolved path. Options are buffered here so that a cancelled
	 * file dialog returns before any option macro is added.
	 */
	private static class KeyValue {
		public String key;
		public String value;

		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(LaunchShortcut.class);

	private static final String PROP_NAME_BOARD = "board";

	private static final String FILE_NAME_BUILD_INFO = "build.info";
	private static final String PATH_BUILD_OUTPUT = "build/output";
	private static final String PATH_BUILD_CONFIGS = "build/configs";
	/**
	 * Program path relative to the project, i.e. "build/output/bin/tinyara", stored as the
	 * launch's program name.
	 */
	private static final String PROGRAM_NAME = PATH_BUILD_OUTPUT + "/bin/tinyara";

	private static final String DEBUGGER_NAME = "arm-none-eabi-gdb";

	/**
	 * Spec file name that ScriptUtil looks up from the project path and the board name.
	 */
	private static final String FILE_NAME_DEBUG_SCRIPT = ".debugSpec.xml";

	/**
	 * Id of the launch configuration type that createConfiguration instantiates.
	 */
	private final String OPENOCD_LAUNCHTYPE = "ilg.gnuarmeclipse.debug.gdbjtag.openocd.launchConfigurationType";

	public LaunchShortcut() {
	}

	/**
	 * Returns null when ScriptUtil finds no spec file. A null consoleManager skips the console
	 * message; createConfiguration passes null and shows its own dialog instead.
	 */
	private static DebugScriptData getScript(String activeProjectPath, String boardName,
			ConsoleManager consoleManager) {

		final File buildScriptFile = ScriptUtil.getScriptFile(activeProjectPath, boardName, FILE_NAME_DEBUG_SCRIPT);
		if (buildScriptFile == null) {
			if (consoleManager != null) {
				consoleManager.println("Can not found xml file of flash spec.");
			}
			return null;
		}

		final DebugScriptData buildScript = new DebugScriptData(consoleManager);
		buildScript.load(buildScriptFile);

		return buildScript;
	}

	/**
	 * Returns null when the spec is missing, the user cancels a file dialog, or the expanded
	 * server executable does not exist, so the caller must check for null. A successful call
	 * always saves a new configuration.
	 */
	private ILaunchConfiguration createConfiguration(String projectName, IPath targetPath, String boardName)
			throws CoreException {
		String homePath = targetPath.toString();
		DebugScriptData debugScriptData = getScript(homePath, boardName, null);
		if (debugScriptData == null) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
					Messages.RtosDebug_ERROR_DEBUGSCRIPT_NOT_EXIST);
			return null;
		}

		String platformName;
		String platformArch;

		// Both branches choose "linux"; only the architecture string differs ("64" or "32") when
		// choosing the command.
		if (OSChecker.is64bit()) {
			platformName = "linux";
			platformArch = "64";
		} else {
			platformName = "linux";
			platformArch = "32";
		}

		DebugScript script = debugScriptData.getScript("openocd debug");

		// These macros must exist before the option loop, because option paths are expanded with
		// processMacro and may refer to PROJECT_PATH or BOARD.
		debugScriptData.addMacro("PROJECT_PATH", homePath);
		debugScriptData.addMacro("BOARD", boardName);

		DebugCommand openocdExec = script.getCommand(platformName, platformArch);

		List<Option> opts = openocdExec.getOptions();
		List<KeyValue> optList = new ArrayList<>();

		if (opts != null) {
			for (Option opt : opts) {
				// Only options of type "file" are resolved. param1 is a directory (after macro
				// expansion) and param2 is an optional filter or file name.
				if (opt.type != null && opt.type.equals("file")) {
					String path = opt.param1;
					String filter = opt.param2;
					final File home = new File(MacroUtil.processMacro(path, debugScriptData.getMacros()));
					// A wildcard filter such as "*.cfg" opens a dialog rooted at the directory.
					// Cancelling it aborts the whole launch.
					if (filter != null && filter.contains("*")) {
						final FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(),
								SWT.SHEET);
						dialog.setFilterPath(home.toString());
						dialog.setFilterExtensions(new String[] { filter });
						String debugCfg = dialog.open();

						if (debugCfg == null) {
							return null;
						}
						optList.add(new KeyValue(opt.name, debugCfg));
					} else if (filter != null && !filter.isEmpty()) {
						final File filePath = new File(home, filter);
						optList.add(new KeyValue(opt.name, filePath.toString()));
					} else {
						optList.add(new KeyValue(opt.name, home.toString()));
					}
				}
			}
		}

		for (KeyValue v : optList) {
			// Entries with a null option name or value are skipped, so they never become macros.
			if (v.key == null || v.value == null) {
				continue;
			}
			// The "scriptfile" option is split instead of added whole: "/p/cfg/board.cfg" gives
			// SCRIPT_PATH "/p/cfg" and SCRIPT_FILE "board.cfg". Any other option becomes a macro
			// named after the option.
			if (v.key.equals("scriptfile")) {
				String scriptPath = new File(v.value).getParent();
				if (scriptPath != null) {
					debugScriptData.addMacro("SCRIPT_PATH", scriptPath);
				}
				String debugCfg = new File(v.value).getName();
				if (debugCfg != null) {
					debugScriptData.addMacro("SCRIPT_FILE", debugCfg);
				}
			} else {
				debugScriptData.addMacro(v.key, v.value);
			}
		}

		// Expanded only after every macro is registered, so the command string can refer to any of
		// them.
		String cmdStr = MacroUtil.processMacro(openocdExec.getCmdStr(), debugScriptData.getMacros());

		if (!new File(cmdStr).exists()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
					Messages.RtosDebug_ERROR_OPENOCD_NOT_EXIST);
			return null;
		}

		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType configType = manager.getLaunchConfigurationType(OPENOCD_LAUNCHTYPE);
		// The null container keeps the configuration in workspace metadata. The name comes from
		// the last segment of the project location, made unique by the launch manager (e.g. "proj"
		// becomes "proj (1)" if taken).
		ILaunchConfigurationWorkingCopy wc = configType.newInstance(null,
				manager.generateLaunchConfigurationName(targetPath.lastSegment()));

		wc.setAttribute("ilg.gnuarmeclipse.debug.gdbjtag.openocd.gdbServerExecutable", cmdStr);
		// The spec's full parameter string, after macro expansion, is passed as the server's extra
		// arguments.
		wc.setAttribute("ilg.gnuarmeclipse.debug.gdbjtag.openocd.gdbServerOther",
				MacroUtil.processMacro(openocdExec.getFullParam(), debugScriptData.getMacros()));

		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", projectName);
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", PROGRAM_NAME);
		wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", DEBUGGER_NAME);

		// Tells the debugger not to load an image into the target.
		wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", false);

		ILaunchConfiguration config = wc.doSave();
		return config;
	}

	/**
	 * Acts only on the first selected element, and only if it is a project. The cast assumes the
	 * selection is structured.
	 */
	public void launch(ISelection selection, String mode) {
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object selected;

		if (structuredSelection.getFirstElement() == null) {
			return;
		}
		selected = structuredSelection.getFirstElement();

		if (!(selected instanceof IProject)) {
			return;
		}
		IProject proj = (IProject) selected;

		String outputPath = proj.getLocation().toString() + File.separator + PATH_BUILD_OUTPUT;

		File buildInfoFile = new File(outputPath, FILE_NAME_BUILD_INFO);
		if (!buildInfoFile.exists()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
					Messages.LaunchShortcut_NotFoundBuildInfo);
			return;
		}

		Properties buildInfo = new Properties();
		// try-with-resources closes the reader. A read error shows the same message as a missing
		// file.
		try (FileReader reader = new FileReader(buildInfoFile)) {
			buildInfo.load(reader);
		} catch (IOException e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
					Messages.LaunchShortcut_NotFoundBuildInfo);
			return;
		}
		// Null if build.info has no "board" key; it is passed on unchanged.
		String board = buildInfo.getProperty(PROP_NAME_BOARD);

		try {
			ILaunchConfiguration config = createConfiguration(proj.getName(), proj.getLocation(), board);
			if (config != null) {
				DebugUITools.launch(config, mode);
			}
		} catch (CoreException e) {
			// CoreException is only logged, so the user sees no dialog for it.
			logger.error(e.getMessage());
		}
	}

	/**
	 * Launching from an editor does nothing.
	 */
	@Override
	public void launch(IEditorPart editor, String mode) {
	}
}
