/*
 * OCF file helpers: ResourceUtil writes and reads a device model as JSON, reads a device
 * reference, and parses a RAML 0.8 file, giving null (and logging) for a missing file or an
 * invalid RAML file; a missing bundle entry gives null.
 */
package org.ixvanix.tests.ocf.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.util.ResourceUtil;
import org.ixvanix.ocf.rt.devicemodel.RtExtDeviceModel;
import org.junit.jupiter.api.Test;

public class ResourceUtilTest {

	@Test
	public void modelJsonDeviceRefAndRaml() throws Exception {
		Path dir = Files.createTempDirectory("ocfutil");
		// Round trip of the built-in light model: the written file read back must serialize to the
		// same string as the original.
		DeviceModel light = ResourceUtil.deviceModelFromJson(
				ResourceUtil.getBundleResource("resources/devicemodel/light.json"));
		File out = dir.resolve("out.json").toFile();
		assertTrue(ResourceUtil.deviceModelToJsonFile(light, out));
		DeviceModel back = ResourceUtil.deviceModelFromJson(out);
		assertEquals(ResourceUtil.deviceModelToJsonString(light), ResourceUtil.deviceModelToJsonString(back));
		// The written JSON puts one space after each colon, as in "deviceName": "Light".
		assertTrue(Files.readString(out.toPath()).contains("\"deviceName\": \"Light\""));
		// A null file gives false instead of throwing.
		assertFalse(ResourceUtil.deviceModelToJsonFile(light, null));
		assertNull(ResourceUtil.deviceModelFromJson(dir.resolve("missing.json").toFile()));
		assertNull(ResourceUtil.getBundleResource("resources/missing"));
		// RtExtDeviceModel's own bundle lookup also gives null for a missing entry.
		assertNull(RtExtDeviceModel.getBundleResource("resources/missing"));

		Path ref = Files.writeString(dir.resolve("ref.json"),
				"{\"deviceType\":\"oic.d.light\",\"name\":\"Light\",\"resourceTypes\":[\"oic.r.switch.binary\"]}");
		assertNotNull(ResourceUtil.deviceRefFromJson(ref.toFile()));

		Path good = Files.writeString(dir.resolve("switch.raml"),
				"#%RAML 0.8\ntitle: Switch\n/switch:\n  get:\n    description: Reads the switch.\n");
		assertEquals("Switch", ResourceUtil.resourceModelFromRaml(good.toFile()).title());
		// No title and an unknown method key "got", which the test expects to give null.
		Path bad = Files.writeString(dir.resolve("bad.raml"), "#%RAML 0.8\n/switch:\n  got: 1\n");
		assertNull(ResourceUtil.resourceModelFromRaml(bad.toFile()));
	}
}
