/*
 * Wizard with a single device page that generates files into the selected project and then opens
 * chosen ones in editors. performFinish hands the project to the page and stores the returned map
 * of files to open-flags; openWithEditor then walks that map. The shell and project come from the
 * constructor and are only read afterwards.
 */
package org.ixvanix.ocf.rt.ui.wizard;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.ui.wizard.OcfDeviceWizardPage;
import org.ixvanix.ocf.core.util.EclipseResourceUtil;
import org.ixvanix.ocf.rt.Messages;

public class RtCodeGenerationWizard extends BasicNewResourceWizard
		implements IWorkbenchWizard {
	
	private static Logger logger = LoggerFactory
			.getLogger(RtCodeGenerationWizard.class);

	// Wizard Pages
	private OcfDeviceWizardPage deviceWizardPage;
	
	private Shell activeShell;
	private IProject selectedProject;
	/**
	 * Maps each generated file to whether it should be opened after finishing; it is null until
	 * performFinish runs.
	 */
	protected Map<IFile, Boolean> generatedFileMap;

	public RtCodeGenerationWizard(Shell activeShell, IProject project) {
		setWindowTitle(Messages.RtCodeGenerationWizard_WindowTitle);
		this.activeShell = activeShell;
		this.selectedProject = project;
	}

	@Override
	public void addPages() {
		deviceWizardPage = new OcfDeviceWizardPage();
		// getSelection returns what init set, so init must run before the pages are added.
		deviceWizardPage.setSelection(getSelection());
		this.addPage(deviceWizardPage);
	}

	@Override
	public boolean performFinish() {
		// The page does the generation with a NullProgressMonitor, so no progress is reported, and
		// the wizard always returns true.
		generatedFileMap = deviceWizardPage.performFinish(this.getSelectedProject(),
				new NullProgressMonitor());
		openWithEditor();
		return true;
	}
	
	private void openWithEditor() {
		IWorkbenchWindow dw = EclipseResourceUtil.getWorkbenchWindow();
		try {
			if (dw != null) {
				IWorkbenchPage page = dw.getActivePage();
				// Nothing opens when there is no window or active page, or when the map is null or
				// empty.
				if (page != null && generatedFileMap != null &&  generatedFileMap.size() > 0) {
					for (Map.Entry<IFile, Boolean> item : generatedFileMap.entrySet()) {
						IFile file = item.getKey();
						boolean toBeOpened = item.getValue();
						// Files flagged false, null or no longer existing are skipped; each
						// remaining file is selected and revealed, then opened in an activated
						// editor.
						if (toBeOpened && file != null && file.exists()) {
							this.selectAndReveal(file);
							IDE.openEditor(page, file, true);
						}
					}
				}
			}
		} catch (PartInitException e) {
			// A PartInitException from any editor ends the loop, so later files stay unopened; the
			// error is only logged.
			logger.error(e.getLocalizedMessage());
		}
	}
	
	public Shell getActiveShell() {
		return activeShell;
	}
	
	public IProject getSelectedProject() {
		return selectedProject;
	}
}
