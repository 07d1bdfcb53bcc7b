/*
 * The OCF device page (OcfDeviceWizardPage) shown in a wizard dialog on a
 * project, driven through its views' widgets: the device, platform, resource and property views
 * with the Edit Resources dialog; Import and Export of a TDF file through the file dialog (answered
 * by FileChooser); and the page opened on a project generated before.
 */
package org.ixvanix.tests.ocf.ui;

import static org.ixvanix.tests.wizards.Ui.find;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.ixvanix.ocf.core.model.ModelManager;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.ui.wizard.OcfDeviceWizardPage;
import org.ixvanix.ocf.core.util.ResourceUtil;
import org.ixvanix.tests.launch.FileChooser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class DeviceModelPageTest {
	/**
	 * Set by open, closed after each test by close.
	 */
	WizardDialog dialog;
	OcfDeviceWizardPage page;

	@AfterEach
	void close() {
		// Null when a test failed before calling open.
		if (dialog != null) {
			dialog.close();
		}
	}

	/**
	 * The page gets its selection before the wizard is built; the wizard holds only this page and
	 * its Finish always succeeds; open returns at once because the dialog does not block.
	 */
	void open(IResource selected) {
		page = new OcfDeviceWizardPage();
		page.setSelection(new StructuredSelection(selected));
		Wizard wizard = new Wizard() {
			@Override
			public void addPages() {
				addPage(page);
			}

			@Override
			public boolean performFinish() {
				return true;
			}
		};
		dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	/**
	 * Each test passes its own project name.
	 */
	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		return project;
	}


	/** Device table, resource table, property table. */
	Table table(int index) {
		// Tables come in the order find returns them: device, then resource, then property.
		return find(page.getControl(), Table.class).get(index);
	}

	Button tool(String tip) {
		// get throws NoSuchElementException when no button has that tool tip.
		return find(page.getControl(), Button.class).stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().get();
	}

	Button selectAll() {
		// The first check box on the page is taken as the select-all box.
		return find(page.getControl(), Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
	}

	/** The platform form's text box beside the label naming the field. */
	StyledText field(String name) {
		for (Label label : find(page.getControl(), Label.class)) {
			if (name.equals(label.getText())) {
				Control[] siblings = label.getParent().getChildren();
				// The text box is the label's next sibling under the same parent; the cast fails
				// if it is not a StyledText.
				return (StyledText) siblings[Arrays.asList(siblings).indexOf(label) + 1];
			}
		}
		throw new AssertionError("no field " + name);
	}

	/**
	 * Index of the first row whose first column matches the text.
	 */
	static int row(Table table, String text) {
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText().equals(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void select(Table table, int row) {
		// setSelection sends no event, so the Selection event is sent by hand.
		table.setSelection(row);
		table.notifyListeners(SWT.Selection, new Event());
	}

	static List<String> column(Table table, int column) {
		List<String> texts = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			texts.add(item.getText(column));
		}
		return texts;
	}

	/**
	 * Sets the check state and sends a Selection event with detail CHECK and the item, as clicking
	 * the box does.
	 */
	static void check(Table table, int row, boolean checked) {
		TableItem item = table.getItem(row);
		item.setChecked(checked);
		Event e = new Event();
		e.detail = SWT.CHECK;
		e.item = item;
		table.notifyListeners(SWT.Selection, e);
	}

	static void click(Button button) {
		// Sends MouseUp, not Selection; the page's tool buttons are driven by this event here.
		button.notifyListeners(SWT.MouseUp, new Event());
	}

	static DeviceModel model(String json) throws Exception {
		// Written to a temporary file because deviceModelFromJson takes a File.
		File file = File.createTempFile("model", ".json");
		Files.writeString(file.toPath(), json);
		return ResourceUtil.deviceModelFromJson(file);
	}

	static String builtIn(String file) throws Exception {
		return Files.readString(ResourceUtil.getBundleResource("resources/devicemodel/" + file).toPath());
	}

	/** Runs the action on the first shell whose title starts with the prefix, once it shows. */
	static void whenShellOpens(String prefix, java.util.function.Consumer<Shell> action) {
		Display display = Display.getCurrent();
		// Checks the shells every 100 ms on the UI thread and schedules itself again until one
		// matches, so it runs while a modal dialog opened by the next click spins its own event
		// loop; it keeps polling if no shell ever matches.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && shell.getText().startsWith(prefix)) {
						action.accept(shell);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	@Test
	public void devicePagesShowEditAndRestoreModels() throws Exception {
		// A fresh key each run keeps this custom model apart from those stored before.
		String key = "mylight" + System.nanoTime();
		// The replacement takes the trailing comma with manufacturerUrl, so the JSON stays valid
		// and that field is left unset.
		ModelManager.addDeviceModelToCustom(key, model(builtIn("light.json").replace("\"Light\"", "\"My Light\"")
				.replace("\"manufacturerUrl\": \"http://www.example.com\",", "")));
		int customs = ModelManager.loadCustomDeviceModels().size();
		open(project("ocfPages"));

		Table devices = table(0);
		List<String> types = column(devices, 1);
		// Every custom model shows as a Custom row, and those rows come first.
		assertEquals(customs, types.stream().filter("Custom"::equals).count());
		assertTrue(types.subList(0, customs).stream().allMatch("Custom"::equals));
		assertTrue(column(devices, 0).containsAll(List.of("My Light", "Example Lamp (sample)", "Light", "Power Strip")));
		assertFalse(page.isPageComplete());
		// leaving a field before any device is picked stores nothing; a listener's exception fails
		// the test here instead of being logged by the workbench
		Display display = Display.getCurrent();
		java.util.function.Consumer<RuntimeException> logged = display.getRuntimeExceptionHandler();
		// Rethrowing makes a listener's exception escape notifyListeners; the old handler is put
		// back in finally.
		display.setRuntimeExceptionHandler(e -> {
			throw e;
		});
		try {
			field("deviceType").notifyListeners(SWT.FocusOut, new Event());
			field("vendorId").notifyListeners(SWT.FocusOut, new Event());
		} finally {
			display.setRuntimeExceptionHandler(logged);
		}
		// an unset field shows empty, and the fields after it are filled
		select(devices, row(devices, "My Light"));
		// The removed manufacturerUrl shows empty while the following manufacturingDate still
		// shows its value.
		assertEquals("", field("manufacturerUrl").getText());
		assertEquals("2018-01-01", field("manufacturingDate").getText());

		select(devices, row(devices, "Light"));
		assertTrue(page.isPageComplete());
		assertEquals("oic.d.light", field("deviceType").getText());
		assertEquals("ixvanix", field("manufacturerName").getText());
		Table resources = table(1);
		// Both resources of the light start as Enable and checked, and so does the select-all box.
		assertEquals(List.of("Enable", "Enable"), column(resources, 1));
		assertTrue(resources.getItem(0).getChecked() && resources.getItem(1).getChecked());
		assertTrue(selectAll().getSelection());

		select(resources, 1);
		assertTrue(find(page.getControl(), Text.class).get(0).getText().contains("Sets the brightness of the light."));
		Table properties = table(2);
		// Columns of the first property row: methods, property name, range.
		assertEquals(List.of("GET, POST", "dimmingSetting", "0 ~ 100"),
				List.of(properties.getItem(0).getText(0), properties.getItem(0).getText(1), properties.getItem(0).getText(2)));
		select(properties, 0);
		assertEquals("Brightness in percent.", find(page.getControl(), Text.class).get(1).getText());

		StyledText deviceName = field("deviceName");
		// FocusOut commits the text, and the selected device row shows the new name.
		deviceName.setText("Desk Light");
		deviceName.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("Desk Light", devices.getItem(devices.getSelectionIndex()).getText(0));

		// Unchecking the first row turns it to Disable and clears the select-all box.
		check(resources, 0, false);
		assertEquals(List.of("Disable", "Enable"), column(resources, 1));
		assertFalse(selectAll().getSelection());

		// Edit Resources: pick the air conditioner's temperature resource as discoverable.
		String[] title = new String[1];
		whenShellOpens("Edit Resources", shell -> {
			title[0] = shell.getText();
			// Picks the Air Conditioner in the list, selects oic.r.temperature in the upper tree,
			// moves it down with the arrow button, selects it there, sets the first policy entry
			// and presses OK.
			org.eclipse.swt.widgets.List list = find(shell, org.eclipse.swt.widgets.List.class).get(0);
			list.setSelection(Arrays.asList(list.getItems()).indexOf("Air Conditioner"));
			list.notifyListeners(SWT.Selection, new Event());
			Tree upper = find(shell, Tree.class).get(0);
			Tree lower = find(shell, Tree.class).get(1);
			for (TreeItem item : upper.getItems()) {
				if (item.getText().equals("oic.r.temperature")) {
					upper.setSelection(item);
				}
			}
			upper.notifyListeners(SWT.Selection, new Event());
			find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.ARROW) != 0).findFirst().get()
					.notifyListeners(SWT.MouseDown, new Event());
			lower.setSelection(lower.getItem(0));
			lower.notifyListeners(SWT.Selection, new Event());
			Combo policy = find(shell, Combo.class).get(0);
			policy.select(0);
			policy.notifyListeners(SWT.Selection, new Event());
			find(shell, Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
		});
		// The handler was registered before this click because the Edit Resources dialog is modal
		// and the click returns only after it closes.
		click(tool("Add resource"));
		// The title carries the device name just edited and its type.
		assertEquals("Edit Resources - Desk Light (oic.d.light)", title[0]);
		assertEquals(List.of("oic.r.switch.binary", "oic.r.light.dimming", "oic.r.temperature"), column(resources, 0));
		assertEquals(List.of("Disable", "Enable", "Enable"), column(resources, 1));
		assertTrue(resources.getItem(2).getChecked());
		DeviceModel selected = page.getSelectedDeviceModel();
		// The first policy entry gives policy 1 on the added single, and the model gains a third
		// type entry.
		assertEquals(1, selected.getDevice().get(0).getResources().getSingle().get(2).getPolicy());
		assertEquals(3, selected.getResourceTypes().size());

		click(tool("Restore default"));
		// Restore default puts back both Enable states and the two type entries.
		assertEquals(List.of("Enable", "Enable"), column(resources, 1));
		assertEquals(2, selected.getResourceTypes().size());
	}

	@Test
	public void importAndExportTdf() throws Exception {
		Path dir = Files.createTempDirectory("ocftdf");
		String name = "tdf" + System.nanoTime();
		Path tdf = Files.writeString(dir.resolve(name + ".json"),
				builtIn("light.json").replace("\"Light\"", "\"Imported Thing\""));
		open(project("ocfImport"));
		Table devices = table(0);

		// Started before the click so it can answer the file dialog that Import opens.
		new FileChooser(tdf.toString()).start();
		click(tool("Import"));
		assertEquals("Imported Thing", devices.getItem(0).getText(0));
		assertEquals("Custom", devices.getItem(0).getText(1));
		// The import becomes row 0, Custom and selected, and is stored under the file name without
		// .json.
		assertEquals(0, devices.getSelectionIndex());
		assertTrue(ModelManager.loadCustomDeviceModels().containsKey(name));

		List<String> errors = new ArrayList<>();
		// Importing the same file again must show one Error dialog, which the handler closes; no
		// second row appears.
		whenShellOpens("Error", shell -> {
			errors.add(shell.getText());
			((MessageDialog) shell.getData()).close();
		});
		new FileChooser(tdf.toString()).start();
		click(tool("Import"));
		assertEquals(List.of("Error"), errors);
		assertEquals(1, column(devices, 0).stream().filter("Imported Thing"::equals).count());

		select(devices, row(devices, "Power Strip"));
		// Disables the first resource of Power Strip before exporting.
		check(table(1), 0, false);
		// the chooser picks an existing file; the export overwrites it
		new FileChooser(Files.writeString(dir.resolve("exported.json"), "").toString()).start();
		click(tool("Export"));
		String json = Files.readString(dir.resolve("exported.json"));
		DeviceModel exported = model(json);
		// The export has no meta, only the enabled link /outlet/1, and three type entries.
		assertFalse(json.contains("\"meta\""));
		assertEquals(1, exported.getDevice().get(0).getResources().getCollection().get(0).getLinks().size());
		assertEquals("/outlet/1", exported.getDevice().get(0).getResources().getCollection().get(0).getLinks().get(0).getUri());
		assertEquals(3, exported.getResourceTypes().size());
		// the wizard's model keeps the disabled resource and its meta
		DeviceModel kept = page.getSelectedDeviceModel();
		// The export does not alter the page's model: both links and the meta remain.
		assertEquals(2, kept.getDevice().get(0).getResources().getCollection().get(0).getLinks().size());
		assertTrue(kept.getMeta() != null);
	}

	@Test
	public void regenerationSelectsTheGeneratedModel() throws Exception {
		IProject project = project("ocfRegen");
		DeviceModel generated = ModelManager.loadDeviceModels().get("light");
		// A model as if generated before: the dimming resource removed, an energy resource added,
		// no meta, written where the generator puts device_def.json.
		ModelManager.removeResource(generated, "/capability/switchLevel/main/0");
		ModelManager.addPredefinedResource(generated, "oic.r.energy.consumption", "/capability/energyMeter/main/0", false);
		generated.setMeta(null);
		File file = project.getLocation().append("tools/fs/contents/device_def.json").toFile();
		file.getParentFile().mkdirs();
		ResourceUtil.deviceModelToJsonFile(generated, file);
		// The file was written through java.io, so the workspace is refreshed to see it.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		open(project);
		Table devices = table(0);
		// The page picks the Light row from the project's file and is complete at once.
		assertEquals("Light", devices.getItem(devices.getSelectionIndex()).getText(0));
		assertTrue(page.isPageComplete());
		Table resources = table(1);
		assertEquals(List.of("oic.r.switch.binary", "oic.r.light.dimming", "oic.r.energy.consumption"), column(resources, 0));
		// The resource missing from the generated file shows as Disable and unchecked, the added
		// one as Enable, and select-all is off.
		assertEquals(List.of("Enable", "Disable", "Enable"), column(resources, 1));
		assertFalse(resources.getItem(1).getChecked());
		assertFalse(selectAll().getSelection());
	}
}
