/*
 * Root element <debugs> of a board's debug spec: one <debug> per debugger setup.
 */
package org.ixvanix.rt.product.meta.model.debug;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "debugs")
@XmlAccessorType(XmlAccessType.FIELD)
public class Debugs {
	@XmlElement(name = "debug")
	protected List<Debug> debug;

	public List<Debug> getDebug() {
		if (debug == null) {
			debug = new ArrayList<>();
		}
		return debug;
	}
}
