/*
 * Element <debug name="..." type="..."> of a debug spec: the server command for each host
 * (<execute>) and at most one <options> element describing a value the user supplies.
 */
package org.ixvanix.rt.product.meta.model.debug;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Debug {
	@XmlElement(name = "execute", required = true)
	protected List<Execute> execute;
	@XmlElement(name = "options")
	protected Options options;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "type")
	protected String type;

	public List<Execute> getExecute() {
		if (execute == null) {
			execute = new ArrayList<>();
		}
		return execute;
	}

	public Options getOptions() {
		return options;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
