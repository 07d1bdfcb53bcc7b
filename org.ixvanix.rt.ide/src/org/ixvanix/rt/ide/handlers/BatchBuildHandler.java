/*
 * Command handler that chains configuration and build. When os/.config is missing it runs the
 * configure step first and stops on a nonzero result; the build then runs only if .config exists.
 * Both steps share one ConsoleManager, so their output lands in the same console.
 */
package org.ixvanix.rt.ide.handlers;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.ixvanix.rt.ide.commands.CommandManager;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.ResourceUtil;

/**
 * Configures the project if needed, then builds it.
 */
public class BatchBuildHandler extends AbstractHandler {
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IProject project = ResourceUtil.getCurrentProject();
        // With no current project there is nothing to do, and returning here avoids calling
        // getLocation on null below.
        if (project == null) {
            return null;
        }

        String osFilePath = project.getLocation().toString() + File.separator + "os";

        ConsoleManager consoleMgr = new ConsoleManager(true);

        if (!new File(osFilePath, ".config").exists()) {
            int result = CommandManager.doBuildConfigure(project, consoleMgr, null);
            if (result != 0)
                return null;
        }

        // Checked again after configuring, because a zero result alone does not prove the file was
        // written, and the build needs it.
        if (new File(osFilePath, ".config").exists()) {
            CommandManager.doBuild(project, consoleMgr, null);
        }

        return null;
    }
}
