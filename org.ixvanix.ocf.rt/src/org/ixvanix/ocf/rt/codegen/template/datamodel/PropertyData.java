/*
 * Describes one property: its key, unique name, constant-variable name, value type, read and write
 * flags, and a description that can be split into lines.
 */
package org.ixvanix.ocf.rt.codegen.template.datamodel;

public class PropertyData {
	private String key;
	private String uniqueName;
	private String globalConstVar;
	private PropertyType type;
	private boolean readable;
	private boolean writable;
	private String desc;
	
	public PropertyData(String key, String uniqueName,
			String globalConstVar, PropertyType type, boolean readable,
			boolean writable, String desc) {
		this.key = key;
		this.uniqueName = uniqueName;
		this.globalConstVar = globalConstVar;
		this.type = type;
		this.readable = readable;
		this.writable = writable;
		this.desc = desc;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getUniqueName() {
		return uniqueName;
	}
	
	public String getGlobalConstVar() {
		return globalConstVar;
	}
	
	public PropertyType getType() {
		return type;
	}
	
	public boolean getReadable() {
		return readable;
	}
	
	public boolean getWritable() {
		return writable;
	}
	
	/**
	 * Returns null when no description was given. Otherwise the text is split on "\n" only, so
	 * "a\nb\n" yields ["a", "b"] because trailing empty strings are dropped, and CRLF text keeps a
	 * "\r" at the end of each line.
	 */
	public String[] getDescLines() {
		if(desc == null) {
			return null;
		} else {
			String[] lines = desc.split("\n");
			return lines;
		}
	}
}
