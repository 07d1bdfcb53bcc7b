/*
 * Command handler that opens the code generation wizard for the currently selected project. It
 * first checks that a project and a workbench exist. It then builds, initialises and opens the
 * wizard dialog inside a runnable passed to SWTUtil.syncExec, turning any exception raised there
 * into an error dialog.
 */
package org.ixvanix.ocf.rt.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.ixvanix.ocf.core.ui.dialog.util.SWTUtil;
import org.ixvanix.ocf.core.util.EclipseResourceUtil;
import org.ixvanix.ocf.rt.ui.wizard.RtCodeGenerationWizard;

public class SmartThingsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Both checks throw before any UI work, so these failures reach the command framework as
		// an ExecutionException instead of a dialog.
		final IProject project = EclipseResourceUtil.getCurrentProject();
		if(project == null) {
			throw new ExecutionException("Selected project is null");
		}

		final IWorkbench workbench = EclipseResourceUtil.getWorkbench();
		if(workbench == null) {
			throw new ExecutionException("Active workbench is null");
		}
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Shell activeShell = SWTUtil.getActiveShell();
				
				try {
					RtCodeGenerationWizard wizard = new RtCodeGenerationWizard(activeShell, project);
					// init must come before the dialog is created, because the wizard's page takes
					// its selection from the one given here.
					wizard.init(workbench, new StructuredSelection(project));
					
					WizardDialog dialog = new WizardDialog(activeShell, wizard);
					dialog.create();
					dialog.open();
				} catch (Exception e) {
					// Exceptions from wizard construction or the dialog are shown to the user
					// instead of propagating out of the runnable.
					MessageDialog.openError(activeShell, "Error", e.getLocalizedMessage());
				}
			}
		};
		
		SWTUtil.syncExec(r);
		
		// Always returns null, whatever the wizard outcome.
		return null;
	}

}
