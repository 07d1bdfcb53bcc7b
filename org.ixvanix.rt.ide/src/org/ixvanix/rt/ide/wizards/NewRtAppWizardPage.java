/*
 * First page of the new-application wizard, collecting the target project, application name, title
 * and project-relative location. The project comes only from the workbench selection. Typing a
 * name fills in the title and location, and every edit reruns the checks in dialogChanged. The
 * first check that fails sets the page error and marks the page incomplete, so Finish and Next
 * stay disabled until all checks pass.
 */
package org.ixvanix.rt.ide.wizards;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.rt.ide.Messages;

public class NewRtAppWizardPage extends WizardPage {

	/**
	 * default newapp name
	 */
	private static final String DEFAULT_NEWAPP_NAME = "newapp";

	/**
	 * base path to create this application at 
	 */
	private static final String NEWAPP_BASE_PATH = "apps";
	
	/**
	 * Minimum Length of Application Name 
	 */
	private static final int APP_NAME_MIN_LENGTH = 1;

	/**
	 * Maximum Length of Application Name 
	 */
	private static final int APP_NAME_MAX_LENGTH = 24;

	/**
	 * Specification for Application Name 
	 */
	private static final String APP_NAME_PATTERN = "^[a-zA-Z][a-zA-Z0-9-\\._]{0," + (APP_NAME_MAX_LENGTH-1) + "}(?<![\\._\\-])$";
	
	private IProject project;
	private Text containerText;
	private Text appNameText;
	private Text appTitleText;
	private Text locationText;
	private ISelection selection;
	private GridData gd_locationText;

	public NewRtAppWizardPage(ISelection selection) {
		super(NewRtAppWizardPage.class.getName());
		setTitle(Messages.NewRtAppWizard_Page_Title);
		setDescription(Messages.NewRtAppWizard_Page_Description);
		this.selection = selection;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;

		Label lblProject = new Label(container, SWT.NONE);
		lblProject.setText(Messages.NewRtAppWizard_Page_lblProject_text);

		containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
		// The field only displays the project; there is no way to change it on this page.
		containerText.setEnabled(false);
		containerText.setEditable(false);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		containerText.setLayoutData(gd);

		Label lblApplicationName = new Label(container, SWT.NONE);
		lblApplicationName.setText(Messages.NewRtAppWizard_Page_lblName_text);

		appNameText = new Text(container, SWT.BORDER);
		appNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		// Name edits go to appNameChanged, which rewrites the title and location fields; the
		// validation then runs here too, as a cleared name leaves those fields unchanged.
		appNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				appNameChanged();
				dialogChanged();
			}
		});

		Label lblDescription = new Label(container, SWT.NONE);
		lblDescription.setText(Messages.NewRtAppWizard_Page_lblDescription_text);

		appTitleText = new Text(container, SWT.BORDER);
		appTitleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		appTitleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Label lblLocation = new Label(container, SWT.NONE);
		lblLocation.setText(Messages.NewRtAppWizard_Page_lblLocation_text);

		locationText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd_locationText = new GridData(GridData.FILL_HORIZONTAL);
		locationText.setLayoutData(gd_locationText);
		locationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// Listeners are attached before initialize, so the default name it sets propagates to
		// title and location. The explicit dialogChanged covers the case where no name was set and
		// no modify event fires.
		initialize();
		dialogChanged();
		setControl(container);
	}

	private void initialize() {
		if (selection != null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// Only a single selected element is used. A selected file maps to its parent
			// container, and any resource maps to its project. A single non-resource element
			// leaves project null but still sets the default name, so validation then reports the
			// missing project.
			if (ssel.size() != 1) {
				return;
			} else {
				Object obj = ssel.getFirstElement();
				if (obj instanceof IResource) {

					IContainer container;
					if (obj instanceof IContainer) {
						container = (IContainer) obj;
					} else {
						container = ((IResource) obj).getParent();
					}

					this.project = container.getProject();
					containerText.setText(this.project.getName());
				}
			}
			// Setting the text fires appNameChanged, giving title "newapp" and location
			// "/apps/newapp" where the separator is '/'.
			appNameText.setText(DEFAULT_NEWAPP_NAME);
		}
	}
	
	private void appNameChanged() {
		String name = appNameText.getText();
		// An empty name leaves the title and location as they were.
		if (name == null || name.isEmpty()) {
			return;
		}
		appTitleText.setText(name);
		String newPath = File.separator + NEWAPP_BASE_PATH + File.separator + name;
		locationText.setText(newPath);
	}

	private void dialogChanged() {
		
		if (getProject() == null) {
			updateStatus(Messages.NewRtAppWizard_ERROR_PROJECT_NOT_EXIST);
			return;
		}
		
		String appName = getAppName();
		// The name must start with a letter, continue with letters, digits, '-', '.' or '_', be 1
		// to 24 characters long, and must not end in '-', '.' or '_'. For example "my_app" passes,
		// while "my_app_" and "1app" fail.
		if (!appName.matches(APP_NAME_PATTERN)) {
			updateStatus(Messages.NewRtAppWizard_ERROR_APPNAME_INVALID);
			return;
		}
		
		IResource container = ResourcesPlugin.getWorkspace().getRoot()
				.findMember(getProject().getFullPath());
		// The member must be a project or a folder; any other resource type, or no member at all,
		// is reported as a missing project.
		if (container == null || (container.getType() & (IResource.PROJECT | IResource.FOLDER)) == 0) {
			updateStatus(Messages.NewRtAppWizard_ERROR_PROJECT_NOT_EXIST);
			return;
		} else if (!container.isAccessible()) {
			updateStatus(Messages.NewRtAppWizard_ERROR_PROJECT_NOT_WRITABLE);
			return;
		}
		
		String appLocation = getAppLocation();
		if (appLocation.length() == 0) {
			updateStatus(Messages.NewRtAppWizard_ERROR_LOCATION_INVALID);
			return;
		}
		
		// The location is tested both as a folder and as a file, so the page is rejected if either
		// already exists at that path.
		IFolder folder = this.project.getFolder(appLocation);
		IFile file = this.project.getFile(appLocation);
		if ((folder != null && folder.exists()) ||
		    (file != null && file.exists()))
		{
			updateStatus(Messages.NewRtAppWizard_ERROR_LOCATION_ALREADY_EXIST);
			return;
		}
		
		String desc = getAppTitle();
		desc = desc.trim();
		if (desc == null || desc.length() == 0) {
			updateStatus(Messages.NewRtAppWizard_ERROR_DESCRIPTION_IS_EMPTY);
			return;
		}
		
		// All checks passed, so the normal page message is restored and the error is cleared,
		// which marks the page complete.
		setMessage(Messages.NewRtAppWizard_Page_Description);
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public IProject getProject() {
		return this.project;
	}

	public String getAppName() {
		return appNameText.getText();
	}
	
	public String getAppTitle() {
		return appTitleText.getText();
	}

	public String getAppLocation() {
		return locationText.getText();
	}

}
