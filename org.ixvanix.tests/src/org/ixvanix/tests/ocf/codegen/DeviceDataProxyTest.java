/*
 * Tests of how DeviceDataProxy turns a device model into the template data: C-safe unique names
 * shared by resources and properties, RES_/PROP_ constants and handler file names, resource
 * order with collections and their links, property types and rw bits, descriptions from the
 * model's meta, and an unknown type code.
 */
package org.ixvanix.tests.ocf.codegen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.stream.Collectors;

import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.rt.codegen.DeviceDataProxy;
import org.ixvanix.ocf.rt.codegen.template.datamodel.PropertyData;
import org.ixvanix.ocf.rt.codegen.template.datamodel.PropertyType;
import org.ixvanix.ocf.rt.codegen.template.datamodel.ResourceData;
import org.ixvanix.ocf.rt.exception.UnknownPropertyTypeException;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

public class DeviceDataProxyTest {

	/** A model of one device from its singles, collections, meta and resource types (JSON pieces). */
	static DeviceModel model(String singles, String collections, String meta, String... types) {
		String json = "{'device':[{'specification':{'device':{'deviceName':'d'},'platform':{}},"
				+ "'resources':{'single':[" + singles + "],'collection':[" + collections + "]}}],"
				+ "'resourceTypes':[" + String.join(",", types) + "]" + (meta == null ? "" : ",'meta':" + meta) + "}";
		return new Gson().fromJson(json.replace('\'', '"'), DeviceModel.class);
	}

	static String res(String uri, String type) {
		return "{'uri':'" + uri + "','types':['" + type + "'],'interfaces':['oic.if.a'],'policy':3}";
	}

	static String prop(String key, int type, int rw) {
		return "{'key':'" + key + "','type':" + type + ",'mandatory':true,'rw':" + rw + "}";
	}

	static String type(String type, String... props) {
		return "{'type':'" + type + "','properties':[" + String.join(",", props) + "]}";
	}

	static List<ResourceData> resources(DeviceModel model) {
		return new DeviceDataProxy("device_def.json", model).get().getResourceDatas();
	}

	@Test
	public void uniqueNamesAreCSafeAndSharedByResourcesAndProperties() {
		DeviceModel model = model(
				res("/capability/switch/main/0", "t.a") + "," + res("/a-b", "t.b") + "," + res("/a.b", "t.b")
						+ "," + res("/a b", "t.b"),
				"", null, type("t.a", prop("Color Temp", 1, 3), prop("Capability/Switch/Main/0", 0, 3)),
				type("t.b", prop("Color Temp", 1, 3)));
		List<ResourceData> resources = resources(model);

		ResourceData r = resources.get(0);
		assertEquals("capability_switch_main_0", r.getUniqueName());
		assertEquals("RES_CAPABILITY_SWITCH_MAIN_0", r.getGlobalConstVar());
		assertEquals("resource_capability_switch_main_0.c", r.getResourceHandlerFilename());
		// lower-cased and non-alphanumerics made underscores
		assertEquals("color_temp", r.getPropertyDatas().get(0).getUniqueName());
		assertEquals("PROP_COLOR_TEMP", r.getPropertyDatas().get(0).getGlobalConstVar());
		// a different name that normalizes to a resource's id gets a suffix
		assertEquals("capability_switch_main_0_0", r.getPropertyDatas().get(1).getUniqueName());

		// names that clash get suffixes from one counter that only moves past taken ones
		assertEquals(List.of("a_b", "a_b_0", "a_b_1"),
				resources.subList(1, 4).stream().map(ResourceData::getUniqueName).collect(Collectors.toList()));
		// the same key on another resource keeps its id and constant
		assertEquals("PROP_COLOR_TEMP", resources.get(1).getPropertyDatas().get(0).getGlobalConstVar());
	}

	@Test
	public void propertiesFollowTypesRwBitsCollectionsAndMeta() {
		String meta = "{'resDesc':[{'resourceUri':'/s','desc':'one\\ntwo'}],"
				+ "'propDesc':[{'resourceUri':'/s','property':'w','desc':'written'}],'restrictions':[]}";
		DeviceModel model = model(res("/s", "t.s") + "," + res("/n", "t.n"),
				"{'uri':'/col','types':['oic.wk.col'],'interfaces':['oic.if.ll'],'policy':3,'links':["
						+ res("/l", "t.s") + "]}",
				meta, type("t.s", prop("r", 0, 1), prop("w", 3, 2), prop("rw", 7, 3)), type("t.n", prop("x", 9, 0)));
		List<ResourceData> resources = resources(model);

		// singles first, then each collection followed by its links
		assertEquals(List.of("/s", "/n", "/col", "/l"),
				resources.stream().map(ResourceData::getUri).collect(Collectors.toList()));

		List<PropertyData> props = resources.get(0).getPropertyDatas();
		assertEquals(PropertyType.BOOLEAN, props.get(0).getType());
		assertTrue(props.get(0).getReadable());
		assertFalse(props.get(0).getWritable());
		assertEquals(PropertyType.STRING, props.get(1).getType());
		assertFalse(props.get(1).getReadable());
		assertTrue(props.get(1).getWritable());
		assertEquals(PropertyType.DOUBLE_ARRAY, props.get(2).getType());
		assertTrue(props.get(2).getReadable() && props.get(2).getWritable());

		// neither readable nor writable: no handler file
		assertFalse(resources.get(1).needHandlers());

		// a collection exposes only a read-only links object array
		List<PropertyData> links = resources.get(2).getPropertyDatas();
		assertEquals(1, links.size());
		assertEquals("links", links.get(0).getKey());
		assertEquals(PropertyType.OBJECT_ARRAY, links.get(0).getType());
		assertTrue(resources.get(2).hasReadableProps());
		assertFalse(resources.get(2).hasWritableProps());

		// descriptions come from meta by URI; entries it lacks give null
		assertArrayEquals(new String[] { "one", "two" }, resources.get(0).getDescLines());
		assertArrayEquals(new String[] { "written" }, props.get(1).getDescLines());
		assertNull(props.get(0).getDescLines());
		// without meta, descriptions are empty
		DeviceModel noMeta = model(res("/s", "t.s"), "", null, type("t.s", prop("r", 0, 1)));
		assertArrayEquals(new String[] { "" }, resources(noMeta).get(0).getDescLines());
	}

	@Test
	public void unknownPropertyTypeIsRejected() {
		DeviceModel model = model(res("/s", "t.s"), "", null, type("t.s", prop("r", 10, 1)));
		try {
			new DeviceDataProxy("device_def.json", model);
			fail("type 10 accepted");
		} catch (UnknownPropertyTypeException e) {
			assertEquals("Unknown type : 10", e.getMessage());
		}
	}
}
