/*
 * Element <execute> of a debug spec: the server program (command), its working directory (path),
 * the host it is meant for (os, bit) and its <params>.
 */
package org.ixvanix.rt.product.meta.model.debug;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Execute {
	@XmlElement(name = "params", required = true)
	protected Params params;
	@XmlAttribute(name = "command", required = true)
	protected String command;
	@XmlAttribute(name = "path")
	protected String path;
	@XmlAttribute(name = "os", required = true)
	protected String os;
	@XmlAttribute(name = "bit", required = true)
	protected String bit;

	public Params getParams() {
		return params;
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

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Params {
		@XmlElement(name = "param")
		protected List<Param> param;

		public List<Param> getParam() {
			if (param == null) {
				param = new ArrayList<>();
			}
			return param;
		}
	}
}
