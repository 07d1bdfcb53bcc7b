/*
 * Static entry points that turn IDE actions into command objects. Configuration, environment
 * setting, kconfig, flash option selection and the app manager run on the caller's thread and
 * return the command's own code. Build, clean, flash and template creation are wrapped in
 * WorkspaceJobs that hold the workspace build rule, are marked as user jobs and join the
 * manual-build family; they return 0 as soon as they are scheduled. Flashing takes two calls in
 * order: doFlashCommand gets the option chosen through FlashConfigCommand, then doFlash hands that
 * option to a FlashCommand inside a job.
 */
package org.ixvanix.rt.ide.commands;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.ixvanix.rt.ide.builder.RtProjectBuilder;
import org.ixvanix.rt.ide.console.ConsoleManager;

public class CommandManager {
	/**
	 * Runs synchronously and returns whatever BuildConfigureCommand.execute returns; no progress
	 * monitor is given because no job is involved.
	 */
	public static int doBuildConfigure(IProject activeProject, ConsoleManager consoleManager,
			Object extensionInfo) {
		BuildConfigureCommand command = new BuildConfigureCommand();
		return command.execute(activeProject, consoleManager, null);
	}

	public static int doBuildEnvSetting(IProject activeProject, ConsoleManager consoleManager,
			Object extensionInfo) {
		BuildEnvSettingCommand command = new BuildEnvSettingCommand();
		return command.execute(activeProject, null, null);
	}
	
	public static int doBuildKConfigure(IProject activeProject, ConsoleManager consoleManager,
			Object extensionInfo) {
		BuildKConfigureCommand command = new BuildKConfigureCommand();
		return command.execute(activeProject, null, null);
	}


	public static int doBuild(final IProject activeProject, ConsoleManager consoleManager, Logger logger) {
		// Overriding belongsTo places the job in FAMILY_MANUAL_BUILD, so job-manager calls that
		// wait for or cancel that family include this job.
		WorkspaceJob workspaceJob = new WorkspaceJob("Building " + activeProject.getName()) {
			@Override
			public boolean belongsTo(Object family) {
				return ResourcesPlugin.FAMILY_MANUAL_BUILD.equals(family);
			}

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				// FULL_BUILD asks every builder of the project to rebuild from scratch; a
				// CoreException thrown here leaves runInWorkspace and becomes the job's failure
				// status.
				activeProject.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
				return Status.OK_STATUS;
			}
		};
		
		// The build rule makes this job conflict with other jobs holding the same rule, so builds,
		// cleans, flashes and template jobs started here run one after another.
		workspaceJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
				.buildRule());
		// Marks the job as user-initiated, so the platform may show progress UI for it.
		workspaceJob.setUser(true);
		
		workspaceJob.schedule();

		// 0 only means the job was scheduled; the build outcome is reported through the job's
		// status, not through this value.
		return 0;
	}

	public static int doClean(final IProject activeProject,
								final boolean bRemoveAll,
								ConsoleManager consoleManager,
								Logger logger) {

		WorkspaceJob wsJob = new WorkspaceJob("Cleanging " + activeProject.getName()) {
			@Override
			public boolean belongsTo(Object family) {
				return ResourcesPlugin.FAMILY_MANUAL_BUILD.equals(family);
			}

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				// CLEAN_BUILD asks the project's builders to discard their outputs rather than
				// rebuild.
				activeProject.setSessionProperty(RtProjectBuilder.PROP_REMOVE_ALL, bRemoveAll);
				activeProject.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
				return Status.OK_STATUS;
			}
		};
		
		wsJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
				.buildRule());
		wsJob.setUser(true);
		
		wsJob.schedule();

		return 0;
	}

	public static String doFlashCommand(IProject activeProject, ConsoleManager consoleManager, Logger logger) {
		FlashConfigCommand command = new FlashConfigCommand();
		int res = command.execute(activeProject, consoleManager, null);
		
		// A nonzero result (missing .config or build.info, unreadable build info, or a dismissed
		// dialog) becomes null, so the caller can tell that no option was chosen.
		if (res != 0) return null;

		// Reads the value that FlashConfigCommand.execute stored with setProperty after the dialog
		// returned OK.
		return command.getProperty("flashoption");
	}

	public static int doFlash(final IProject activeProject,
			final String flashOption, ConsoleManager consoleManager, Logger logger) {
		WorkspaceJob wsJob = new WorkspaceJob("Flashing " + activeProject.getName()) {
			@Override
			public boolean belongsTo(Object family) {
				return ResourcesPlugin.FAMILY_MANUAL_BUILD.equals(family);
			}

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
 				// A new FlashCommand is made on each run, so properties from an earlier flash
 				// never carry over.
 				FlashCommand command = new FlashCommand();

 				// With a null option the property stays unset, and FlashCommand.execute then
 				// returns 1 without flashing.
 				if (flashOption != null) {
 					command.setProperty("flashoption", flashOption);
 				}
 										
 				// The command's result code is not checked; FlashCommand prints its own status
 				// line, and the job always ends with OK_STATUS.
 				command.execute(activeProject, consoleManager, monitor);
				return Status.OK_STATUS;
			}
		};

		wsJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
				.buildRule());
		wsJob.setUser(true);
		
		wsJob.schedule();

		return 0;
	}

	public static void doExecAppManager(IProject selectedProject,
			ConsoleManager consoleManager, Object object) {
		AppManagerCommand command = new AppManagerCommand();
		command.execute(selectedProject, null, null);
		
	}

	public static int doProcessProjectTemplate(final IProject activeProject,
			final String templateBase, final String projPath,
			ConsoleManager consoleManager, Logger logger) {
		WorkspaceJob wsJob = new WorkspaceJob("Create App " + activeProject.getName()) {
			@Override
			public boolean belongsTo(Object family) {
				return ResourcesPlugin.FAMILY_MANUAL_BUILD.equals(family);
			}

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				// CreateProjectTemplateCommand reads templatePath to find the template folder that
				// holds desc.xml.
				CreateProjectTemplateCommand command = new CreateProjectTemplateCommand();
				command.setProperty("templatePath", templateBase);
				command.setProperty("projectPath", projPath);
				command.execute(activeProject, consoleManager, monitor);
				return Status.OK_STATUS;
			}
		};

		wsJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
				.buildRule());
		wsJob.setUser(true);
		
		wsJob.schedule();

		return 0;
	}

	public static int doProcessAppTemplate(final IProject activeProject,
			final String templateBase, final String appName,
			final String appPath, final String appTitle,
			ConsoleManager consoleManager, Logger logger) {
		WorkspaceJob wsJob = new WorkspaceJob("Create App " + activeProject.getName()) {
			@Override
			public boolean belongsTo(Object family) {
				return ResourcesPlugin.FAMILY_MANUAL_BUILD.equals(family);
			}

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				// The property keys set below must match the ones CreateAppTemplateCommand.execute
				// reads with getProperty.
				CreateAppTemplateCommand command = new CreateAppTemplateCommand();
				command.setProperty("templatePath", templateBase);
				command.setProperty("appName", appName);
				command.setProperty("appPath", appPath);
				command.setProperty("appTitle", appTitle);
				command.execute(activeProject, consoleManager, monitor);
				return Status.OK_STATUS;
			}
		};

		wsJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
				.buildRule());
		wsJob.setUser(true);
		
		wsJob.schedule();

		return 0;
	}
}
