/*
 * Lets the user pick the toolchain folder with a directory dialog and keeps it in the project's
 * os/.buildSetting, beside the board and option written by the configure command; the build puts
 * it in the build's environment. Returns 0 when the setting was written, 1 on cancel or failure.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.DirectoryDialog;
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

		DirectoryDialog dialog = new DirectoryDialog(ViewUtil.getWorkbenchWindow().getShell());
		dialog.setText(Messages.BuildEnvSettingCommand_Title);
		dialog.setMessage(Messages.BuildEnvSettingCommand_Message);
		if (setting.getToolchainPath() != null) {
			dialog.setFilterPath(setting.getToolchainPath());
		}
		String toolchainPath = dialog.open();
		if (toolchainPath == null) {
			return 1;
		}

		setting.setToolchainPath(toolchainPath);
		return setting.write(settingFile) ? 0 : 1;
	}
}
