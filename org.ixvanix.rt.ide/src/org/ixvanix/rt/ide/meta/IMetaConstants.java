/*
 * Shared names for the build.info location, its property keys and its header comment. Implementing
 * classes use them unqualified, along with the inherited model constants.
 */
package org.ixvanix.rt.ide.meta;

import org.ixvanix.rt.product.meta.IModelConstants;

public interface IMetaConstants extends IModelConstants {
	/**
	 * The paths are relative to the project location and use forward slashes.
	 */
	public static final String FILE_NAME_BUILD_INFO = "build.info";
	public static final String PATH_BUILD_OUTPUT = "build/output";
	public static final String PATH_BUILD_CONFIGS = "build/configs";

	
	public static final String PROP_NAME_BOARD = "board";
	public static final String PROP_NAME_OPTION = "option";
	
	public static final String PROP_COMMENT_BUILD_INFO = "Tizen RT build information";
  }
