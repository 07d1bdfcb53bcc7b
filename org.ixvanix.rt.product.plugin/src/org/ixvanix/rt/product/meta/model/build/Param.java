/*
 * Element <param> inside a build spec's <command>: its text is one argument of the command.
 */
package org.ixvanix.rt.product.meta.model.build;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "param")
@XmlAccessorType(XmlAccessType.FIELD)
public class Param {
	@XmlValue
	protected String value;

	public String getValue() {
		return value;
	}
}
