/*
 * Builds shell-wrapped command arrays for the host platform and runs external processes, streaming
 * their merged output line by line. executeProcess logs the command, prepares a ProcessBuilder
 * through genProcessBuilder, wraps the arguments with getCommand, then reads output until end of
 * stream before waiting for exit. Every output line goes to the optional console and to the
 * optional result list. Failures to start, read or wait come back as -1 instead of being thrown.
 */
package org.ixvanix.rt.ide.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.console.ConsoleManager;

public class ProcUtil {

	protected static final Logger logger = LoggerFactory.getLogger(ProcUtil.class);

	private static final String SHELL_COMMAND_LINUX = "/bin/sh";
	private static final String SHELL_COMMAND_MINGW = "sh";
	private static final String SHELL_COMMAND_LINUX_PARAM = "-c";
	private static final String SHELL_COMMAND_WINDOW = "cmd";
	private static final String SHELL_COMMAND_WINDOW_PARAM = "/c";
	private static final String SHELL_WIN_PATH_NAME = "Path";

	// buffer size used when reading process output
	private static final int CMDLINEMAX = 65535;

	/**
	 * Returns commands unchanged when shellCmd is false. On non-Windows it joins all elements with
	 * single spaces into one argument for shell -c, so {"make","all"} becomes
	 * {"/bin/sh","-c","make all"}. On Windows it prefixes cmd /c, and with isLinux also adds sh -c
	 * between literal quote elements, keeping each command element separate. The shell argument is
	 * only used on the non-Windows path.
	 */
	public static String[] getCommand(String [] commands, boolean shellCmd, String shell, boolean isLinux) {
		String[] fullCommand = null;

		if (shellCmd == false) {
			return commands;
		}

		if (shell == null || shell.isEmpty()) {
			shell = SHELL_COMMAND_LINUX;
		}

		if (OSChecker.isWindows() == false) {
			fullCommand = new String[3];
			fullCommand[0] = shell;
			fullCommand[1] = SHELL_COMMAND_LINUX_PARAM;

			String st = "";
			for (String cmd : commands) {

				if (st.isEmpty() == false) {
					st = st + " ";
				}

				st = st + cmd;
			}

			fullCommand[2] = st;
		} else {
			if (isLinux == true) {
				// The array size is five prefix elements, plus the commands, plus one closing
				// quote element.
				fullCommand = new String[6 + commands.length];
				fullCommand[0] = SHELL_COMMAND_WINDOW;
				fullCommand[1] = SHELL_COMMAND_WINDOW_PARAM;
				fullCommand[2] = "\"";
				fullCommand[3] = SHELL_COMMAND_MINGW;
				fullCommand[4] = SHELL_COMMAND_LINUX_PARAM;
				System.arraycopy(commands, 0, fullCommand, 5, commands.length);
				fullCommand[5+commands.length] = "\"";
			} else {
				fullCommand = new String[2 + commands.length];
				fullCommand[0] = SHELL_COMMAND_WINDOW;
				fullCommand[1] = SHELL_COMMAND_WINDOW_PARAM;
				System.arraycopy(commands, 0, fullCommand, 2, commands.length);
			}
		}

		return fullCommand;
	}

	/**
	 * The whole command becomes a single quoted argument to sh -c, which runs under cmd /c.
	 */
	public static String[] getMinGWCommand(String command) {
		String[] fullCommand = new String[5];

		fullCommand[0] = SHELL_COMMAND_WINDOW;
		fullCommand[1] = SHELL_COMMAND_WINDOW_PARAM;
		fullCommand[2] = SHELL_COMMAND_MINGW;
		fullCommand[3] = SHELL_COMMAND_LINUX_PARAM;
		fullCommand[4] = "\"" + command + "\"";

		return fullCommand;		
	}

	public static String[] getCommand(String command) {

		if (OSChecker.isWindows() == true) {
			return new String[] {SHELL_COMMAND_WINDOW, SHELL_COMMAND_WINDOW_PARAM, command};
		}

		return new String[] {SHELL_COMMAND_LINUX, SHELL_COMMAND_LINUX_PARAM, command};
	}

	/**
	 * A caller-supplied builder is returned as it is; only a newly created one gets the Windows
	 * Path variable copied into its environment.
	 */
	public static ProcessBuilder genProcessBuilder (ProcessBuilder pb) {
		if (pb == null) {
			pb =  new ProcessBuilder();

			if (OSChecker.isWindows() == true) {
				String curEnv = System.getenv(SHELL_WIN_PATH_NAME);
				pb.environment().put(SHELL_WIN_PATH_NAME, curEnv);
			}
		}

		return pb;
	}

	public static int executeProcess(ProcessBuilder pb, String[] cmds, boolean isShellCmd, String shell, String curDir, ConsoleManager consoleManager, List<String> resultBuildExecute) {
		String commandTrace = "[Command]";
		for (String c: cmds) {
			commandTrace += " " + c;			
		}
		logger.info(commandTrace);
		if (consoleManager != null) {
			consoleManager.println(commandTrace);
		}

		pb = genProcessBuilder(pb);
		// isLinux is always false here, so on Windows the arguments run directly under cmd /c.
		cmds = getCommand(cmds, isShellCmd, shell, false);

		pb.command(cmds);
		// Merging stderr into stdout lets one reader drain both streams, so the child cannot stall
		// on a full error pipe.
		pb.redirectErrorStream(true);

		// A working directory that is empty or does not exist is ignored, and the builder keeps
		// its default.
		if (curDir != null && curDir.isEmpty() == false) {
			File curDirFile = new File(curDir);

			if (curDirFile.exists() == true) {
				pb.directory(curDirFile);
			}
		}

		Process proc = null;
		InputStreamReader is = null;
		BufferedReader input = null;

		try {
			proc = pb.start();

			if (OSChecker.isWindows() == true) {
				is = new InputStreamReader(proc.getInputStream(), "utf-8");
			} else {
				is = new InputStreamReader(proc.getInputStream());
			}

			input = new BufferedReader(is, CMDLINEMAX);
			String line = null;
			while ((line = input.readLine()) != null) {
				if (consoleManager != null) {
					consoleManager.println(line);
				}
				if (resultBuildExecute != null) {
					resultBuildExecute.add(line);
				}
			}

			// Output is drained fully before waiting, so exitValue below is read from a finished
			// process.
			proc.waitFor();

		} catch (IOException e) {
			logger.error("IOException occurred:", e);
			if (consoleManager != null) {
				consoleManager.println(e.getMessage());
			}
			return -1;
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
			return -1;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}

			if (proc != null) {
				proc.destroy();
			}
		}

		return proc.exitValue();
	}

	public static int executeProcess(ProcessBuilder pb, String[] cmds, boolean isShellCmd, String curDir, ConsoleManager consoleManager, List<String> resultBuildExecute) {
		return executeProcess(pb, cmds, isShellCmd, null, curDir, consoleManager, resultBuildExecute);
	}
}
