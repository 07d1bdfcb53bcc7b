/*
 * Describes one resource by URI, unique name, constant-variable name, description and property
 * list. It derives the resource's C handler filename from the unique name and scans its properties
 * to decide whether any read or write handlers are needed.
 */
package org.ixvanix.ocf.rt.codegen.template.datamodel;

import java.util.ArrayList;

public class ResourceData {
	private String uri;
	private String uniqueName;
	private String globalConstVar;
	private ArrayList<PropertyData> propertyDatas;
	private String desc;

	public ResourceData(String uri, String uniqueName, String globalConstVar,
			ArrayList<PropertyData> propertyDatas, String desc) {
		this.uri = uri;
		this.uniqueName = uniqueName;
		this.globalConstVar = globalConstVar;
		this.propertyDatas = propertyDatas;
		this.desc = desc;
	}

	public String getUri() {
		return uri;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	/**
	 * For uniqueName "light" this gives "resource_light.c"; a null uniqueName yields
	 * "resource_null.c".
	 */
	public String getResourceHandlerFilename() {
		return new StringBuilder("resource_").append(uniqueName).append(".c")
				.toString();
	}

	public String getGlobalConstVar() {
		return globalConstVar;
	}

	public ArrayList<PropertyData> getPropertyDatas() {
		return propertyDatas;
	}
	
	/**
	 * Follows the same rule as PropertyData: null without a description, otherwise lines split on
	 * "\n" with trailing empty lines dropped.
	 */
	public String[] getDescLines() {
		if(desc == null) {
			return null;
		} else {
			String[] lines = desc.split("\n");
			return lines;
		}
	}
	
	/**
	 * Both scans stop at the first match and return false for an empty list; a null property list
	 * throws NullPointerException.
	 */
	public boolean hasReadableProps() {
		for(PropertyData p : propertyDatas) {
			if(p.getReadable()) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasWritableProps() {
		for(PropertyData p : propertyDatas) {
			if(p.getWritable()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True when at least one property is readable or writable, so a resource whose properties are
	 * neither needs no handlers.
	 */
	public boolean needHandlers() {
		if(this.hasReadableProps() == false && this.hasWritableProps() == false) {
			return false;
		}
		
		return true;
	}
}
