/*
 * Stand-in for CDT's org.eclipse.cdt.core.model.ITranslationUnit (Eclipse CDT is not served by
 * any registry here). Only the member the stand-in CodeGeneration uses: the C source file's name.
 */
package org.eclipse.cdt.core.model;

public interface ITranslationUnit {

	/**
	 * The file name of the unit, e.g. "things.c".
	 */
	String getElementName();
}
