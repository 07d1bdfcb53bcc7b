/*
 * Element <commands> of a build spec: its <command> children in document order.
 */
package org.ixvanix.rt.product.meta.model.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Commands {
	@XmlElement(name = "command")
	protected List<Command> command;

	public List<Command> getCommand() {
		if (command == null) {
			command = new ArrayList<>();
		}
		return command;
	}
}
