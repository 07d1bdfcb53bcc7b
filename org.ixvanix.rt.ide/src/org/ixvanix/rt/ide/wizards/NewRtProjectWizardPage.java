/*
 * Holds the wizard's first page: the standard project name and location fields with this wizard's
 * own title and description; the wizard reads the name, handle and location from it on finish.
 */
package org.ixvanix.rt.ide.wizards;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.ixvanix.rt.ide.Messages;

public class NewRtProjectWizardPage extends WizardNewProjectCreationPage {
	private ISelection selection;

	/**
	 * Constructor for NewRtProjectWizardPage.
	 *
	 * @param selection
	 */
	public NewRtProjectWizardPage(ISelection selection) {
		// The class name serves as the page's unique name.
		super(NewRtProjectWizardPage.class.getName());
		setTitle(Messages.NewArtikProjectWizardPage_Title);
		setDescription(Messages.NewArtikProjectWizardPage_Description);
		this.selection = selection;
	}

}
