/*
 * Base class of the OCF device page that the bridge hands to other wizards. The wizard passes in
 * the selection the page starts from, and on finish asks the page to generate its files into a
 * project, getting back each file mapped to whether it should be opened in an editor.
 */
package org.ixvanix.ocf.bridge.ui;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractDeviceWizardPage extends WizardPage {

	/**
	 * Null until setSelection is called.
	 */
	private IStructuredSelection selection;

	public AbstractDeviceWizardPage(String pageName, String title) {
		super(pageName, title, null);
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	public void setSelection(IStructuredSelection selection) {
		this.selection = selection;
	}

	/**
	 * Generates the page's files into the project and returns them in the order written, each
	 * mapped to true when it should be opened in an editor.
	 */
	public abstract Map<IFile, Boolean> performFinish(IProject project, IProgressMonitor monitor);
}
