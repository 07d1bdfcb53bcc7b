/*
 * OCF code generation and regeneration through the SmartThings command: the wizard it opens, Finish
 * with one resource disabled, what is written where, the editors and the notification, and a second
 * run on the same project that selects the earlier device and keeps the earlier files as .bak. Also
 * the lamp sample reaching its own templates, and a failed generation thrown to its caller. The
 * generated C is checked with gcc against the stand-in st_things header.
 */
package org.ixvanix.tests.ocf.codegen;

import static org.ixvanix.tests.ocf.codegen.OcfFixture.APP;
import static org.ixvanix.tests.ocf.codegen.OcfFixture.CONTENTS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.ixvanix.ocf.core.Messages;
import org.ixvanix.ocf.core.codegen.CodeGeneratorManager;
import org.ixvanix.ocf.core.model.ModelManager;
import org.ixvanix.ocf.core.model.ext.ExtDeviceModel;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.model.json.Property;
import org.ixvanix.ocf.core.model.json.Single;
import org.ixvanix.ocf.core.ui.view.model.ResourceViewModel;
import org.ixvanix.ocf.rt.codegen.DeviceDataProxy;
import org.ixvanix.ocf.rt.codegen.template.datamodel.PropertyData;
import org.ixvanix.ocf.rt.codegen.template.datamodel.ResourceData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test either drives the SmartThings command's wizard through OcfFixture or calls
 * CodeGeneratorManager.generateCode directly. It then checks the files under APP and CONTENTS in
 * the project.
 */
public class CodeGenerationTest {

	@AfterEach
	public void closeEditors() {
		// The false argument closes editors without saving, so the editor-set check in the next
		// test sees only its own editors.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void commandOpensWizardAndFinishGeneratesTheApp() throws Exception {
		IProject project = OcfFixture.createProject("ocfCodeGen");
		OcfFixture.select(project);
		String deviceName = OcfFixture.builtInWithSingles();
		// The lambda cannot assign a local, so a one-element array carries the disabled resource's
		// URI out of it.
		String[] disabled = new String[1];

		OcfFixture.runCommandWithWizard(dialog -> {
			Shell shell = dialog.getShell();
			Button finish = OcfFixture.button(shell, IDialogConstants.FINISH_LABEL);
			assertFalse(finish.isEnabled(), "Finish before a device is picked");
			OcfFixture.selectDevice(shell, deviceName);
			assertTrue(finish.isEnabled());
			Table resources = OcfFixture.table(shell, ResourceViewModel.class);
			// The URI of row 0 is taken before its tick is cleared, so the later checks know which
			// resource was left out.
			disabled[0] = ((ResourceViewModel) resources.getItem(0).getData()).getFullUri();
			OcfFixture.untick(resources, 0);
			OcfFixture.closeNotifications();
			OcfFixture.press(finish);
		});

		// the model as generated: the built-in one without the disabled resource
		DeviceModel expected = OcfFixture.builtIn(deviceName);
		// The expected data is built the way Finish builds it: the built-in model minus the
		// disabled resource, passed through DeviceDataProxy.
		ModelManager.removeResource(expected, disabled[0]);
		List<ResourceData> resources = new DeviceDataProxy("device_def.json", expected).get().getResourceDatas();
		// At least one resource must remain, or the per-resource loops below would check nothing.
		assertTrue(resources.size() >= 1);
		for (String name : new String[] { "st_things_main.c", "things.h", "things.c", "common_handlers.c", "Makefile",
				"Make.defs" }) {
			assertTrue(project.getFile(APP + name).exists(), name);
		}
		// This derives the handler name of the disabled resource: drop the leading slash,
		// lower-case, and turn each non-alphanumeric into an underscore. For example,
		// /capability/switch/main/0 becomes resource_capability_switch_main_0.c.
		assertFalse(project.getFile(APP + "resource_" + disabled[0].substring(1).toLowerCase().replaceAll("[^a-z0-9]", "_") + ".c").exists());
		List<String> handlerFiles = new ArrayList<>();
		for (ResourceData r : resources) {
			String source = OcfFixture.read(project, APP + r.getResourceHandlerFilename());
			handlerFiles.add(r.getResourceHandlerFilename());
			// A GET handler is generated only for a resource with readable properties, and a SET
			// handler only for one with writable properties.
			assertEquals(r.hasReadableProps(), source.contains("handle_get_request_on_" + r.getUniqueName() + "("));
			assertEquals(r.hasWritableProps(), source.contains("handle_set_request_on_" + r.getUniqueName() + "("));
			for (PropertyData p : r.getPropertyDatas()) {
				// For each property, readable means the GET code tests for its PROP constant, and
				// writable means the SET code reads that constant from req_msg->rep.
				assertEquals(p.getReadable(), source.contains("has_property_key(req_msg, " + p.getGlobalConstVar() + ")"),
						r.getUri() + " " + p.getKey());
				assertEquals(p.getWritable(), source.contains("(req_msg->rep, " + p.getGlobalConstVar() + ","),
						r.getUri() + " " + p.getKey());
			}
		}
		// The Makefile holds the handler file names joined by single spaces, in resource order.
		assertTrue(OcfFixture.read(project, APP + "Makefile").contains(String.join(" ", handlerFiles)));

		String json = OcfFixture.read(project, CONTENTS + "device_def.json");
		// The written device_def.json has no meta block and no disabled URI, but it does keep the
		// first generated URI.
		assertFalse(json.contains("\"meta\""));
		assertFalse(json.contains("\"" + disabled[0] + "\""));
		assertTrue(json.contains("\"" + resources.get(0).getUri() + "\""));
		assertTrue(project.getFile(CONTENTS + "certificate").exists());
		assertTrue(project.getFile(CONTENTS + "privatekey").exists());

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		handlerFiles.add("common_handlers.c");
		// Names are compared as sets, so the editors may open in any order. Exactly the handler
		// files plus common_handlers.c must be open.
		assertEquals(new HashSet<>(handlerFiles), Arrays.stream(page.getEditorReferences())
				.map(IEditorReference::getName).collect(Collectors.toSet()));

		assertTrue(OcfFixture.notificationShown(Messages.OcfDeviceWizardPage_NotiCreationTitle));
		// gcc compiles the files on disk under APP.
		OcfFixture.assertCompiles(project.getFolder(APP).getLocation().toFile());
	}

	@Test
	public void secondRunSelectsEarlierDeviceAndKeepsBak() throws Exception {
		IProject project = OcfFixture.createProject("ocfRegen");
		String deviceName = OcfFixture.builtInWithSingles();
		DeviceModel first = OcfFixture.builtIn(deviceName);
		List<Single> singles = first.getDevice().get(0).getResources().getSingle();
		// The last single is dropped before the first generation, so the second run has one
		// resource that should come up unticked.
		String dropped = singles.get(singles.size() - 1).getUri();
		ModelManager.removeResource(first, dropped);
		// The first run goes straight through generateCode, without the wizard. The map it returns
		// is keyed by the files it wrote.
		Map<IFile, Boolean> files = CodeGeneratorManager.generateCode(project, first, new NullProgressMonitor());
		assertTrue(files.containsKey(project.getFile(APP + "things.c")));
		// This is the handler file of the first resource still generated; it must get a .bak on
		// the second run.
		String kept = new DeviceDataProxy("device_def.json", first).get().getResourceDatas().get(0)
				.getResourceHandlerFilename();

		OcfFixture.select(project);
		OcfFixture.runCommandWithWizard(dialog -> {
			Shell shell = dialog.getShell();
			Table devices = OcfFixture.table(shell, DeviceModel.class);
			// The wizard opens with exactly one device selected, the one generated before.
			assertEquals(1, devices.getSelectionCount());
			assertEquals(deviceName, OcfFixture.deviceName((DeviceModel) devices.getSelection()[0].getData()));
			// the resource left out before is listed disabled, the others enabled
			for (TableItem item : OcfFixture.table(shell, ResourceViewModel.class).getItems()) {
				boolean wasGenerated = !dropped.equals(((ResourceViewModel) item.getData()).getFullUri());
				assertEquals(wasGenerated, item.getChecked());
			}
			Button finish = OcfFixture.button(shell, IDialogConstants.FINISH_LABEL);
			assertTrue(finish.isEnabled());
			OcfFixture.closeNotifications();
			OcfFixture.press(finish);
		});

		// Each file from the first run is kept as a .bak, and a new copy is written beside it.
		for (String name : new String[] { "st_things_main.c", "things.c", "common_handlers.c", kept }) {
			assertTrue(project.getFile(APP + name + ".bak").exists(), name + ".bak");
			assertTrue(project.getFile(APP + name).exists(), name);
		}
		// The dropped resource stays unticked, so it is still absent from device_def.json after
		// the second run.
		assertFalse(OcfFixture.read(project, CONTENTS + "device_def.json").contains("\"" + dropped + "\""));
		assertTrue(OcfFixture.notificationShown(Messages.OcfDeviceWizardPage_NotiReGenerationTitle));
	}

	@Test
	public void failedGenerationIsThrown() throws Exception {
		IProject project = OcfFixture.createProject("ocfFailed");
		DeviceModel model = OcfFixture.builtIn(OcfFixture.builtInWithSingles());
		// a property type code outside 0 to 9
		model.getResourceTypes().get(0).getProperties().set(0, new Property("value", 10, true, 3));
		// The failure reaches the caller as a CoreException.
		assertThrows(CoreException.class,
				() -> CodeGeneratorManager.generateCode(project, model, new NullProgressMonitor()));
	}

	@Test
	public void lampSampleUsesTheSampleTemplates() throws Exception {
		IProject project = OcfFixture.createProject("ocfLamp");
		// If no ext model passes isLampSample, get throws and fails the test.
		DeviceModel lamp = ExtDeviceModel.getExtDeviceModel().values().stream().filter(OcfFixture::isLampSample)
				.findFirst().get();
		CodeGeneratorManager.generateCode(project, lamp, new NullProgressMonitor());

		// Each of the three lamp resources gets its handler from the sample templates, marked by
		// its own text.
		assertTrue(OcfFixture.read(project, APP + "resource_switch_main_0.c").contains("Lamp sample: switch"));
		assertTrue(OcfFixture.read(project, APP + "resource_switchlevel_main_0.c").contains("Lamp sample: dimming"));
		assertTrue(OcfFixture.read(project, APP + "resource_colortemperature_main_0.c")
				.contains("Lamp sample: colour temperature"));
		OcfFixture.assertCompiles(project.getFolder(APP).getLocation().toFile());
	}
}
