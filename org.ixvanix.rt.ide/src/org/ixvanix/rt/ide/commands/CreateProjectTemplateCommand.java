/*
 * Expands a project template into the project's own folder. It loads desc.xml from the
 * templatePath property, runs TemplateProcessor with a single project-path macro, then refreshes
 * the whole project so the generated files show up in the workspace.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.commands.model.MacroConstants;
import org.ixvanix.rt.ide.commands.model.TemplateData;
import org.ixvanix.rt.ide.console.ConsoleManager;

public class CreateProjectTemplateCommand extends
		AbstractCommand {
	private final Logger logger = LoggerFactory.getLogger(CreateProjectTemplateCommand.class);

	protected String getScriptFileName() {
		return "desc.xml";
	}

	@Override
	public int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor) {
		String templatePath = getProperty("templatePath"); //$NON-NLS-1$
		
		String projectPath = activeProject.getLocation().toString();

		Map<String, String> macroMap = new HashMap<String, String>();
		macroMap.put(MacroConstants.MACRO_PROJ_PATH, projectPath);

		TemplateData script = TemplateData.read(templatePath, new File(templatePath, 
				getScriptFileName()));
		
		// Unlike the app variant, the output root is the project location itself, not a subfolder.
		TemplateProcessor.doBuilding(script, templatePath, projectPath, macroMap, monitor, consoleManager, logger);
				
		try {
			// Refresh errors are logged and do not change the 0 result.
			activeProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			logger.error(e.getMessage());
		}

		return 0;
	}
	
}
