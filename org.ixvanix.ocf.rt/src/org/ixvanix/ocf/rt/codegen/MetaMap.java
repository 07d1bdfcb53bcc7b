/*
 * Indexes a Meta's resource descriptions, property descriptions and restrictions by resource URI
 * and property name for direct lookup. All three maps are built once in the constructor and are
 * not changed afterwards. Each getter returns null when the URI or property has no entry.
 */
package org.ixvanix.ocf.rt.codegen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ixvanix.ocf.core.model.json.Meta;
import org.ixvanix.ocf.core.model.json.PropDesc;
import org.ixvanix.ocf.core.model.json.ResDesc;
import org.ixvanix.ocf.core.model.json.Restriction;

public class MetaMap {
	/**
	 * Read by the map builders, so the constructor assigns it before calling any of them.
	 */
	private Meta meta;
	private HashMap<String, ResDesc> resDescMap;
	private HashMap<String, HashMap<String, PropDesc>> propDescMap;
	private HashMap<String,HashMap<String, List<Restriction>>> restrictionsMap;

	public MetaMap(Meta meta) {
		this.meta = meta;
		this.resDescMap = makeResDescMap();
		this.propDescMap = makePropDescMap();
		this.restrictionsMap = makeRestrictionsMap();
	}

	private HashMap<String, ResDesc> makeResDescMap() {
		HashMap<String, ResDesc> resourceDescMap = new HashMap<String, ResDesc>();
		for(ResDesc resDesc : meta.getResDesc()) {
			// A later ResDesc for the same URI replaces an earlier one.
			resourceDescMap.put(resDesc.getResourceUri(), resDesc);
		}
		return resourceDescMap;
	}

	private HashMap<String,HashMap<String, PropDesc>> makePropDescMap() {
		HashMap<String,HashMap<String, PropDesc>> propertyDescMap = new HashMap<String, HashMap<String, PropDesc>>();
		for (PropDesc propDesc : meta.getPropDesc()) {
			String uri = propDesc.getResourceUri();
			String prop = propDesc.getProperty();
			HashMap<String, PropDesc> innerMap;
			// The outer map is keyed by URI and the inner map by property name. A later PropDesc
			// for the same pair replaces the earlier one.
			if(!propertyDescMap.containsKey(uri)) {
				innerMap = new HashMap<String, PropDesc>();
				propertyDescMap.put(uri, innerMap);
			} else {
				innerMap = propertyDescMap.get(uri);
			}
			innerMap.put(prop, propDesc);
		}
		return propertyDescMap;
	}

	private HashMap<String, HashMap<String, List<Restriction>>> makeRestrictionsMap() {
		HashMap<String, HashMap<String, List<Restriction>>> restrictionMap = new HashMap<String, HashMap<String, List<Restriction>>>();
		for(Restriction restriction : meta.getRestrictions()) {
			String uri = restriction.getResourceUri();
			String prop = restriction.getProperty();
			HashMap<String, List<Restriction>> innerMap;
			if(!restrictionMap.containsKey(uri)) {
				innerMap = new HashMap<String, List<Restriction>>();
				restrictionMap.put(uri, innerMap);
			} else {
				innerMap = restrictionMap.get(uri);
			}
			List<Restriction> restrictions;
			// Unlike descriptions, restrictions for the same URI and property accumulate in a
			// list, in the order they appear in Meta.
			if(!innerMap.containsKey(prop)) {
				restrictions = new ArrayList<Restriction>();
				innerMap.put(prop, restrictions);
			} else {
				restrictions = innerMap.get(prop);
			}
			restrictions.add(restriction);
		}
		return restrictionMap;
	}

	public String getResDesc(String uri) {
		if(resDescMap.get(uri) != null)
			return resDescMap.get(uri).getDesc();
		return null;
	}

	public String getPropDesc(String uri, String prop) {
		if(propDescMap.get(uri) != null && propDescMap.get(uri).get(prop) != null)
			return propDescMap.get(uri).get(prop).getDesc();
		return null;
	}

	public List<Restriction> getRestrictions(String uri, String prop) {
		if(restrictionsMap.get(uri) != null && restrictionsMap.get(uri).get(prop) != null) {
			// Returns the stored list itself, so changes made by a caller show up in later
			// lookups.
			return restrictionsMap.get(uri).get(prop);
		}
		return null;
	}
}
