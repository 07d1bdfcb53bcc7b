/*
 * Names of the XML Schemas that the board spec files are validated against. The schema files
 * lie beside MetaModelUtil in this bundle.
 */
package org.ixvanix.rt.product.meta;

public interface IModelConstants {
	public static final String SCHEMA_BUILD = "buildSpec.xsd";
	public static final String SCHEMA_FLASH = "flashSpec.xsd";
	public static final String SCHEMA_DEBUG = "debugSpec.xsd";
}
