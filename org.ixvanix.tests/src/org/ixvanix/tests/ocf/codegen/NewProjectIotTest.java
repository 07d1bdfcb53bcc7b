/*
 * The IoT page of the new project wizard: with the IoT box ticked, Next leads from the template
 * page to the OCF device page the bridge loads, and Finish creates the project from an SDK
 * template and generates its OCF code.
 */
package org.ixvanix.tests.ocf.codegen;

import static org.ixvanix.tests.ocf.codegen.OcfFixture.APP;
import static org.ixvanix.tests.ocf.codegen.OcfFixture.CONTENTS;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.ixvanix.ocf.bridge.ui.AbstractDeviceWizardPage;
import org.ixvanix.rt.ide.wizards.NewRtProjectWizard;
import org.ixvanix.tests.wizards.Ui;
import org.junit.jupiter.api.Test;

public class NewProjectIotTest {

	/**
	 * Walks the new project wizard from its first page to Finish against a temporary SDK folder,
	 * then checks the project on disk.
	 */
	@Test
	public void iotTickLeadsToDevicePageAndFinishGeneratesCode() throws Exception {
		// desc.xml has one dir entry with src tree, so the template's tree folder supplies the
		// project layout; the README copied from it is checked after Finish.
		Path sdk = Files.createTempDirectory("sdk");
		// an SDK folder with one project template that lays out the folders the generator uses
		Path template = sdk.resolve("platforms/tizen-rt/templates/projects/iot");
		Files.createDirectories(template.resolve("tree/tools/fs/contents"));
		Files.createDirectories(template.resolve("tree/apps/examples/st_things/contents"));
		Files.writeString(template.resolve("tree/tools/fs/contents/README"), "rom contents\n");
		Files.writeString(template.resolve("tree/apps/examples/st_things/contents/README"), "app contents\n");
		Files.writeString(template.resolve("desc.xml"), "<template title=\"IoT\"><file type=\"dir\" src=\"tree\"/></template>\n");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ocfIotProject");
		// The device is picked before the wizard opens: a built-in model with two or more single
		// resources and no collection.
		String deviceName = OcfFixture.builtInWithSingles();

		// setProperty returns the previous value, which the finally block restores, or it clears
		// the property when there was none.
		String sdkSetting = System.setProperty("rtide.sdk.path", sdk.toString());
		NewRtProjectWizard wizard = new NewRtProjectWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without blocking, open returns at once and the test drives the widgets on the same
		// thread.
		dialog.setBlockOnOpen(false);
		try {
			dialog.open();
			Shell shell = dialog.getShell();
			// Next and Finish belong to the dialog's shell, so they are looked up once and stay
			// valid across pages.
			Button next = OcfFixture.button(shell, IDialogConstants.NEXT_LABEL);
			Button finish = OcfFixture.button(shell, IDialogConstants.FINISH_LABEL);

			// The current page's control changes with each Next, so each lookup starts again from
			// page(dialog).
			Ui.find(page(dialog), Text.class).get(0).setText(project.getName());
			OcfFixture.press(next);

			Table templates = Ui.find(page(dialog), Table.class).get(0);
			// Setting the selection by code sends no event, so the Selection event the page
			// listens for is sent by hand.
			templates.setSelection(0);
			templates.notifyListeners(SWT.Selection, new Event());
			assertFalse(next.isEnabled(), "Next without IoT");
			Button iot = OcfFixture.button(page(dialog), "IoT");
			iot.setSelection(true);
			// setSelection alone sends no event; press sends the Selection event that makes Next
			// enabled.
			OcfFixture.press(iot);
			assertTrue(next.isEnabled());
			OcfFixture.press(next);

			assertTrue(dialog.getCurrentPage() instanceof AbstractDeviceWizardPage);
			assertFalse(finish.isEnabled(), "Finish before a device is picked");
			OcfFixture.selectDevice(page(dialog), deviceName);
			assertTrue(finish.isEnabled());
			OcfFixture.press(finish);
			// A disposed shell means Finish closed the wizard instead of leaving it open.
			assertTrue(shell.isDisposed(), "the wizard stayed open");
		} finally {
			if (sdkSetting == null) {
				System.clearProperty("rtide.sdk.path");
			} else {
				System.setProperty("rtide.sdk.path", sdkSetting);
			}
			// Runs even after a failed assertion, so the dialog and any editors it left (closed
			// without a save prompt) don't reach later tests.
			dialog.close();
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		}

		// These checks run after the finally block, once the wizard is closed and the SDK property
		// restored.
		assertTrue(project.exists());
		assertTrue(project.getFile("tools/fs/contents/README").exists());
		assertTrue(project.getFile(APP + "things.c").exists());
		assertTrue(project.getFile(APP + "Makefile").exists());
		assertTrue(project.getFile(CONTENTS + "device_def.json").exists());
		// The certificate is checked on disk through java.io.File, not through the workspace
		// resource tree.
		assertTrue(new File(project.getLocation().toFile(), CONTENTS + "certificate").exists());
	}

	/**
	 * The control of whichever page the dialog shows now, used as the root for widget lookups.
	 */
	private static Control page(WizardDialog dialog) {
		return dialog.getCurrentPage().getControl();
	}
}
