/*
 * A code generator contributed to the codeGenerator extension point (<generator class="..."/>):
 * it writes the sources for a device model into a project.
 */
package org.ixvanix.ocf.core.codegen;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.ixvanix.ocf.core.model.json.DeviceModel;

public interface ICodeGenerator {

	/**
	 * Returns the written files in the order written, each mapped to true when it should be
	 * opened in an editor; a generation that fails throws CoreException.
	 */
	Map<IFile, Boolean> generateCode(IProject project, DeviceModel deviceModel, IProgressMonitor monitor)
			throws CoreException;
}
