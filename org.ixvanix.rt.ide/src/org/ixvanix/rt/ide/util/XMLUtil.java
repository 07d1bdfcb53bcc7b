/*
 * Reads an XML file into a DOM document and finds nodes in it with XPath expressions. Failures
 * give null.
 */
package org.ixvanix.rt.ide.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {

	/**
	 * @return the parsed document, or null when the file is missing or not well-formed
	 */
	public static Document readXML(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the first node the expression selects from node, or null
	 */
	public static Node getDOMNode(Node node, String xpath) {
		try {
			return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			return null;
		}
	}

	/**
	 * @return all nodes the expression selects from node, or null
	 */
	public static NodeList getDOMNodes(Node node, String xpath) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}
	}
}
