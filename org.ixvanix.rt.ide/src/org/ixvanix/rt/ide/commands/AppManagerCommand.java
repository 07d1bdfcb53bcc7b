/*
 * Shows the project's app description (apps/app.desc) in AppManagerDialog and writes it back on
 * OK. The dialog edits the loaded data in place, so Cancel leaves the file as it was. A missing
 * file, or one without app blocks, gives an error dialog. Returns 0 when the file was stored.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.AppDescData;
import org.ixvanix.rt.ide.commands.ui.AppManagerDialog;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.ViewUtil;

public class AppManagerCommand extends AbstractCommand {
	/**
	 * Relative to the project location.
	 */
	public static final String FILE_APP_DESC = "apps" + File.separator + "app.desc";

	@Override
	public int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor) {
		File appDescFile = new File(activeProject.getLocation().toString(), FILE_APP_DESC);
		Shell shell = ViewUtil.getWorkbenchWindow().getShell();

		AppDescData appDesc = new AppDescData(consoleManager);
		if (appDesc.load(appDescFile) != 0) {
			MessageDialog.openError(shell, "Error", NLS.bind(Messages.AppManagerCommand_NotFoundAppDesc, FILE_APP_DESC));
			return 1;
		}

		AppManagerDialog dialog = new AppManagerDialog(shell, activeProject, appDesc);
		if (dialog.open() != Window.OK) {
			return 1;
		}
		return dialog.getAppDescData().store(appDescFile);
	}
}
