/*
 * New TizenRT project: the wizard is taken from the File > New registry and driven in its
 * dialog, once with the template folder (desc.xml with file, dir and zip entries) and once with the
 * template .zip; each project must hold the template's files and the RT nature. A project the
 * workspace cannot create gives an error dialog, and Finish creates it once the cause is gone.
 */
package org.ixvanix.tests.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class NewRtProjectWizardTest {
	static final String PROJECT_WIZARD = "org.ixvanix.rt.ide.wizards.NewRtProjectWizard";
	static final String APP_WIZARD = "org.ixvanix.rt.ide.wizards.NewRtAppWizard";
	static final String RT_NATURE = "org.ixvanix.rt.product.plugin.rtNature";

	@BeforeAll
	static void makeSdk() throws Exception {
		TemplateSdk.create(Files.createTempDirectory("sdk"));
	}

	/** Runs the wizard as File > New does, with the given name and template row, and finishes. */
	static IProject newProject(String name, String template) throws Exception {
		WizardDialog dialog = openWizard(name, template);
		Button finish = Ui.button(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		assertTrue(finish.isEnabled());
		Ui.press(finish);
		assertTrue(dialog.getShell() == null, "the wizard closes on Finish");
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** Opens the wizard as File > New does and fills in the name and template row. */
	static WizardDialog openWizard(String name, String template) throws Exception {
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(PROJECT_WIZARD);
		INewWizard wizard = (INewWizard) descriptor.createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		IWizardPage[] pages = wizard.getPages();
		Ui.selectRow(Ui.find(pages[1].getControl(), Table.class).get(0), template);
		Ui.find(pages[0].getControl(), Text.class).get(0).setText(name);
		return dialog;
	}

	@Test
	public void newProjectFromTemplateFolder() throws Exception {
		IWizardCategory category = PlatformUI.getWorkbench().getNewWizardRegistry()
				.findCategory("org.ixvanix.rt.ide.wizards");
		assertTrue(Arrays.stream(category.getWizards()).map(IWizardDescriptor::getId).toList()
				.containsAll(Arrays.asList(PROJECT_WIZARD, APP_WIZARD)), "File > New lists both wizards");

		IProject project = newProject("folderProject", "basic");
		Path root = project.getLocation().toFile().toPath();
		assertTrue(project.hasNature(RT_NATURE));
		assertEquals("Project at " + project.getLocation().toString(), Files.readString(root.resolve("README.txt")));
		assertTrue(Files.exists(root.resolve("os/Makefile")));
		assertTrue(Files.exists(root.resolve("os/kernel/sched.c")));
		assertFalse(Files.exists(root.resolve("os/private")), "excluded folder");
		assertEquals("/* " + project.getLocation().toString() + " */",
				Files.readString(root.resolve("apps/examples/hello.c")));
		assertFalse(Files.exists(root.resolve("apps/examples/old.bak")), "excluded zip entry");
		assertNotNull(project.findMember("os/kernel/sched.c"), "refreshed into the workspace");
	}

	@Test
	public void failedCreationIsShownAndFinishCreatesOnRetry() throws Exception {
		// a file where the project's folder goes: the workspace cannot create the project
		Path blocker = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve("blocked");
		Files.writeString(blocker, "x");
		WizardDialog dialog = openWizard("blocked", "basic");
		Button finish = Ui.button(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		Ui.DialogCloser closer = new Ui.DialogCloser().start();
		try {
			Ui.press(finish);
			assertEquals(1, closer.seen.size());
			assertTrue(closer.seen.get(0).contains(blocker.toString()), closer.seen.get(0));
			assertNotNull(dialog.getShell(), "the wizard stays open");
			Files.delete(blocker);
			Ui.press(finish);
		} finally {
			closer.stop();
			if (dialog.getShell() != null) {
				dialog.close();
			}
		}
		assertEquals(1, closer.seen.size(), closer.seen.toString());
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("blocked").hasNature(RT_NATURE));
	}

	@Test
	public void newProjectFromTemplateZip() throws Exception {
		IProject project = newProject("zipProject", "zipped");
		assertTrue(project.hasNature(RT_NATURE));
		assertEquals("all:", Files.readString(project.getLocation().toFile().toPath().resolve("os/Makefile")));
		assertNotNull(project.findMember("build/configs/demo/defconfig"));
	}
}
