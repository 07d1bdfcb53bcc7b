/*
 * Loads named build commands from an XML build model and runs them as external processes with
 * macro substitution. load parses the file through MetaModelUtil into a name-keyed map of
 * BuildScript entries, held in scripts. addMacro fills the macros map, which doCommand applies to
 * the command text, the working directory and each parameter before launching through ProcUtil.
 * load must succeed before doCommand, since scripts is null until then and also after a failed
 * parse. Each run's status is shown on the console, or written to the debug log when no console
 * manager was given.
 */
package org.ixvanix.rt.ide.commands.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.ResourceManager;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.MacroUtil;
import org.ixvanix.rt.ide.util.ProcUtil;
import org.ixvanix.rt.product.meta.model.build.Build;
import org.ixvanix.rt.product.meta.model.build.Command;
import org.ixvanix.rt.product.meta.model.build.Commands;
import org.ixvanix.rt.product.meta.model.build.Param;
import org.ixvanix.rt.product.meta.util.MetaModelUtil;

/**
 * {@link BuildScriptData} keeps build scripts information.
 * Especially, it has 'doCommand' method.
 */
@SuppressWarnings("unused")
public class BuildScriptData {
	// Message
	private static final String SUCCEED = "SUCCEED";
	/**
	 * SUCCEED and FAILED are the words processResult shows after the "[STATUS] " label.
	 */
	private static final String FAILED = "FAILED";

	/**
	 * Logger for this class
	 */
	private static final Logger logger = LoggerFactory.getLogger(BuildScriptData.class);

	/**
	 * Class for saving information of build script
	 */
	private static class BuildScript {
		/**
		 * Raw command text; any macro names in it are resolved only in doCommand, so later
		 * addMacro calls still take effect.
		 */
		public String cmdStr;
		public String curDir;
		public boolean isShellCmd;
		public String shell;
		/**
		 * Param values in document order, or null when the command element has no Param children;
		 * doCommand treats null as zero parameters.
		 */
		public String params[];

		public BuildScript(String cmdStr, String curDir, boolean isShellCmd, String shell, String params[]) {
			this.cmdStr = cmdStr;
			this.curDir = curDir;
			this.isShellCmd = isShellCmd;
			this.shell = shell;
			this.params = params;
		}
		public BuildScript(String cmdStr, String curDir, boolean isShellCmd, String shell) {
			this(cmdStr, curDir, isShellCmd, shell, null);
		}

		public String getCmdStr() {
			return cmdStr;
		}

		public String getCurDir() {
			return curDir;
		}

		public boolean isShellCmd() {
			return isShellCmd;
		}

		public String getShell() {
			return shell;
		}
	}

	// Variables
	private Map<String, String> macros = new HashMap<>();
	/**
	 * Replaced on every load; null before the first load and after a parse failure, so doCommand
	 * needs a successful load first.
	 */
	private Map<String, BuildScript> scripts;
	/**
	 * May be null; every console output path checks for that.
	 */
	private ConsoleManager consoleManager;

	/**
	 * Constructor
	 * @param consoleManager {@link ConsoleManager} object
	 */
	public BuildScriptData(ConsoleManager consoleManager) {
		this.consoleManager = consoleManager;
	}

	/**
	 * Returns the map of {@link BuildScript} instance
	 * @param buildScriptFile build script file
	 * @return map of {@link BuildScript} instance
	 */
	private Map<String, BuildScript> getBuildScripts(File buildScriptFile) {
		Build buildModel = null;
		// A JAXB parse failure gives null, which load turns into return code 1; an empty map
		// instead means the file parsed but declared no commands.
		try {
			buildModel = MetaModelUtil.loadBuildModel(buildScriptFile);
		} catch (JAXBException e) {
			return null;
		}
		Map<String, BuildScript> scripts = new HashMap<>();
		Commands commands = buildModel.getCommands();
		List<Command> cmds = commands.getCommand();
		if (cmds == null) {
			return scripts;
		}
		for (Command cmd : cmds) {
			String params[] = null;
			// The content list can mix node kinds; only Param entries are kept and all other nodes
			// are skipped.
			List<Object> paramNodes = cmd.getContent();
			if (paramNodes != null && !paramNodes.isEmpty()) {
				List<String> paramList = new ArrayList<>();
				for (Object paramObj : paramNodes) {
					if (paramObj instanceof Param) {
						Param param = (Param)paramObj;
						String value = param.getValue();
						paramList.add(value);
					}
				}
				// A content list with no Param entries leaves params null rather than an empty
				// array.
				if (!paramList.isEmpty()) {
					params = paramList.toArray(new String[paramList.size()]);
				}
			}
			// Boolean.valueOf is true only for the text "true" in any case, so a missing or
			// differently spelled attribute gives false.
			boolean isShellCmd = Boolean.valueOf(cmd.getShellcmd());
			// A later command with the same name replaces the earlier one in the map.
			scripts.put(cmd.getName(), new BuildScript(cmd.getCommand(), cmd.getPath(), isShellCmd, cmd.getShell(), params) );
		}
		return scripts;
	}

	/**
	 * Returns the file name of build script
	 * @return file name ex) build.xml
	 */
	public String getBuildScriptFileName() {
		return "build.xml";
	}

	/**
	 * Adds macro which is used to convert real value
	 * @param name macro name ex) TIZEN.name
	 * @param value value ex) AppB
	 */
	public void addMacro(String name, String value) {
		macros.put(name, value);
	}

	/**
	 * Prints message on Console
	 * @param str message to print
	 */
	public void consolePrint(String str) {
		if (consoleManager != null) {
			consoleManager.print(str, SWT.NORMAL, null);
		}
	}

	/**
	 * Prints message with new-line on Console
	 * @param str message to print
	 */
	public void consolePrintln(String str) {
		if (consoleManager != null) {
			consoleManager.println(str);
		}
	}

	/**
	 * Shows the result of build on Console
	 * @param result result of build command
	 * @param consoleManager Console Manager
	 * @return true on success, otherwise false
	 */
	private boolean processResult(int result, ConsoleManager consoleManager) {
		// Only exit code 0 counts as success; any other value, negative ones included, is reported
		// as FAILED.
		boolean success = (result == 0 ? true : false);
		if (consoleManager != null) {
			consoleManager.print("[STATUS] ", SWT.BOLD, ResourceManager.INTENSE_BLACK);
			if (success) {
				consoleManager.println(SUCCEED, SWT.BOLD, ResourceManager.INTENSE_GREEN);
			} else {
				consoleManager.println(FAILED, SWT.BOLD, ResourceManager.INTENSE_RED);
			}
		} else {
			if (success) {
				logger.debug("[STATUS] " + SUCCEED);
			} else {
				logger.debug("[STATUS] " + FAILED);
			}
		}
		return success;
	}

	/**
	 * Generates build script from build script file
	 * @param buildScriptFile build script file
	 * @return 0 on success, otherwise 1
	 */
	public int load(File buildScriptFile) {
		// The message is printed before parsing, so it appears even when the load then fails.
		consolePrintln("Build project using " + buildScriptFile);
		scripts = getBuildScripts(buildScriptFile);

		return (scripts != null ? 0 : 1);
	}

	/**
	 * Generates build script from build script file
	 * @param buildScriptFilename build script file path
	 * @return 0 on success, otherwise 1
	 */
	public int load(String buildScriptFilename) {
		return load(new File(buildScriptFilename));
	}

	/**
	 * Runs a shell script
	 * @param buildCmdName shell script name
	 * @param env Environment variables for Build process
	 * @return 0 on success, otherwise failure
	 */
	public int doCommand(String buildCmdName, Map<String, String> env) {
		ProcessBuilder pb = ProcUtil.genProcessBuilder(null);
		// scripts.get needs a prior successful load; an unknown name ends here with 1 and no
		// process is started.
		BuildScript script = scripts.get(buildCmdName);
		if (script == null) {
			consolePrintln("Cannot found build command : " + buildCmdName);
			return 1;
		}
		if (env != null) {
			// Entries from env overwrite inherited variables of the same name in the child's
			// environment.
			pb.environment().putAll(env);
		}
		String cmdStr = MacroUtil.processMacro(script.cmdStr, macros);
		// An empty or null command after substitution aborts with 1 before any process is built.
		if (cmdStr == null || cmdStr.isEmpty()) {
			return 1;
		}
		String curDir = MacroUtil.processMacro(script.curDir, macros);
		String cmds[] = null;
		int paramLen = 0;
		if (script.params != null) {
			paramLen = script.params.length;
		}
		// The argument array puts the command at index 0, followed by the substituted params in
		// order; with params {"a", "b"} the array is {cmd, "a", "b"}, length 3.
		if (paramLen > 0) {
			cmds = new String[1 + paramLen];
			for (int i = 0; i < paramLen; i++ ) {
				cmds[1 + i] = MacroUtil.processMacro(script.params[i], macros);
			}
		} else {
			cmds = new String[1];
		}
		cmds[0] = cmdStr;
		// The script's shell flag and shell name are passed on unchanged, together with the
		// substituted working directory.
		int result = ProcUtil.executeProcess(pb, cmds, script.isShellCmd, script.shell, curDir, consoleManager, null);
		// The boolean from processResult is only used for display; the raw exit code is returned
		// so callers see the actual value.
		processResult(result, consoleManager);

		return result;
	}

	/**
	 * Runs a shell script
	 * @param buildCmdName shell script name
	 * @return 0 on success, otherwise failure
	 */
	public int doCommand(String buildCmdName) {
		// No extra environment, so the child only gets what the process builder starts with.
		return doCommand(buildCmdName, null);
	}
}
