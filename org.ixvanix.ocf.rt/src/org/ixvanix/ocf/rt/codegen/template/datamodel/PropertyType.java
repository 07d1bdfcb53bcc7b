/*
 * Lists the value kinds a property may have: the scalars, object, bytes, and arrays of integer,
 * double, string or object.
 */
package org.ixvanix.ocf.rt.codegen.template.datamodel;

public enum PropertyType {
	BOOLEAN,
	INTEGER,
	DOUBLE,
	STRING,
	OBJECT,
	BYTES,
	INTEGER_ARRAY,
	DOUBLE_ARRAY,
	STRING_ARRAY,
	OBJECT_ARRAY,
}
