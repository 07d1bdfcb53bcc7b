/*
 * Element <command> of a build spec. The attributes name the command, give the program or shell
 * line to run (command), its working directory (path), whether it runs through a shell (shellcmd,
 * the text "true") and which shell. The content is mixed: text and <param> elements, each param
 * one argument after the command.
 */
package org.ixvanix.rt.product.meta.model.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlMixed;

@XmlAccessorType(XmlAccessType.FIELD)
public class Command {
	@XmlMixed
	@XmlElementRef(type = Param.class)
	protected List<Object> content;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "command", required = true)
	protected String command;
	@XmlAttribute(name = "path")
	protected String path;
	@XmlAttribute(name = "shellcmd")
	protected String shellcmd;
	@XmlAttribute(name = "shell")
	protected String shell;

	/**
	 * Text nodes come as String, param elements as {@link Param}.
	 */
	public List<Object> getContent() {
		if (content == null) {
			content = new ArrayList<>();
		}
		return content;
	}

	public String getName() {
		return name;
	}

	public String getCommand() {
		return command;
	}

	public String getPath() {
		return path;
	}

	public String getShellcmd() {
		return shellcmd;
	}

	public String getShell() {
		return shell;
	}
}
