/*
 * Runs the code generators that plug-ins contribute to the codeGenerator extension point of this
 * bundle. Each contribution is created anew and run in turn on the same project and model, and
 * the files they return are collected into one map in the order they were generated.
 */
package org.ixvanix.ocf.core.codegen;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.ixvanix.ocf.core.model.json.DeviceModel;

public class CodeGeneratorManager {

	public static final String EXTENSION_POINT_CODE_GENERATOR = "org.ixvanix.ocf.core.codeGenerator";

	private CodeGeneratorManager() {
	}

	/**
	 * With no contribution the map is empty. A generator class that cannot be created, or a
	 * generator that fails, throws its CoreException before any later generator runs.
	 */
	public static Map<IFile, Boolean> generateCode(IProject project, DeviceModel deviceModel,
			IProgressMonitor monitor) throws CoreException {
		Map<IFile, Boolean> generatedFileMap = new LinkedHashMap<IFile, Boolean>();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_CODE_GENERATOR)) {
			ICodeGenerator generator = (ICodeGenerator) element.createExecutableExtension("class");
			generatedFileMap.putAll(generator.generateCode(project, deviceModel, monitor));
		}
		return generatedFileMap;
	}
}
