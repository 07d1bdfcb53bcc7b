/*
 * Root element <build> of a board's build spec: the list of named commands.
 */
package org.ixvanix.rt.product.meta.model.build;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "build")
@XmlAccessorType(XmlAccessType.FIELD)
public class Build {
	@XmlElement(name = "commands", required = true)
	protected Commands commands;

	public Commands getCommands() {
		return commands;
	}
}
