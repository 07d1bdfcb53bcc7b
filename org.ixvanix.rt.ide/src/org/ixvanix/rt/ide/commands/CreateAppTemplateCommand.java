/*
 * Generates an application inside an existing project from a template folder. It takes its
 * settings from the properties set by CommandManager.doProcessAppTemplate and builds a macro map
 * of app name, upper-cased name, title, app path and project path. It then loads the template's
 * desc.xml and passes it to TemplateProcessor with the target <project>/<appPath>. Finally it
 * refreshes that folder so the workspace sees the new files.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.commands.model.MacroConstants;
import org.ixvanix.rt.ide.commands.model.TemplateData;
import org.ixvanix.rt.ide.console.ConsoleManager;

public class CreateAppTemplateCommand extends
        AbstractCommand {
    private final Logger logger = LoggerFactory.getLogger(CreateAppTemplateCommand.class);

    protected String getScriptFileName() {
        return "desc.xml";
    }

    @Override
    public int execute(IProject activeProject, ConsoleManager consoleManager, IProgressMonitor monitor) {
        String templatePath = getProperty("templatePath"); //$NON-NLS-1$
        String appName = getProperty("appName"); //$NON-NLS-1$
        String appPath = getProperty("appPath"); //$NON-NLS-1$
        String appTitle = getProperty("appTitle"); //$NON-NLS-1$

        String projectPath = activeProject.getLocation().toString();

        Map<String, String> macroMap = new HashMap<String, String>();
        macroMap.put(MacroConstants.MACRO_APP_NAME, appName);
        // appName must not be null here, or toUpperCase throws; for example "hello_app" becomes
        // "HELLO_APP" for the upper-case macro.
        macroMap.put(MacroConstants.MACRO_APP_NAME_UPPER_CASE, appName.toUpperCase());
        macroMap.put(MacroConstants.MACRO_APP_TITLE, appTitle);
        macroMap.put(MacroConstants.MACRO_APP_PATH, appPath);
        macroMap.put(MacroConstants.MACRO_PROJ_PATH, projectPath);

        TemplateData script = TemplateData.read(templatePath, new File(templatePath,
                getScriptFileName()));

        // The output root is the project location joined with appPath; for example /ws/proj with
        // apps/hello gives /ws/proj/apps/hello.
        TemplateProcessor.doBuilding(script, templatePath, new File(projectPath, appPath).toString(), macroMap, monitor,
                consoleManager, logger);

        try {
            IFolder appFolder = activeProject.getFolder(appPath);
            // A failed refresh is only logged; the command still returns 0.
            appFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        } catch (CoreException e) {
            logger.error(e.getMessage());
        }

        return 0;
    }

}
