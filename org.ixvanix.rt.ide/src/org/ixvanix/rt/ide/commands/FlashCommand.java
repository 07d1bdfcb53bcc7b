/*
 * Performs the flash step for a project. execute first checks that os/.config and
 * build/output/build.info exist and that the build info loads; each failure shows an error dialog
 * and returns 1. It then needs the "flashoption" property set by CommandManager.doFlash. Next it
 * loads the board's .flashSpec.xml through ScriptUtil with PROJECT_PATH and BOARD macros and runs
 * the spec's "flash" command with that option. It prints SUCCEED or FAILED and returns the
 * script's result code.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.ResourceManager;
import org.ixvanix.rt.ide.commands.model.FlashScriptData;
import org.ixvanix.rt.ide.commands.model.ScriptUtil;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.exception.BuildInfoHandlingException;
import org.ixvanix.rt.ide.meta.BuildInfo;
import org.ixvanix.rt.ide.meta.BuildInfoManager;

public class FlashCommand extends
		AbstractCommand {

	private final static String SUCCEED = "SUCCEED";
	private final static String FAILED = "FAILED";
	private final static Logger logger = LoggerFactory.getLogger(FlashCommand.class);

	private static final String FILE_NAME_FLASH_SCRIPT = ".flashSpec.xml";
	
	private static final String FILE_NAME_BUILD_INFO = "build.info";
	
	private static final String COMMAND_FLASH = "flash";
	
	protected static String getScriptFileName() {
		return FILE_NAME_FLASH_SCRIPT;
	}

	/**
	 * Returns null when ScriptUtil finds no spec file for the board; the message is printed only
	 * when a console is present.
	 */
	private static FlashScriptData getScript(String activeProjectPath, String board, ConsoleManager consoleManager) {
		File buildScriptFile = ScriptUtil.getScriptFile(activeProjectPath, board, getScriptFileName());
		if (buildScriptFile == null) {
			if (consoleManager != null) 
				consoleManager.println("Can not found xml file of flash spec.");
			return null;
		}
		FlashScriptData script = new FlashScriptData(consoleManager);
		script.load(buildScriptFile);
		script.addMacro("PROJECT_PATH", activeProjectPath);
		// BOARD is defined only when the build info names a board.
		if (board != null) {
			script.addMacro("BOARD", board);
		}
		return script;
	}

	/**
	 * A result of 0 counts as success; with a console the status is printed in color, otherwise it
	 * is logged at debug level.
	 */
	private boolean processResult(int result, ConsoleManager consoleManager) {
		boolean success = (result == 0);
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

	@Override
	public int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor) {
		String activeProjectPath = activeProject.getLocation().toString();
		String osDir = activeProjectPath + File.separator + "os";
		String outDir = activeProjectPath +
				File.separator + "build" +
				File.separator + "output";

		// A missing .config under os stops the flash before build info is read.
		if (!new File(osDir, ".config").exists()) {
			Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", Messages.CommandMessage_KconfigError));
			return 1;
		}
		
		if(!new File(outDir, FILE_NAME_BUILD_INFO).exists()) {
			Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", Messages.CommandMessage_NotFoundBuildInfo));
			return 1;
		}
		
		BuildInfo buildInfo = null;
		try {
			buildInfo = BuildInfoManager.loadBuildInfo(activeProject);
		} catch (BuildInfoHandlingException e) {
			Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", Messages.CommandMessage_BuildInfoIsNotNormal));
			return 1;
		}
		
		// doFlash sets this only for a non-null option; when it is absent the method returns 1
		// without any message.
		String option = properties.getProperty("flashoption");

		if (option == null) return 1;
		
		FlashScriptData flashScript = getScript(activeProjectPath, buildInfo.getBoard(), consoleManager);

		if (flashScript == null) return 1;
		
		int result = flashScript.doCommand(COMMAND_FLASH, option, null);
		this.processResult(result, consoleManager);
		return result;
	}
}
