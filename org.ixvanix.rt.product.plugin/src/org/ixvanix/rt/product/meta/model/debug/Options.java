/*
 * Element <options> of a debug spec: a value the user supplies before debugging, with its name
 * (which becomes a macro), its type ("file"), a folder (path) and a file name or wildcard filter.
 */
package org.ixvanix.rt.product.meta.model.debug;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Options {
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "type", required = true)
	protected String type;
	@XmlAttribute(name = "path")
	protected String path;
	@XmlAttribute(name = "filter")
	protected String filter;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getFilter() {
		return filter;
	}
}
