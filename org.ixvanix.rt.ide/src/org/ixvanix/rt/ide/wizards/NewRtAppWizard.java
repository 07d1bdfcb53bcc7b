/*
 * Collects the inputs for a new application across two wizard pages and, on finish, generates it
 * from the chosen template inside the selected workspace project. The first page supplies the
 * project, name, title and target location, and the second supplies the template root.
 * performFinish copies these values, runs doFinish as a forked, non-cancelable operation that runs
 * a CreateAppTemplateCommand, and then reveals the new folder.
 */
package org.ixvanix.rt.ide.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.CreateAppTemplateCommand;
import org.ixvanix.rt.ide.console.ConsoleManager;

public class NewRtAppWizard extends BasicNewResourceWizard {

	/**
	 * create logger
	 */
	private final Logger logger = LoggerFactory.getLogger(NewRtAppWizard.class);
	
	private NewRtAppWizardPage page;
	private NewRtAppWizardPage2 page2;

	public NewRtAppWizard() {
		setWindowTitle(Messages.NewRtAppWizard_WindowTitle);
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		
		this.page = new NewRtAppWizardPage(selection);
		addPage(page);
		
		// The second page keeps the first page so it can read the chosen project when it builds
		// its controls, and list that project's templates as well.
		this.page2 = new NewRtAppWizardPage2(selection, this.page, null);
		addPage(this.page2);
		
		this.page.setWizard(this);
	}

	public boolean performFinish() {
		// All widget values are read here, on the UI thread, because the operation below runs on a
		// separate thread where SWT widgets cannot be accessed.
		final String appName = page.getAppName();
		final String location = page.getAppLocation();
		final IProject project = page.getProject();
		final String title = page.getAppTitle();
		final String tempHome = page2.getTemplateHome();

		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				try {
					doFinish(appName, title, location, tempHome, project, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Fork true runs op off the UI thread behind the wizard's progress bar, and cancelable
			// false hides the cancel button; a CoreException from doFinish arrives wrapped in
			// InvocationTargetException.
			getContainer().run(true, false, op);
			IFolder folder = project.getFolder(location);
			if (folder != null) {
				if (folder.exists()) {
					selectAndReveal(folder);
				}
			}
			return true;
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}
	}

	private void doFinish(String appName, String appTitle, String appPath, String templateHome, IProject project, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask("Creating " + appPath, 4);
		
		ConsoleManager consoleManager = new ConsoleManager(true);
		
		// Initiates CreateAppTemplateCommand
		CreateAppTemplateCommand cmd = new CreateAppTemplateCommand();
		cmd.setProperty("templatePath", templateHome);
		cmd.setProperty("appName", appName);
		cmd.setProperty("appPath", appPath);
		cmd.setProperty("appTitle", appTitle);
		
		cmd.execute(project, consoleManager, monitor);
		
		monitor.done();

	}

}
