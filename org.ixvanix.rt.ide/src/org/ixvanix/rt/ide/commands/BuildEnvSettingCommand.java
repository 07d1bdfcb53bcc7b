/*
 * Lets the user enter the toolchain folder in an input dialog (it must be an existing folder) and
 * keeps it in the project's os/.buildSetting, beside the board and option written by the configure
 * command; the build puts it in the build's environment. Returns 0 when the setting was written,
 * 1 on cancel or failure.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.BuildSettingData;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.ViewUtil;

public class BuildEnvSettingCommand extends AbstractCommand {

	@Override
	public int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor) {
		File settingFile = new File(activeProject.getLocation().toString(), BuildConfigureCommand.FILE_BUILD_SETTING);
		BuildSettingData setting = new BuildSettingData();
		setting.load(settingFile);

		String current = setting.getToolchainPath();
		InputDialog dialog = new InputDialog(ViewUtil.getWorkbenchWindow().getShell(),
				Messages.BuildEnvSettingCommand_Title, Messages.BuildEnvSettingCommand_Message,
				current != null ? current : "",
				text -> new File(text).isDirectory() ? null : Messages.BuildEnvSettingCommand_NotAFolder);
		if (dialog.open() != Window.OK) {
			return 1;
		}

		setting.setToolchainPath(dialog.getValue());
		return setting.write(settingFile) ? 0 : 1;
	}
}
