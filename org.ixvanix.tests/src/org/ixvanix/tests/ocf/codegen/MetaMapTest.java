/*
 * Tests of MetaMap's lookups: descriptions by URI and by URI and property, a later entry
 * replacing an earlier one, restrictions collected in order, and null for what meta lacks.
 */
package org.ixvanix.tests.ocf.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.ixvanix.ocf.core.model.json.Meta;
import org.ixvanix.ocf.core.model.json.Restriction;
import org.ixvanix.ocf.rt.codegen.MetaMap;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

/**
 * Builds one Meta from inline JSON and checks each MetaMap lookup on it: the JSON holds duplicate
 * entries and entries for another URI, so each assertion shows whether the map keys on URI, or on
 * URI and property, and which duplicate it keeps.
 */
public class MetaMapTest {

	@Test
	public void descriptionsAndRestrictionsAreFoundByUriAndProperty() {
		// The JSON uses single quotes, which are turned into double quotes before Gson parses it;
		// /a has two resDesc entries and two propDesc entries for p, and /b's restriction sits
		// between the two /a restrictions.
		String json = "{'resDesc':[{'resourceUri':'/a','desc':'old'},{'resourceUri':'/a','desc':'new'},"
				+ "{'resourceUri':'/b','desc':'b'}],"
				+ "'propDesc':[{'resourceUri':'/a','property':'p','desc':'a.p'},"
				+ "{'resourceUri':'/b','property':'p','desc':'b.p'},{'resourceUri':'/a','property':'p','desc':'a.p2'}],"
				+ "'restrictions':[{'resourceUri':'/a','property':'p','value':'0 ~ 10'},"
				+ "{'resourceUri':'/b','property':'p','value':'x'},{'resourceUri':'/a','property':'p','value':'even'}]}";
		MetaMap map = new MetaMap(new Gson().fromJson(json.replace('\'', '"'), Meta.class));

		// Both /a entries name the same URI, and "new" is expected over "old", so the later entry
		// replaces the earlier.
		assertEquals("new", map.getResDesc("/a"));
		assertEquals("b", map.getResDesc("/b"));
		assertEquals("a.p2", map.getPropDesc("/a", "p"));
		assertEquals("b.p", map.getPropDesc("/b", "p"));
		// The /b restriction between the two /a entries is skipped and the order of the rest is
		// kept, so restrictions are collected by URI and property, not by position.
		assertEquals(List.of("0 ~ 10", "even"),
				map.getRestrictions("/a", "p").stream().map(Restriction::getValue).collect(Collectors.toList()));

		assertNull(map.getResDesc("/c"));
		assertNull(map.getPropDesc("/a", "q"));
		assertNull(map.getPropDesc("/c", "p"));
		// /b has a restriction on p only, so asking for q gives null rather than an empty list.
		assertNull(map.getRestrictions("/b", "q"));
		assertNull(map.getRestrictions("/c", "p"));
	}
}
