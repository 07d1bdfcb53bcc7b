/*
 * Test helpers for OCF code generation: a project laid out where the generator writes, selected in
 * the Project Explorer; the SmartThings command run as its menu entry runs it, with the wizard it
 * opens driven from the event loop; the device and resource tables of the device page; the tray
 * notification; and gcc's syntax check of the generated C against the st_things stand-in header.
 */
package org.ixvanix.tests.ocf.codegen;

import static org.ixvanix.tests.wizards.Ui.find;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.ixvanix.ocf.core.model.ModelManager;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.rt.IOcfRtConstants;

public class OcfFixture {
	public static final String COMMAND = "org.ixvanix.ocf.rt.commands.smartThings";
	public static final String APP = "apps/examples/st_things/";
	public static final String CONTENTS = "tools/fs/contents/";

	/**
	 * A new project holding the folders a TizenRT tree gives the generator: tools/fs/contents and
	 * the st_things app's contents folder.
	 */
	public static IProject createProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		for (String path : new String[] { "tools", "tools/fs", "tools/fs/contents", "apps", "apps/examples",
				"apps/examples/st_things", "apps/examples/st_things/contents" }) {
			IFolder folder = project.getFolder(path);
			folder.create(true, true, null);
		}
		return project;
	}

	public static void select(IProject project) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		page.activate(view);
		((ISetSelectionTarget) view).selectReveal(new StructuredSelection(project));
	}

	/**
	 * Runs the SmartThings command as its menu entry does; driver gets the wizard dialog it opens
	 * and must close it. A failure in driver closes the dialog and fails the test.
	 */
	public static void runCommandWithWizard(Consumer<WizardDialog> driver) throws Exception {
		Throwable[] failure = new Throwable[1];
		boolean[] seen = new boolean[1];
		Display display = Display.getCurrent();
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof WizardDialog && !shell.isDisposed()) {
					seen[0] = true;
					WizardDialog dialog = (WizardDialog) shell.getData();
					try {
						driver.accept(dialog);
					} catch (Throwable t) {
						failure[0] = t;
						dialog.close();
					}
					return;
				}
			}
		});
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMAND, null);
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		assertTrue(seen[0], "the command opened no wizard");
	}

	/** The name of a built-in model with two or more single resources and no collection. */
	public static String builtInWithSingles() throws Exception {
		for (DeviceModel model : ModelManager.loadDeviceModels().values()) {
			if (model.getDevice().get(0).getResources().getSingle().size() >= 2
					&& model.getDevice().get(0).getResources().getCollection().isEmpty()) {
				return deviceName(model);
			}
		}
		throw new AssertionError("no built-in model with two singles");
	}

	public static DeviceModel builtIn(String deviceName) throws Exception {
		for (DeviceModel model : ModelManager.loadDeviceModels().values()) {
			if (deviceName(model).equals(deviceName)) {
				return model;
			}
		}
		throw new AssertionError("no built-in model " + deviceName);
	}

	public static String deviceName(DeviceModel model) {
		return model.getDevice().get(0).getSpecification().getDevice().getDeviceName();
	}

	public static boolean isLampSample(DeviceModel model) {
		return IOcfRtConstants.DEVICE_NAME_LAMP_SAMPLE.equals(deviceName(model));
	}


	/** The table whose rows hold data of the given type. */
	public static Table table(Control root, Class<?> rowType) {
		for (Table table : find(root, Table.class)) {
			if (table.getItemCount() > 0 && rowType.isInstance(table.getItem(0).getData())) {
				return table;
			}
		}
		throw new AssertionError("no table of " + rowType.getSimpleName());
	}

	/** Clicks the device row of that name in the device table. */
	public static void selectDevice(Control root, String deviceName) {
		Table table = table(root, DeviceModel.class);
		for (int i = 0; i < table.getItemCount(); i++) {
			if (deviceName.equals(deviceName((DeviceModel) table.getItem(i).getData()))) {
				table.setSelection(i);
				table.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no device row " + deviceName);
	}

	/** Unticks a row's check box as a click does. */
	public static void untick(Table table, int index) {
		TableItem item = table.getItem(index);
		item.setChecked(false);
		Event event = new Event();
		event.detail = SWT.CHECK;
		event.item = item;
		table.notifyListeners(SWT.Selection, event);
	}

	public static Button button(Control root, String label) {
		for (Button b : find(root, Button.class)) {
			if (label.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	public static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Closes the tray notifications still open, so a later check sees only new ones. */
	public static void closeNotifications() {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.getData() != null && shell.getData().getClass().getName().startsWith("org.eclipse.jface.notifications")) {
				shell.dispose();
			}
		}
	}

	/** Runs the event loop until a tray notification shows the title, for at most a minute. */
	public static boolean notificationShown(String title) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			for (Shell shell : display.getShells()) {
				for (Label label : find(shell, Label.class)) {
					if (title.equals(label.getText())) {
						return true;
					}
				}
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return false;
	}

	public static String read(IProject project, String path) throws IOException {
		return Files.readString(project.getFile(path).getLocation().toFile().toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Checks every .c file of the folder with gcc -fsyntax-only against the stand-in header in
	 * stubs/st_things of the checkout (the tests run in its org.ixvanix.tests folder).
	 */
	public static void assertCompiles(File folder) throws Exception {
		File header = new File(System.getProperty("user.dir"), "../stubs/st_things").getCanonicalFile();
		assertTrue(new File(header, "st_things/st_things.h").isFile(), "no stand-in header in " + header);
		File[] sources = folder.listFiles((dir, name) -> name.endsWith(".c"));
		assertTrue(sources != null && sources.length > 0, "no C sources in " + folder);
		for (File source : sources) {
			Process gcc = new ProcessBuilder("gcc", "-fsyntax-only", "-Werror=implicit-function-declaration",
					"-I", header.toString(), source.toString()).redirectErrorStream(true).start();
			String output = new String(gcc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (gcc.waitFor() != 0) {
				fail(source.getName() + " does not compile:\n" + output);
			}
			assertEquals("", output.trim(), source.getName());
		}
	}
}
