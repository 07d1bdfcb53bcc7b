/*
 * Root element <flash name="..."> of a board's flash spec: the <executors> list of commands and
 * the <options> list of option names the user picks from before flashing.
 */
package org.ixvanix.rt.product.meta.model.flash;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "flash")
@XmlAccessorType(XmlAccessType.FIELD)
public class Flash {
	/**
	 * JAXB does not enforce required when unmarshalling, and MetaModelUtil loads without
	 * validating, so this can be null if <executors> is missing.
	 */
	@XmlElement(name = "executors", required = true)
	protected Executors executors;
	@XmlElement(name = "options", required = true)
	protected Options options;
	/**
	 * Optional attribute; null when absent.
	 */
	@XmlAttribute(name = "name")
	protected String name;

	public Executors getExecutors() {
		return executors;
	}

	public Options getOptions() {
		return options;
	}

	public String getName() {
		return name;
	}

	/**
	 * Static, so JAXB can create it without an enclosing Flash instance.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Executors {
		@XmlElement(name = "execute")
		protected List<Execute> execute;

		public List<Execute> getExecute() {
			// Created on first call, so an <executors> with no <execute> children gives an empty
			// list rather than null.
			if (execute == null) {
				execute = new ArrayList<>();
			}
			return execute;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Options {
		/**
		 * Each <option> is read as its text, in document order.
		 */
		@XmlElement(name = "option")
		protected List<String> option;

		public List<String> getOption() {
			if (option == null) {
				option = new ArrayList<>();
			}
			return option;
		}
	}
}
