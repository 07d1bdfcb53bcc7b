/*
 * Command handler that flashes the current project in two stages. doFlashCommand yields a selected
 * option string, then doFlash flashes with that option, and both share one ConsoleManager. The
 * command is available only when both os/.config and build/output/build.info exist under the
 * project location. execute rechecks only .config and shows the Kconfig error message when it is
 * missing.
 */
package org.ixvanix.rt.ide.handlers;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.CommandManager;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.ResourceUtil;

/**
 * Flashes a configured and built TizenRT project.
 */
public class FlashHandler extends AbstractHandler {
    /**
     * Enabled only when the project is configured and has build output.
     */
    @Override
    public boolean isEnabled() {
        IProject project = ResourceUtil.getCurrentProject();
        if (project == null) return false;
        String osFilePath = project.getLocation().toString() + File.separator + "os";
        // For a project at /ws/p this gives /ws/p/build/output, where build.info is looked for.
        String outDirPath = project.getLocation().toString() + File.separator + "build" + File.separator + "output";


        boolean isExist = false;
        File configFile = new File(osFilePath, ".config");
        isExist = configFile.exists();

        // Returning early means build.info is checked only once configuration exists.
        if (isExist == false) {
            return false;
        }

        File buildInfoFile = new File(outDirPath, "build.info");

        return buildInfoFile.exists();
    }

    public FlashHandler() {
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IProject project = ResourceUtil.getCurrentProject();
        String osFilePath = ResourceUtil.getCurrentProject().getLocation().toString() + File.separator + "os";

        File configFile = new File(osFilePath, ".config");
        // Only the configuration is rechecked here; a missing build.info does not stop execution
        // at this point.
        if (!configFile.exists()) {
            MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                    Messages.CommandMessage_KconfigError);
            return null;
        }

        ConsoleManager conMgr = new ConsoleManager(true);
        // The chosen option comes back, or null when none was chosen. The same console later
        // receives the flash output.
        String selectOption = CommandManager.doFlashCommand(project, conMgr, null);

        // No option chosen: nothing to flash
        if (selectOption == null) {
            return null;
        }

        // The selected option is passed on unchanged, and the result of doFlash is not checked.
        CommandManager.doFlash(project, selectOption, conMgr, null);

        return null;
    }
}
