/*
 * Wizard page where the user picks a device model in a ModelManagerView and then generates code
 * for it. The page and the view talk only through one shared ModelObservables: a DEVICE selection
 * becomes selectedDeviceModel, and a RESOURCE change becomes the resource list. On opening, the
 * page loads any previously generated model from the project of the current selection and pushes
 * it to the view. The page is complete only once a device is selected. performFinish first drops
 * disabled resources from the selected model, then generates code, then shows a tray notification.
 */
package org.ixvanix.ocf.core.ui.wizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.bridge.ui.AbstractDeviceWizardPage;
import org.ixvanix.ocf.core.Messages;
import org.ixvanix.ocf.core.codegen.CodeGeneratorManager;
import org.ixvanix.ocf.core.model.ModelManager;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.ui.dialog.NotificationIconType;
import org.ixvanix.ocf.core.ui.dialog.NotificationTrayPopup;
import org.ixvanix.ocf.core.ui.event.IModelObserver;
import org.ixvanix.ocf.core.ui.event.ISelectionObserver;
import org.ixvanix.ocf.core.ui.event.ModelObservables;
import org.ixvanix.ocf.core.ui.event.ModelType;
import org.ixvanix.ocf.core.ui.view.ModelManagerView;
import org.ixvanix.ocf.core.ui.view.model.ResourceViewModel;

public class OcfDeviceWizardPage extends AbstractDeviceWizardPage {
	private static Logger logger = LoggerFactory.getLogger(OcfDeviceWizardPage.class);

	private DeviceModel generatedDeviceModel;
	private DeviceModel selectedDeviceModel;
	private ModelObservables modelObservables;
	private List<ResourceViewModel> viewModel;
	/**
	 * Starts as an empty map, so performFinish returns a non-null map even when generation fails
	 * before it assigns a value.
	 */
	private Map<IFile, Boolean> result = Collections.emptyMap();

	public OcfDeviceWizardPage() {
		super(Messages.OcfDeviceWizardPage_Description, Messages.OcfDeviceWizardPage_Title);
		setDescription(Messages.OcfDeviceWizardPage_Description);
		this.modelObservables = new ModelObservables();
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		ModelManagerView view = new ModelManagerView();
		view.create(container, modelObservables);

		// Reacts only to DEVICE selections, so the INITIAL notification sent by initialize does
		// not set selectedDeviceModel by itself.
		modelObservables.addSelectionObserver(new ISelectionObserver() {
			@Override
			public void select(ModelType type, Object obj) {
				if (type == ModelType.DEVICE) {
					selectedDeviceModel = (DeviceModel) obj;
					dialogChanged();
				}
			}
		});

		modelObservables.addChangedModelObserver(new IModelObserver() {
			@Override
			public void change(ModelType type, Object oldObj, Object newObj) {
				if (type == ModelType.RESOURCE) {
					// Keeps the new value of a RESOURCE change as the whole list. performFinish
					// reads each entry's enabled flag from it.
					viewModel = (List<ResourceViewModel>) newObj;
				}
			}
		});

		// initialize runs after the view and both observers are registered, so its notification
		// reaches them. dialogChanged then sets completeness from whatever selection has resulted.
		initialize();
		dialogChanged();
		setControl(container);
	}

	/**
	 * Looks only at the first element of a structured selection, and only if it is a workspace
	 * resource. A null result from loadGeneratedDeviceModel leaves the view untouched and
	 * generatedDeviceModel null.
	 */
	private void initialize() {
		ISelection selection = getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object obj = ss.getFirstElement();
			if (obj instanceof IResource) {
				IResource res = (IResource) obj;
				IProject project = res.getProject();
				generatedDeviceModel = ModelManager.loadGeneratedDeviceModel(project);
				if (generatedDeviceModel != null) {
					initializeUI(generatedDeviceModel);
				}
			}
		}
	}

	private void initializeUI(DeviceModel generatedDeviceModel) {
		modelObservables.notifySelection(ModelType.INITIAL, generatedDeviceModel);
	}

	private void dialogChanged() {
		updateStatus(null);
	}

	/**
	 * A null message clears any error shown. Completeness is recomputed on every call.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(validatePage());
	}

	private boolean validatePage() {
		boolean canFinish = selectedDeviceModel != null;
		return canFinish;
	}

	@Override
	public Map<IFile, Boolean> performFinish(final IProject project, IProgressMonitor monitor) {
		// Mutates selectedDeviceModel in place, removing each disabled resource by its full URI
		// before code is generated from it.
		for (ResourceViewModel model : viewModel) {
			if (!model.isEnabledResource()) {
				ModelManager.removeResource(selectedDeviceModel, model.getFullUri());
			}
		}

		// With no wizard container, generation runs on the calling thread with the given monitor.
		// On a CoreException it logs and returns the current result without a notification.
		if (getContainer() == null) {
			try {
				result = CodeGeneratorManager.generateCode(project, selectedDeviceModel, monitor);
			} catch (CoreException e) {
				logger.error(e.getLocalizedMessage());
				return result;
			}
		} else {
			// CoreException cannot pass through run's signature, so it is wrapped in a
			// RuntimeException.
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						result = CodeGeneratorManager.generateCode(project, selectedDeviceModel, monitor);
					} catch (CoreException e) {
						throw new RuntimeException(e);
					}
				}
			};

			try {
				// Forks the runnable (true) and makes it non-cancelable (false). Each failure
				// below is logged and returns the current result, skipping the notification.
				getContainer().run(true, false, runnable);
			} catch (InvocationTargetException e) {
				logger.error(e.getTargetException().getLocalizedMessage(), e.getTargetException());
				return result;
			} catch (InterruptedException e) {
				logger.error(e.getLocalizedMessage());
				return result;
			} catch (RuntimeException e) {
				logger.error(e.getLocalizedMessage());
				return result;
			}
		}

		// Posted asynchronously to the UI thread, and only reached after generation succeeds. A
		// non-null generatedDeviceModel means code was generated before, so the regeneration
		// wording is chosen.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				String title = Messages.OcfDeviceWizardPage_NotiCreationTitle;
				String message = Messages.OcfDeviceWizardPage_NotiCreationMessage;
				if (generatedDeviceModel != null) {
					title = Messages.OcfDeviceWizardPage_NotiReGenerationTitle;
					message = Messages.OcfDeviceWizardPage_NotiReGenerationMessage;
				}
				NotificationTrayPopup.notify(title, message, NotificationIconType.INFO);
			}
		});

		return result;
	}

	public DeviceModel getSelectedDeviceModel() {
		return selectedDeviceModel;
	}

}
