/*
 * Stand-in for CDT's org.eclipse.cdt.core.model.CoreModelUtil (Eclipse CDT is not served by any
 * registry here). Only findTranslationUnit, which the OCF code generator calls to get a unit for
 * a generated C file; the unit it returns names that file.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IFile;

public class CoreModelUtil {

	private CoreModelUtil() {
	}

	/**
	 * Null for a null file; otherwise a unit that answers the file's name.
	 */
	public static ITranslationUnit findTranslationUnit(IFile file) {
		if (file == null) {
			return null;
		}
		final String name = file.getName();
		return new ITranslationUnit() {
			@Override
			public String getElementName() {
				return name;
			}
		};
	}
}
