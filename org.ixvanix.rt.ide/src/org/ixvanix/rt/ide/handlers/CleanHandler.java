/*
 * Command handler that asks the user to confirm a clean, with a toggle that chooses between a
 * normal clean and distclean. The toggle starts from the plugin preference store under
 * PREF_KEY_USE_DISTCLEAN, and the chosen state is written back, so the next run starts with the
 * last choice. Only OK proceeds, and the clean then runs with a new console and this class's
 * logger.
 */
package org.ixvanix.rt.ide.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.Activator;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.CommandManager;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.ResourceUtil;
import org.ixvanix.rt.ide.util.ViewUtil;

/**
 * Cleans the current project after confirmation, optionally with distclean.
 */
public class CleanHandler extends AbstractHandler {
	/**
	 * Passed to doClean, whereas the other handlers pass null in that position.
	 */
	private final Logger logger = LoggerFactory.getLogger(CleanHandler.class);

	private static final String PREF_KEY_USE_DISTCLEAN = "PREF_KEY_USE_DISTCLEAN";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IProject project = ResourceUtil.getCurrentProject();
        if (project == null) {
            return null;
        }

        IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
        // openOkCancelConfirm blocks until the dialog closes. The stored boolean sets the toggle's
        // initial state, and the store and key are also handed to the dialog.
        MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(
                ViewUtil.getDisplay().getActiveShell(), Messages.CleanHandler_ConfirmTitle,
                Messages.CleanHandler_ConfirmMessage, Messages.CleanHandler_UseDistClean,
                prefStore.getBoolean(PREF_KEY_USE_DISTCLEAN), prefStore, PREF_KEY_USE_DISTCLEAN);

        int returnCode = dialog.getReturnCode();
        // Cancel, or closing the window, gives a code other than OK, so nothing is cleaned and no
        // preference is written by this method.
        if (returnCode != MessageDialog.OK) {
            return null;
        }

        boolean useDistClean = dialog.getToggleState();
        // Written explicitly as a boolean so that the getBoolean read above returns this choice
        // next time.
        prefStore.setValue(PREF_KEY_USE_DISTCLEAN, useDistClean);

        ConsoleManager conMgr = new ConsoleManager(true);
        CommandManager.doClean(project, useDistClean, conMgr, logger);

        return null;
    }
}
