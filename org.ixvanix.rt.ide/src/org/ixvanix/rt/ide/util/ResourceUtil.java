/*
 * Finds the project a command works on: the project of the selection in the active part, else of
 * the Project Explorer's selection, else of the file in the active editor. Callable from any thread;
 * the lookup itself runs on the UI thread.
 */
package org.ixvanix.rt.ide.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ResourceUtil {

	/**
	 * @return the current project, or null when nothing points at one
	 */
	public static IProject getCurrentProject() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IProject[] result = new IProject[1];
		ViewUtil.getDisplay().syncExec(() -> result[0] = findCurrentProject());
		return result[0];
	}

	/**
	 * @return the location of the current project as a string, or null
	 */
	public static String getActiveProjectPath() {
		IProject project = getCurrentProject();
		if (project == null || project.getLocation() == null) {
			return null;
		}
		return project.getLocation().toString();
	}

	private static IProject findCurrentProject() {
		IWorkbenchWindow window = ViewUtil.getWorkbenchWindow();
		if (window == null) {
			return null;
		}
		IProject project = projectOf(window.getSelectionService().getSelection());
		if (project == null) {
			project = projectOf(window.getSelectionService().getSelection(IPageLayout.ID_PROJECT_EXPLORER));
		}
		if (project == null && window.getActivePage() != null) {
			IEditorPart editor = window.getActivePage().getActiveEditor();
			if (editor != null) {
				IResource resource = Adapters.adapt(editor.getEditorInput(), IResource.class);
				if (resource != null) {
					project = resource.getProject();
				}
			}
		}
		return project;
	}

	private static IProject projectOf(ISelection selection) {
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (resource != null) {
				return resource.getProject();
			}
		}
		return null;
	}
}
