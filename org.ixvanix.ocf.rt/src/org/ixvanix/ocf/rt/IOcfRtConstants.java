/*
 * Shared string constants for code generation: paths into the source tree, the classpath folder
 * holding the templates, names of the generated C, header, make and definition files, and sample
 * lamp resource names, each paired with its own template file name.
 */
package org.ixvanix.ocf.rt;

public interface IOcfRtConstants {
	/**
	 * Line separator written into generated code, fixed to a newline whatever the host platform
	 * is.
	 */
	public static final String LINE_DELIMITER_FOR_CODE_GEN = "\n";
	
	public static final String DEFAULT_ST_FILE_LOCATION = "apps/examples/st_things";
	
	public static final String DEFAULT_ST_APP_CONTENTS_LOCATION = "apps/examples/st_things/contents";
	
	public static final String DEFAULT_FS_CONTENTS_LOCATION = "tools/fs/contents";
	
	/**
	 * Starts and ends with a slash, so a template file name can be appended directly to it.
	 */
	public static final String FOLDER_CODEGEN_TEMPLATES = "/org/ixvanix/ocf/rt/codegen/templates/";
	
	public static final String FOLDER_EXT_DEVICE_MODEL = "resources/extdevicemodel/";
	
	public static final String FILE_DEVICE_DEF_JSON = "device_def.json";
	
	public static final String FILE_MAIN_C = "st_things_main.c";
	
	public static final String FILE_THINGS_H = "things.h";
	
	public static final String FILE_THINGS_C = "things.c";
	
	public static final String FILE_MAKEFILE = "Makefile";
	
	public static final String FILE_MAKE_DEFS = "Make.defs";
	
	public static final String FILE_COMMON_HANDLERS_C = "common_handlers.c";
	
	public static final String RESOURCE_HANDLERS_C_PREFIX = "resource";
	
	/**
	 * Derived from the prefix above, so it evaluates to "resource.c.tpl", and renaming the prefix
	 * also renames this template.
	 */
	public static final String FILE_RESOURCE_HANDLERS_C_TPL = RESOURCE_HANDLERS_C_PREFIX + ".c.tpl";
	
	public static final String FILE_EXTENSION_BACKUP = "bak";
	
	public static final String FILE_CERTIFICATE = "certificate";
	
	public static final String FILE_PRIVATEKEY = "privatekey";
	
	public static final String FOLDER_SAMPLE = "sample/";
	
	public static final String DEVICE_NAME_LAMP_SAMPLE = "Example Lamp (sample)";
	
	/**
	 * Each sample resource name below is followed by the template file used to generate that
	 * resource's handlers.
	 */
	public static final String RESOURCE_LAMP_SWITCH = "switch_main_0";
	
	public static final String FILE_RESOURCE_LAMP_SWITCH_TPL = "resource_lamp_switch.c.tpl";
	
	public static final String RESOURCE_LAMP_DIMMING = "switchlevel_main_0";
	
	public static final String FILE_RESOURCE_LAMP_DIMMING_TPL = "resource_lamp_dimming.c.tpl";
	
	public static final String RESOURCE_LAMP_CT = "colortemperature_main_0";
	
	public static final String FILE_RESOURCE_LAMP_CT_TPL = "resource_lamp_ct.c.tpl";
}
