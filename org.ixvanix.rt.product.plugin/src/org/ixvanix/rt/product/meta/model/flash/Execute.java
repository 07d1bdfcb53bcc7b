/*
 * Element <execute> of a flash spec: a named command with its working directory (path) and the
 * host it is meant for (os, bit).
 */
package org.ixvanix.rt.product.meta.model.flash;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Execute {
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "command", required = true)
	protected String command;
	@XmlAttribute(name = "path")
	protected String path;
	@XmlAttribute(name = "os")
	protected String os;
	@XmlAttribute(name = "bit")
	protected String bit;

	public String getName() {
		return name;
	}

	public String getCommand() {
		return command;
	}

	public String getPath() {
		return path;
	}

	public String getOs() {
		return os;
	}

	public String getBit() {
		return bit;
	}
}
