/*
 * New TizenRT app: the wizard is taken from the File > New registry with a project
 * selected; Finish must write apps/<name> from the SDK app template with every TIZEN.* macro
 * replaced in names and contents, and the first page must refuse a bad or cleared name and
 * an existing location.
 */
package org.ixvanix.tests.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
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
import org.ixvanix.rt.ide.Messages;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both tests share one project, appHost, made once before them: the first writes apps/hello into
 * it and the second adds apps/taken, so neither gets in the other's way.
 */
public class NewRtAppWizardTest {
	static IProject project;

	@BeforeAll
	static void makeProject() throws Exception {
		// This must run before any wizard opens, since it points the SDK setting at the generated
		// templates that the wizard lists.
		TemplateSdk.create(Files.createTempDirectory("sdk"));
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("appHost");
		project.create(null);
		// The project is opened so that getFolder(...).exists() and refreshLocal in the tests can
		// see its members.
		project.open(null);
	}

	/**
	 * The project is passed as the selection, and the tests expect the app to appear under it; the
	 * caller must close the dialog or press Finish.
	 */
	static WizardDialog openWizard() throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard(NewRtProjectWizardTest.APP_WIZARD).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without this, open() would run its own event loop until the dialog closed, and the test
		// could never reach the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void newAppFromTemplate() throws Exception {
		WizardDialog dialog = openWizard();
		IWizardPage[] pages = dialog.getCurrentPage().getWizard().getPages();
		// project, name, title, location
		Ui.find(pages[0].getControl(), Text.class).get(1).setText("hello");
		Ui.selectRow(Ui.find(pages[1].getControl(), Table.class).get(0), "Hello app");
		// The widgets were changed by code, so the buttons are recomputed from the pages' state
		// before Finish is checked.
		dialog.updateButtons();
		Button finish = Ui.button(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		assertTrue(finish.isEnabled());
		Ui.press(finish);

		Path app = project.getLocation().toFile().toPath().resolve("apps/hello");
		// The template file src/${TIZEN.app_name}_main.c lands straight in apps/hello as
		// hello_main.c. Its five macros become hello, HELLO, hello (the title, never typed, also
		// gives hello), /apps/hello and the project's location.
		assertEquals("hello HELLO hello /apps/hello " + project.getLocation().toString(),
				Files.readString(app.resolve("hello_main.c")));
		assertEquals("CONFIG_HELLO=y", Files.readString(app.resolve("Make.defs")));
		// This checks that the workspace, not only the disk, knows the new folder.
		assertTrue(project.getFolder("apps/hello").exists());
	}

	@Test
	public void appPageRefusesBadNameAndExistingLocation() throws Exception {
		// The folder is made on disk and then refreshed in, so the page's existing-location check
		// has something to find.
		project.getFolder("apps").getLocation().append("taken").toFile().mkdirs();
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		WizardDialog dialog = openWizard();
		IWizardPage page = dialog.getCurrentPage();
		List<Text> texts = Ui.find(page.getControl(), Text.class);
		try {
			// A leading digit here, and a trailing underscore below, are refused, while the dots
			// and hyphen in fresh.app-2 are accepted.
			texts.get(1).setText("1app");
			assertEquals(Messages.NewRtAppWizard_ERROR_APPNAME_INVALID, page.getErrorMessage());
			assertFalse(page.isPageComplete());
			texts.get(1).setText("my_app_");
			assertEquals(Messages.NewRtAppWizard_ERROR_APPNAME_INVALID, page.getErrorMessage());
			texts.get(1).setText("taken");
			assertEquals(Messages.NewRtAppWizard_ERROR_LOCATION_ALREADY_EXIST, page.getErrorMessage());
			assertFalse(page.isPageComplete());
			texts.get(1).setText("fresh.app-2");
			assertNull(page.getErrorMessage());
			assertTrue(page.isPageComplete());
			// Clearing the name must make the page incomplete again rather than keep the earlier
			// valid state.
			texts.get(1).setText("");
			assertEquals(Messages.NewRtAppWizard_ERROR_APPNAME_INVALID, page.getErrorMessage());
			assertFalse(page.isPageComplete());
			texts.get(1).setText("fresh.app-2");
			assertNull(page.getErrorMessage());
			// Text 2 is the title, and a single space counts as empty.
			texts.get(2).setText(" ");
			assertEquals(Messages.NewRtAppWizard_ERROR_DESCRIPTION_IS_EMPTY, page.getErrorMessage());
		} finally {
			// The dialog is closed even when an assertion fails, so none is left open for the
			// other test.
			dialog.close();
		}
	}
}
