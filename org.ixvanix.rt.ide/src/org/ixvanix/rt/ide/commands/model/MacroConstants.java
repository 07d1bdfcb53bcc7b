/*
 * Macro names in the TIZEN namespace, each built from the namespace, a dot and a key, e.g.
 * TIZEN.app_name; the app name has both a lower-case and an upper-case key.
 */
package org.ixvanix.rt.ide.commands.model;

/**
 * {@link MacroConstants} has macro name constants.
 */
public interface MacroConstants {
	public static final String NAMESPACE_TIZEN = "TIZEN";

	public static final String MACRO_APP_NAME = NAMESPACE_TIZEN + ".app_name";
	public static final String MACRO_APP_NAME_UPPER_CASE = NAMESPACE_TIZEN + ".APP_NAME";
	public static final String MACRO_APP_TITLE = NAMESPACE_TIZEN + ".app_title";
	public static final String MACRO_APP_PATH = NAMESPACE_TIZEN + ".app_path";
	public static final String MACRO_PROJ_PATH = NAMESPACE_TIZEN + ".proj_path";
}
