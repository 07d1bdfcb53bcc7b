/*
 * Reads the board spec files (build, flash and debug XML) into their JAXB models and validates
 * them against the XML Schemas shipped beside this class. The JAXB contexts are created with the
 * model's class loader, which finds the JAXB runtime named in each model package's
 * jaxb.properties inside OSGi. Loading does not validate; an invalid file makes validation throw
 * SAXException, an unreadable one IOException.
 */
package org.ixvanix.rt.product.meta.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.ixvanix.rt.product.meta.IModelConstants;
import org.ixvanix.rt.product.meta.model.build.Build;
import org.ixvanix.rt.product.meta.model.debug.Debugs;
import org.ixvanix.rt.product.meta.model.flash.Flash;
import org.xml.sax.SAXException;

public class MetaModelUtil {
	public enum MODEL_TYPE {
		BUILD, FLASH, DEBUG
	}

	public static Build loadBuildModel(File file) throws JAXBException {
		return (Build) loadModel(Build.class, file);
	}

	public static Flash loadFlashModel(File file) throws JAXBException {
		return (Flash) loadModel(Flash.class, file);
	}

	public static Debugs loadDebugModel(File file) throws JAXBException {
		return (Debugs) loadModel(Debugs.class, file);
	}

	public static void validateBuildFile(File file) throws SAXException, IOException {
		validate(IModelConstants.SCHEMA_BUILD, file);
	}

	public static void validateFlashFile(File file) throws SAXException, IOException {
		validate(IModelConstants.SCHEMA_FLASH, file);
	}

	public static void validateDebugFile(File file) throws SAXException, IOException {
		validate(IModelConstants.SCHEMA_DEBUG, file);
	}

	/**
	 * A root element other than the model's own gives an UnmarshalException.
	 */
	private static Object loadModel(Class<?> modelClass, File file) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(modelClass.getPackage().getName(),
				modelClass.getClassLoader());
		return context.createUnmarshaller().unmarshal(file);
	}

	private static void validate(String schemaName, File file) throws SAXException, IOException {
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = factory.newSchema(MetaModelUtil.class.getResource(schemaName));
		// Opened here so that a file that cannot be read fails with IOException, not as a parse error.
		try (InputStream in = new FileInputStream(file)) {
			schema.newValidator().validate(new StreamSource(in, file.toURI().toString()));
		}
	}
}
