/*
 * Stand-in for CDT's org.eclipse.cdt.ui.CodeGeneration (Eclipse CDT is not served by any registry
 * here). Only getFileComment, which the OCF code generator puts at the top of each generated C
 * file: a C block comment naming the unit's file, its lines ended by the given delimiter.
 */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.ITranslationUnit;

public class CodeGeneration {

	private CodeGeneration() {
	}

	/**
	 * For "things.c" this gives three lines: the comment opener, " * things.c" and the closer.
	 * Null for a null unit, as CDT gives null when it has no comment to offer.
	 */
	public static String getFileComment(ITranslationUnit tu, String lineDelimiter) {
		if (tu == null) {
			return null;
		}
		return "/*" + lineDelimiter + " * " + tu.getElementName() + lineDelimiter + " */";
	}
}
