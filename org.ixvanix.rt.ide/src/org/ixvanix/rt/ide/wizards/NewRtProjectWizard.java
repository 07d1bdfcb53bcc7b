/*
 * Drives a multi-page new-project wizard: a project name and location page, a template page, and,
 * when the OCF bridge extension is present, a device page loaded from it. On finish, the page
 * values are read on the UI thread, then doFinish runs in the container's progress runnable to
 * create the project, expand the chosen template into it, add the RT nature and refresh it.
 * Afterwards, if the IoT option was ticked, the device page generates files into the new project
 * and those flagged for opening are opened in editors. The created project is kept in _newProject,
 * which later steps read and repeat calls of createNewProject return.
 */
package org.ixvanix.rt.ide.wizards;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.ide.DialogUtil;
import org.eclipse.ui.internal.wizards.newresource.ResourceMessages;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.bridge.OcfBridgePlugin;
import org.ixvanix.ocf.bridge.ui.AbstractDeviceWizardPage;
import org.ixvanix.ocf.bridge.ui.OcfWizardPageLoader;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.CreateProjectTemplateCommand;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.product.RtProjectNature;

public class NewRtProjectWizard extends BasicNewResourceWizard implements
		IExecutableExtension {
	private final Logger logger = LoggerFactory.getLogger(NewRtProjectWizard.class);
	private NewRtProjectWizardPage page;
	private NewRtProjectWizardPage2 boardPage;
	private ISelection selection;
	/**
	 * Set once the project has been created; createNewProject returns it unchanged on later calls,
	 * and doFinish and performFinish read it after creation.
	 */
	private IProject _newProject;

	/**
	 * Null unless the OCF extension exists and the loader returned a page; with the IoT option on,
	 * canFinish stays false while it is null, and performFinish dereferences it only then.
	 */
	private AbstractDeviceWizardPage devicePage;

	/**
	 * Files produced by the device page, each mapped to whether it should be opened in an editor;
	 * filled only in performFinish.
	 */
	private Map<IFile, Boolean> generatedFileMap;

	/**
	 * Constructor for NewRtProjectWizard.
	 */
	public NewRtProjectWizard() {
		super();
		// Needed because performFinish runs project creation through getContainer().run, which
		// shows its progress in the wizard dialog.
		setNeedsProgressMonitor(true);
		// The banner image is looked up by key; if none is registered, the default page image is
		// left unset.
		ImageDescriptor wizardBannerImage = WorkbenchImages
				.getImageDescriptor("IMG_WIZBAN_NEW_WIZ");

		setWindowTitle(Messages.NewArtikProjectWizard_WindowTitle);
		if (wizardBannerImage != null) {
			setDefaultPageImageDescriptor(wizardBannerImage);
		}
	}

	/**
	 * Adding the pages to the wizard.
	 */
	@Override
	public void addPages() {
		page = new NewRtProjectWizardPage(selection);
		addPage(page);
		boardPage = new NewRtProjectWizardPage2(selection);
		addPage(boardPage);
		// The device page is added last so it follows the board page; the board page's
		// canFlipToNextPage relies on a next page existing.
		addOcfPages();
		page.setWizard(this);
	}

	/**
	 * add OCF device pages
	 */
	private void addOcfPages() {
		// A loading failure is only logged, so the wizard continues with two pages and devicePage
		// stays null.
		if (OcfBridgePlugin.isOcfExtensionExist()) {
			try {
				devicePage = OcfWizardPageLoader.loadDeviceWizardPage();
				if (devicePage != null) {
					addPage(devicePage);
				}
			} catch (CoreException e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public boolean canFinish() {
		// With the extension present, the IoT checkbox picks which pages must be complete.
		// Example: IoT off, a valid name and a template selected, so Finish is enabled even though
		// the device page was never shown; IoT on, the device page must be complete instead of the
		// name page.
		if (OcfBridgePlugin.isOcfExtensionExist()) {
			if (boardPage.useIotService()) {
				if (boardPage.isPageComplete() && devicePage != null && devicePage.isPageComplete()) {
					return true;
				}
				return false;
			} else {
				if (page.isPageComplete() && boardPage.isPageComplete()) {
					return true;
				}
				return false;
			}
		} else {
			// Without the extension only two pages exist, so the default check that every page is
			// complete applies.
			return super.canFinish();
		}
	}

	@Override
	public boolean performFinish() {
		// All page values are read here, on the UI thread, because the runnable below runs in a
		// forked thread that must not touch widgets.
		final String templatePath = boardPage.getTemplatePath();
		final String projectName = page.getProjectName();
		final IProject newProjectHandle = page.getProjectHandle();
		final URI location;
		// A null location makes the project description use the default workspace location.
		if (!page.useDefaults()) {
			location = page.getLocationURI();
		} else {
			location = null;
		}
		if (newProjectHandle == null)
			return false;
		IRunnableWithProgress op = new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(templatePath, projectName, newProjectHandle, location, monitor);
				} catch (CoreException e) {
					// Wrapping lets the checked CoreException pass through IRunnableWithProgress
					// and reach the InvocationTargetException handler below.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// fork is true and cancelable is false: doFinish runs off the UI thread, cannot be
			// cancelled, and this call returns only once it ends.
			getContainer().run(true, false, op);
			if (OcfBridgePlugin.isOcfExtensionExist() && boardPage.useIotService()) {
				// Runs on the UI thread after the project exists, with no progress reporting; its
				// map decides which files openWithEditor opens.
				generatedFileMap = devicePage.performFinish(_newProject, new NullProgressMonitor());
			}
			openWithEditor(_newProject);
			return true;
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Shows the message of the wrapped cause, such as a CoreException from doFinish, and
			// returns false so the wizard stays open.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error",
					realException.getMessage());//$NON-NLS-1$
			return false;
		}
	}
	
	/**
	 * Open the generated files marked for opening in the Eclipse editor.
	 * @param newProjectHandle
	 */
	private void openWithEditor(IProject newProjectHandle) {
		// Does nothing when the IoT option is off. Otherwise each existing file flagged true is
		// selected in the navigator and opened in the active page; one editor failure ends the
		// loop and shows a single error dialog.
		if (OcfBridgePlugin.isOcfExtensionExist() && boardPage.useIotService()) {
			IWorkbenchWindow activeWindow = getWorkbench().getActiveWorkbenchWindow();
			try {
				if (activeWindow != null) {
					IWorkbenchPage page = activeWindow.getActivePage();
					if (page != null && generatedFileMap != null && generatedFileMap.size() > 0) {
						for (Map.Entry<IFile, Boolean> item : generatedFileMap.entrySet()) {
							IFile file = item.getKey();
							boolean toBeOpened = item.getValue();
							if (toBeOpened && file != null && file.exists()) {
								selectAndReveal(file);
								IDE.openEditor(page, file, true);
							}
						}
						
						return;
					}
				}
			} catch (PartInitException ex) {
				DialogUtil.openError(activeWindow.getShell(),
						ResourceMessages.FileResource_errorMessage,
						ex.getMessage(), ex);
			}
		}
	}


	/**
	 * The worker method. It creates the project, fills it from the selected
	 * template, adds the RT nature and refreshes the project.
	 */
	private void doFinish(
		String templatePath,
		String projectName,
		IProject newProjectHandle,
		URI location,
		IProgressMonitor monitor)
		throws CoreException {
		// Four work units are declared; createNewProject and the final refresh each report one.
		monitor.beginTask("Creating " + projectName, 4);
		IProject project = createNewProject(newProjectHandle, location, monitor);
		ConsoleManager consoleManager = new ConsoleManager(true);
		CreateProjectTemplateCommand cmd = new CreateProjectTemplateCommand();
		// Passes the board page's template path, a directory or a zip file, to the command as the
		// templatePath property.
		cmd.setProperty("templatePath", templatePath);
		cmd.execute(project, consoleManager, monitor);
		try {
			// Nature failures are only logged, so the refresh still runs and the finish succeeds.
			// _newProject was set by createNewProject just above.
			RtProjectNature.makeRtProject(_newProject, monitor);
		} catch (CoreException e) {
			logger.error(e.getMessage(), e);
		}
		// A full-depth refresh makes the files written by the template command visible in the
		// workspace.
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		monitor.worked(1);
	}


	private IProject createNewProject(IProject newProjectHandle, URI location,
			IProgressMonitor monitor) throws CoreException {
		// Returning the cached project means a second finish attempt does not create it again.
		if (_newProject != null) {
			return _newProject;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = workspace
				.newProjectDescription(newProjectHandle.getName());

		description.setLocationURI(location);
		CreateProjectOperation op = new CreateProjectOperation(description,
				Messages.NewArtikProjectWizard_CreateOperationLabel);
		try {
			// Runs as an undoable workspace operation, with the wizard shell used for any prompts.
			op.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(getShell()));
			monitor.worked(1);
		} catch (ExecutionException e) {
			// The failure reaches performFinish's error dialog, and no handle is kept, so the next
			// Finish tries to create the project again.
			throw e.getCause() instanceof CoreException ? (CoreException) e.getCause()
					: new CoreException(Status.error(e.getMessage(), e));
		}

		// The handle is stored and returned only once the operation succeeded.
		_newProject = newProjectHandle;
		return _newProject;
	}

	/**
	 * Required by IExecutableExtension; the configuration data passed in is not read.
	 */
	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {}
}
