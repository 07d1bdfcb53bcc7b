/*
 * Parses an XML debug model into named DebugScript entries, each holding DebugCommand variants for
 * a platform and architecture along with their params and options. load fills scripts from the
 * file through MetaModelUtil. getScript then returns a script by name, and the caller picks the
 * variant for its platform with getCommand. Macros added with addMacro are only stored and handed
 * out through getMacros; no substitution happens here. getScript needs a successful load first,
 * since scripts is null before that and after a parse failure.
 */
package org.ixvanix.rt.ide.commands.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.product.meta.model.debug.Debug;
import org.ixvanix.rt.product.meta.model.debug.Debugs;
import org.ixvanix.rt.product.meta.model.debug.Execute;
import org.ixvanix.rt.product.meta.model.debug.Options;
import org.ixvanix.rt.product.meta.util.MetaModelUtil;

/**
 * {@link DebugScriptData} keeps debug scripts information.
 */
@SuppressWarnings("unused")
public class DebugScriptData {
	/**
	 * Class for saving information of debug script
	 */
	public static class DebugScript {
		/**
		 * Used as the key in the scripts map.
		 */
		public String name;
		public String type;

		public static class DebugCommand {
			public static class Option {
				public String name;
				public String type;
				/**
				 * When built from the model, param1 takes the option's path and param2 its filter,
				 * in that order.
				 */
				public String param1;
				public String param2;

				public Option(String name, String type, String param1, String param2) {
					this.name = name;
					this.type = type;
					this.param1 = param1;
					this.param2 = param2;
				}
			}
			/**
			 * getFullParam renders each Param as prefix, a space, then value.
			 */
			public static class Param {
				public String prefix;
				public String value;

				public Param(String prefix, String value) {
					this.prefix = prefix;
					this.value = value;
				}
			}
			public String cmdStr;
			public String curDir;
			public String platform;
			public String platformArch;
			/**
			 * Stays null until the first addParam, which lets getFullParam return null for a
			 * command without params.
			 */
			public List<Param> params = null;
			public List<Option> options = null;

			public DebugCommand(String cmdStr, String curDir, String platform, String platformArch) {
				this.cmdStr = cmdStr;
				this.curDir = curDir;
				this.platform = platform;
				this.platformArch = platformArch;
			}

			public String getCmdStr() {
				return cmdStr;
			}

			public String getCurDir() {
				return curDir;
			}

			public String getPlatform() {
				return platform;
			}

			public String getPlatformArch() {
				return platformArch;
			}

			/**
			 * Stores the given list itself, so all commands built from one debug element share the
			 * same options list.
			 */
			public void setOptions(List<Option> options) {
				this.options = options;
			}

			public void addOptions(Option option) {
				if (options == null) {
					options = new ArrayList<>();
				}
				options.add(option);
			}

			public List<Option> getOptions() {
				return options;
			}

			public void addParam(Param param) {
				if (params == null) {
					params = new ArrayList<>();
				}
				params.add(param);
			}

			/**
			 * Joins params as "prefix value" pairs separated by single spaces; e.g. (-p, 1) and
			 * (-q, 2) give "-p 1 -q 2". Returns null when no param was ever added.
			 */
			public String getFullParam() {
				if (params == null) {
					return null;
				}
				String fullParam = null;
				for (Param param : params) {
					if (fullParam == null || fullParam.isEmpty()) {
						fullParam = "";
					} else {
						fullParam += " ";
					}
					fullParam += (param.prefix + " " + param.value);
				}
				return fullParam;
			}
		}
		public List<DebugCommand> commands = new ArrayList<>();

		public DebugScript(String name, String type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void AddDebugCommand(DebugCommand cmd) {
			commands.add(cmd);
		}

		/**
		 * Needs an exact, case-sensitive match on both platform and arch; the first match in
		 * insertion order wins, and null is returned when none matches.
		 */
		public DebugCommand getCommand(String platform, String arch) {
			if (commands == null) {
				return null;
			}
			for (DebugCommand cmd : commands) {
				if (cmd.getPlatform().equals(platform) && cmd.getPlatformArch().equals(arch)) {
					return cmd;
				}
			}
			return null;
		}
	}

	// Variables
	private Map<String, String> macros = new HashMap<>();
	/**
	 * Replaced on every load; null before the first load and after a parse failure.
	 */
	private Map<String, DebugScript> scripts;
	private ConsoleManager consoleManager;

	/**
	 * Constructor
	 * @param consoleManager {@link ConsoleManager} object
	 */
	public DebugScriptData(ConsoleManager consoleManager) {
		this.consoleManager = consoleManager;
	}

	/**
	 * Returns the map of {@link DebugScript} instance
	 * @param DebugScriptFile debug script file
	 * @return map of {@link DebugScript} instance
	 */
	private Map<String, DebugScript> getBuildScripts(File DebugScriptFile) {
		Debugs debugModel = null;
		try {
			// A JAXB failure gives null, which load reports as return code 1.
			debugModel = MetaModelUtil.loadDebugModel(DebugScriptFile);
		} catch (JAXBException e) {
			return null;
		}
		Map<String, DebugScript> scripts = new HashMap<>();
		List<Debug> debugs = debugModel.getDebug();
		if (debugs == null) {
			return scripts;
		}
		for (Debug debug : debugs) {
			String name = debug.getName();
			String type = debug.getType();

			// A debug element yields at most one Options entry, so this list has zero or one
			// element and is shared by every execute of that element.
			List<DebugScript.DebugCommand.Option> options = new ArrayList<>();
			Options opt = debug.getOptions();
			if (opt != null) {
				options.add(new DebugScript.DebugCommand.Option(opt.getName(), opt.getType(), opt.getPath(), opt.getFilter()));
			}

			DebugScript script = new DebugScript(name, type);
			List<Execute> execs = debug.getExecute();
			for (Execute exec : execs) {
				String cmdStr = exec.getCommand();
				String curDir = exec.getPath();
				String platform = exec.getOs();
				String arch = exec.getBit();
				// Each execute becomes one platform/arch variant of the same script, in document
				// order.
				DebugScript.DebugCommand debugCmd = new DebugScript.DebugCommand(cmdStr, curDir, platform, arch);
				List<org.ixvanix.rt.product.meta.model.debug.Param> params = exec.getParams().getParam();
				if (params != null) {
					for (org.ixvanix.rt.product.meta.model.debug.Param param : params) {
						debugCmd.addParam(new DebugScript.DebugCommand.Param(param.getPrefix(), param.getValue()));
					}
				}
				debugCmd.setOptions(options);
				script.AddDebugCommand(debugCmd);
			}
			// A later debug element with the same name replaces the earlier script.
			scripts.put(script.getName(), script);
		}
		return scripts;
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
	 * Generates debug script from debug script file
	 * @param debugScriptFile debug script file
	 * @return 0 on success, otherwise 1
	 */
	public int load(File debugScriptFile) {
		consolePrintln("Build project using " + debugScriptFile);
		scripts = getBuildScripts(debugScriptFile);
		return (scripts != null ? 0 : 1);
	}

	/**
	 * Generates debug script from debug script file
	 * @param debugScriptFilename debug script file path
	 * @return 0 on success, otherwise 1
	 */
	public int load(String debugScriptFilename) {
		return load(new File(debugScriptFilename));
	}

	/**
	 * Returns the {@link DebugScript} object
	 * @param name Debug tag
	 * @return {@link DebugScript} object
	 */
	public DebugScript getScript(String name) {
		// Gives null for an unknown name.
		return scripts.get(name);
	}

	/**
	 * Returns user defined macros
	 * @return macros
	 */
	public Map<String, String> getMacros() {
		// Returns the live map, so changes made by the caller also change this object's macros.
		return macros;
	}
}
