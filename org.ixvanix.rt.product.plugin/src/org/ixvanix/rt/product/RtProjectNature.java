/*
 * The TizenRT project nature. makeRtProject adds the nature to a project; the platform then calls
 * configure, which adds the TizenRT builder (contributed by org.ixvanix.rt.ide) to the project's
 * build spec, so the project's requested builds and cleans run the board's build spec.
 */
package org.ixvanix.rt.product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class RtProjectNature implements IProjectNature {
	public static final String NATURE_ID = "org.ixvanix.rt.product.plugin.rtNature";
	public static final String BUILDER_ID = "org.ixvanix.rt.ide.rtBuilder";

	private IProject project;

	/**
	 * Adds the nature to the project unless it has it already.
	 */
	public static void makeRtProject(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natures = new ArrayList<>(Arrays.asList(description.getNatureIds()));
		if (natures.contains(NATURE_ID)) {
			return;
		}
		natures.add(NATURE_ID);
		description.setNatureIds(natures.toArray(new String[natures.size()]));
		project.setDescription(description, monitor);
	}

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<>(Arrays.asList(description.getBuildSpec()));
		for (ICommand command : commands) {
			if (BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		// Auto builds (e.g. after each file change, or right after the project is made) never
		// run the board's build; the builder must be declared isConfigurable for this to hold.
		command.setBuilding(IncrementalProjectBuilder.AUTO_BUILD, false);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<>(Arrays.asList(description.getBuildSpec()));
		commands.removeIf(command -> BUILDER_ID.equals(command.getBuilderName()));
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
