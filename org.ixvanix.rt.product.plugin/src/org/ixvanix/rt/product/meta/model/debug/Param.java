/*
 * Element <param prefix="..." value="..."/> of a debug spec: one server argument, written as the
 * prefix, a space and the value.
 */
package org.ixvanix.rt.product.meta.model.debug;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Param {
	@XmlAttribute(name = "prefix")
	protected String prefix;
	@XmlAttribute(name = "value")
	protected String value;

	public String getPrefix() {
		return prefix;
	}

	public String getValue() {
		return value;
	}
}
