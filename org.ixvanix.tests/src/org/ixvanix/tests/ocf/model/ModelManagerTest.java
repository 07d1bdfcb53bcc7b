/*
 * ModelManager's rules: the shipped built-in and extension models, the one-ResourceType-entry-per-
 * resource rule when resources are added and removed by full URI, and the custom model store.
 */
package org.ixvanix.tests.ocf.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.ixvanix.ocf.core.model.ModelManager;
import org.ixvanix.ocf.core.model.ext.ExtDeviceModel;
import org.ixvanix.ocf.core.model.json.Collection;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.model.json.ResourceType;
import org.ixvanix.ocf.core.model.json.Single;
import org.ixvanix.ocf.rt.IOcfRtConstants;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

public class ModelManagerTest {

	/**
	 * Lets thrown take lambdas that throw checked exceptions.
	 */
	interface Call {
		void run() throws Exception;
	}

	/** The class of what the call throws, or null. */
	static Class<?> thrown(Call call) {
		// The exact class is returned so tests compare it by equality; only Exception is caught,
		// and an Error still propagates.
		try {
			call.run();
			return null;
		} catch (Exception e) {
			return e.getClass();
		}
	}

	static String name(DeviceModel model) {
		return model.getDevice().get(0).getSpecification().getDevice().getDeviceName();
	}

	/** First types of the first device's resources in view order: collection links, then singles. */
	static List<String> resourceTypes(DeviceModel model) {
		List<String> types = new ArrayList<>();
		// A collection's own type is not added, only its links' first types; entryTypes drops
		// "oic.wk.col" to match.
		for (Collection collection : model.getDevice().get(0).getResources().getCollection()) {
			collection.getLinks().forEach(link -> types.add(link.getTypes().get(0)));
		}
		model.getDevice().get(0).getResources().getSingle().forEach(s -> types.add(s.getTypes().get(0)));
		return types;
	}

	/**
	 * Type names of the model's ResourceType entries, leaving out "oic.wk.col" entries so they
	 * don't count against resources.
	 */
	static List<String> entryTypes(DeviceModel model) {
		return model.getResourceTypes().stream().map(ResourceType::getType)
				.filter(t -> !t.equals("oic.wk.col")).collect(Collectors.toList());
	}

	@Test
	public void shippedModelsHoldOneTypeEntryPerResource() throws Exception {
		Map<String, DeviceModel> builtIn = ModelManager.loadDeviceModels();
		Map<String, DeviceModel> ext = ExtDeviceModel.getExtDeviceModel();
		// At least three built-ins, and at least one has a collection with two or more links; the
		// next test takes link 1 of such a collection.
		assertTrue(builtIn.size() >= 3);
		assertTrue(builtIn.values().stream().anyMatch(m -> m.getDevice().get(0).getResources().getCollection()
				.stream().anyMatch(c -> c.getLinks().size() > 1)));
		assertTrue(ext.values().stream().anyMatch(m -> name(m).equals(IOcfRtConstants.DEVICE_NAME_LAMP_SAMPLE)));

		List<DeviceModel> all = new ArrayList<>(builtIn.values());
		all.addAll(ext.values());
		for (DeviceModel model : all) {
			List<String> resources = resourceTypes(model);
			List<String> entries = entryTypes(model);
			// Both lists are sorted, so only the counts of each type are compared: a type used by
			// two resources must have two entries.
			resources.sort(null);
			entries.sort(null);
			assertEquals(resources, entries, name(model));
			assertTrue(model.getMeta().getResDesc().size() > 0, name(model));
		}
	}

	@Test
	public void addAndRemoveByFullUriKeepTheTypeEntries() throws Exception {
		// The first built-in with a collection; get throws if there is none.
		DeviceModel strip = ModelManager.loadDeviceModels().values().stream()
				.filter(m -> !m.getDevice().get(0).getResources().getCollection().isEmpty()).findFirst().get();
		Collection outlets = strip.getDevice().get(0).getResources().getCollection().get(0);
		// The full URI is the collection's URI followed directly by the link's URI, with no
		// separator added.
		String linkUri = outlets.getUri() + outlets.getLinks().get(1).getUri();
		int entries = strip.getResourceTypes().size();

		// Removing the second link leaves one link and one type entry fewer.
		ModelManager.removeResource(strip, linkUri);
		assertEquals(1, outlets.getLinks().size());
		assertEquals(entries - 1, strip.getResourceTypes().size());
		// An unknown URI throws nothing and leaves the entries as they were.
		ModelManager.removeResource(strip, "/no/such/uri");
		assertEquals(entries - 1, strip.getResourceTypes().size());

		String type = outlets.getLinks().get(0).getTypes().get(0);
		// Re-added as a single at the same URI with the remaining link's type; with the flag true
		// the test expects policy 3 and the link's interfaces, and one type entry added back.
		ModelManager.addPredefinedResource(strip, type, linkUri, true);
		Single added = strip.getDevice().get(0).getResources().getSingle()
				.stream().filter(s -> s.getUri().equals(linkUri)).findFirst().get();
		assertEquals(3, added.getPolicy());
		assertEquals(outlets.getLinks().get(0).getInterfaces(), added.getInterfaces());
		assertEquals(entries, strip.getResourceTypes().size());

		// An unknown type throws FileNotFoundException and adds no entry.
		assertEquals(FileNotFoundException.class, thrown(() -> ModelManager.addPredefinedResource(strip, "x.unknown.type", "/x", false)));
		assertEquals(entries, strip.getResourceTypes().size());

		// The second resource of a type takes the second entry of that type, so its removal
		// takes that entry away and leaves the first.
		DeviceModel twins = new Gson().fromJson("{\"device\":[{\"resources\":{\"single\":["
				+ "{\"uri\":\"/a\",\"types\":[\"t\"]},{\"uri\":\"/b\",\"types\":[\"t\"]}]}}],"
				+ "\"resourceTypes\":[{\"type\":\"t\",\"properties\":[{\"key\":\"first\"}]},"
				+ "{\"type\":\"t\",\"properties\":[{\"key\":\"second\"}]}]}", DeviceModel.class);
		// Two entries of t and two resources: removing /b leaves one entry, the one keyed "first",
		// and /a as the only single.
		ModelManager.removeResource(twins, "/b");
		assertEquals(1, twins.getResourceTypes().size());
		assertEquals("first", twins.getResourceTypes().get(0).getProperties().get(0).getKey());
		assertEquals("/a", twins.getDevice().get(0).getResources().getSingle().get(0).getUri());
	}

	@Test
	public void customModelsAreStoredUnderUniqueNames() throws Exception {
		DeviceModel light = ModelManager.loadDeviceModels().get("light");
		// System.nanoTime makes the key new on each run, so earlier runs' stored models don't
		// collide with it.
		String key = "store" + System.nanoTime();

		ModelManager.addDeviceModelToCustom(key, light);
		assertEquals(name(light), name(ModelManager.loadCustomDeviceModels().get(key)));
		// A second store under the same key throws IllegalArgumentException.
		assertEquals(IllegalArgumentException.class, thrown(() -> ModelManager.addDeviceModelToCustom(key, light)));
		// A key naming folders that don't exist throws IOException.
		assertEquals(IOException.class, thrown(() -> ModelManager.addDeviceModelToCustom("no/such/folder/" + key, light)));
	}
}
