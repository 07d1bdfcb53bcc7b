/*
 * Handles the first half of flashing. It runs the same checks as FlashCommand, then reads the
 * option names listed in the board's flash spec and shows FlashOptionDialog so the user can pick
 * one. The choice is stored in the "flashoption" property for CommandManager.doFlashCommand to
 * read. It returns 0 only when the dialog closes with OK.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.FlashOption;
import org.ixvanix.rt.ide.commands.model.FlashScriptData;
import org.ixvanix.rt.ide.commands.model.ScriptUtil;
import org.ixvanix.rt.ide.commands.ui.FlashOptionDialog;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.exception.BuildInfoHandlingException;
import org.ixvanix.rt.ide.meta.BuildInfo;
import org.ixvanix.rt.ide.meta.BuildInfoManager;
import org.ixvanix.rt.ide.util.ViewUtil;

public class FlashConfigCommand extends AbstractCommand {
	private static final String FILE_NAME_FLASH_SCRIPT = ".flashSpec.xml";

	private static final String FILE_NAME_BUILD_INFO = "build.info";
	
	protected static String getScriptFileName() {
		return FILE_NAME_FLASH_SCRIPT;
	}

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
		if (board != null) {
			script.addMacro("BOARD", board);
		}
		return script;
	}
	
	/**
	 * Each option string is used for both fields of a FlashOption; null comes back when the spec
	 * is missing or getOptions gives null, and that null goes to the dialog unchanged.
	 */
	private static List<FlashOption> executeFindFlashOption(String projectPath, String board) {
		// A null console is passed, so a missing spec file prints nothing here.
		FlashScriptData script = getScript(projectPath, board, null);
		if (script == null)
			return null;
		List<String> cfgs = script.getOptions();
		if (cfgs == null)
			return null;

		List<FlashOption> resultFlashOptionList = new ArrayList<FlashOption>();
		
		for (String cfg : cfgs) {
			resultFlashOptionList.add(new FlashOption(cfg, cfg));
		}
		return resultFlashOptionList;
	}

	@Override
	public int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor) {
		String activeProjectPath = activeProject.getLocation().toString();
		String osDir = activeProjectPath + File.separator + "os";
		String outDir = activeProjectPath +
				File.separator + "build" +
				File.separator + "output";
		
		if (!new File(osDir, ".config").exists()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", Messages.CommandMessage_KconfigError);
			return 1;
		}
		
		if(!new File(outDir, FILE_NAME_BUILD_INFO).exists()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", Messages.CommandMessage_NotFoundBuildInfo);
			return 1;
		}
		
		BuildInfo buildInfo = null;
		try {
			buildInfo = BuildInfoManager.loadBuildInfo(activeProject);
		} catch (BuildInfoHandlingException e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", Messages.CommandMessage_BuildInfoIsNotNormal);
			return 1;
		}
		
		List<FlashOption> options = executeFindFlashOption(activeProjectPath, buildInfo.getBoard());
		
		Shell shell = ViewUtil.getWorkbenchWindow().getShell();
		FlashOptionDialog dialog = new FlashOptionDialog(shell, activeProject, options);
		dialog.create();
		int r = dialog.open();
		
		// Any result other than Window.OK (0), such as 1 for cancel, reports failure and leaves
		// the property unset.
		if (r != Window.OK) return 1;
		
		String option = dialog.getOption();

		setProperty("flashoption", option);
	
		return 0;
	}
}
