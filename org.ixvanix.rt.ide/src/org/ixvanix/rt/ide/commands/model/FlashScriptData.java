/*
 * Loads a flash model from XML and runs its flash command as an external process. load builds one
 * FlashScript, stored under the fixed key "flash", whose commands are keyed by each execute's name
 * and whose options list comes straight from the model. doCommand looks up that entry and the
 * command named "flash", substitutes macros in the command text and working directory, and
 * launches it through ProcUtil with an optional flash option as its only argument. getOptions
 * exposes the model's option list. load must succeed before doCommand or getOptions.
 */
package org.ixvanix.rt.ide.commands.model;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.MacroUtil;
import org.ixvanix.rt.ide.util.ProcUtil;
import org.ixvanix.rt.product.meta.model.flash.Execute;
import org.ixvanix.rt.product.meta.model.flash.Flash;
import org.ixvanix.rt.product.meta.util.MetaModelUtil;

/**
 * {@link FlashScriptData} keeps flash scripts information.
 * Especially, it has 'doCommand' method.
 */
@SuppressWarnings("unused")
public class FlashScriptData {
	/**
	 * Class for saving information of flash script
	 */
	private static class FlashScript {
		public String name;

		public static class FlashCommand {
			public String name;
			public String cmdStr;
			public String curDir;
			/**
			 * Filled from the execute's os value, with the spelling used here.
			 */
			public String flatform;
			public String flatformArch;

			public FlashCommand(String name, String cmdStr, String curDir, String flatform, String flatformArch) {
				this.name = name;
				this.cmdStr = cmdStr;
				this.curDir = curDir;
				this.flatform = flatform;
				this.flatformArch = flatformArch;
			}

			public String getName() {
				return name;
			}

			public String getCmdStr() {
				return cmdStr;
			}

			public String getCurDir() {
				return curDir;
			}

			public String getFlatform() {
				return flatform;
			}

			public String getFlatformArch() {
				return flatformArch;
			}
		}
		/**
		 * Keyed by execute name; an execute with a repeated name replaces the earlier command.
		 */
		public Map<String, FlashCommand> commands = new HashMap<>();
		public List<String> options = null;

		public FlashScript(String name) {
			this.name = name;
		}

		/**
		 * Returns null for a name that no execute declared.
		 */
		public FlashCommand getCommand(String name) {
			if (commands == null) {
				return null;
			}
			return commands.get(name);
		}

		public List<String> getOptions() {
			return options;
		}
	}

	// Variables
	private Map<String, String> macros = new HashMap<>();
	private Map<String, FlashScript> scripts;
	private ConsoleManager consoleManager;

	/**
	 * Constructor
	 * @param consoleManager {@link ConsoleManager} object
	 */
	public FlashScriptData(ConsoleManager consoleManager) {
		this.consoleManager = consoleManager;
	}

	/**
	 * Returns the map of {@link FlashScript} instance
	 * @param flashScriptFile flash script file
	 * @return map of {@link FlashScript} instance
	 */
	private Map<String, FlashScript> getBuildScripts(File flashScriptFile) {
		Flash flashModel = null;
		try {
			flashModel = MetaModelUtil.loadFlashModel(flashScriptFile);
		} catch (JAXBException e) {
			return null;
		}
		Map<String, FlashScript> scripts = new HashMap<>();
		// One FlashScript per file, named after the model.
		FlashScript script = new FlashScript(flashModel.getName());
		List<Execute> execs = flashModel.getExecutors().getExecute();
		for (Execute exec : execs) {
			String name = exec.getName();
			String cmdStr = exec.getCommand();
			String curDir = exec.getPath();
			String flatform = exec.getOs();
			String arch = exec.getBit();
			script.commands.put(name, new FlashScript.FlashCommand(name, cmdStr, curDir, flatform, arch));
		}
		// The model's option list is stored as is, not copied.
		script.options = flashModel.getOptions().getOption();
		// The fixed key is what doCommand and getOptions look up; the model's own name plays no
		// part in the lookup.
		scripts.put("flash", script);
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
	 * Prints message with new-line on Console
	 * @param str message to print
	 */
	public void consolePrintln(String str) {
		if (consoleManager != null) {
			consoleManager.println(str);
		}
	}

	/**
	 * Generates flash script from flash script file
	 * @param flashScriptFile flash script file
	 * @return 0 on success, otherwise 1
	 */
	public int load(File flashScriptFile) {
		consolePrintln("Build project using " + flashScriptFile);
		scripts = getBuildScripts(flashScriptFile);
		return (scripts != null ? 0 : 1);
	}

	/**
	 * Generates flash script from flash script file
	 * @param flashScriptFilename flash script file path
	 * @return 0 on success, otherwise 1
	 */
	public int load(String flashScriptFilename) {
		return load(new File(flashScriptFilename));
	}

	/**
	 * Runs a shell script
	 * @param buildCmdName script name
	 * @param flashOption flash option passed to the command
	 * @param env Environment variables for Build process
	 * @return 0 on success, otherwise failure
	 */
	public int doCommand(String buildCmdName, String flashOption, Map<String, String> env) {
		ProcessBuilder pb = ProcUtil.genProcessBuilder(null);
		// The only key in scripts is "flash", so any other buildCmdName ends here with 1.
		FlashScript script = scripts.get(buildCmdName);
		if (script == null) {
			consolePrintln("Cannot found build command : " + buildCmdName);
			return 1;
		}
		if (env != null) {
			pb.environment().putAll(env);
		}
		// The execute must be named "flash"; if it is missing the result is 2, which callers can
		// tell apart from 1.
		FlashScript.FlashCommand cmd = script.getCommand("flash");
		if (cmd == null) {
			return 2;
		}
		String cmdStr = MacroUtil.processMacro(cmd.getCmdStr(), macros);
		// An empty or null command after substitution returns 1 without starting a process.
		if (cmdStr == null || cmdStr.isEmpty()) {
			return 1;
		}
		String curDir = MacroUtil.processMacro(cmd.getCurDir(), macros);
		String cmds[] = null;
		int paramLen = 0;
		// A null or empty option runs the command alone; otherwise the array is exactly {cmd,
		// option}, e.g. {cmd, "ALL"}. The option is not macro-substituted.
		if (flashOption != null && !flashOption.isEmpty()) {
			paramLen = 1;
		}
		if (paramLen > 0) {
			cmds = new String[2];
			cmds[1] = flashOption;
		} else {
			cmds = new String[1];
		}
		cmds[0] = cmdStr;
		// Always runs as a shell command with a null shell name, and no status line is printed;
		// the raw result is returned.
		int result = ProcUtil.executeProcess(pb, cmds, true, null, curDir, consoleManager, null);

		return result;
	}

	/**
	 * Runs a shell script
	 * @param buildCmdName shell script name
	 * @return 0 on success, otherwise failure
	 */
	public int doCommand(String buildCmdName) {
		// Defaults the flash option to "ALL" with no extra environment.
		return doCommand(buildCmdName, "ALL", null);
	}

	/**
	 * Returns the options
	 * @return options, otherwise null
	 */
	public List<String> getOptions() {
		// Returns the model's list itself, so changes made by the caller show up in later calls.
		FlashScript script = scripts.get("flash");
		if (script == null) {
			return null;
		}
		return script.getOptions();
	}
}
