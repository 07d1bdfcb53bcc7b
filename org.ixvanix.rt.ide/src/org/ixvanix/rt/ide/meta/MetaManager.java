/*
 * Loads a board's build, flash and debug spec XML files from build/configs/<board> under the
 * project. Each loader takes the same three steps in order: locate the file, validate it for its
 * model type, then unmarshal it with MetaModelUtil. A missing file raises MetaNotFoundException, a
 * SAXException during validation raises InvalidMetaException, and any other validation failure or
 * a JAXBException raises MetaLoadException. Validation always runs before loading, so a model is
 * never built from a file that failed validation.
 */
package org.ixvanix.rt.ide.meta;

import java.io.File;

import javax.xml.bind.JAXBException;

import org.eclipse.core.resources.IProject;
import org.ixvanix.rt.ide.exception.InvalidMetaException;
import org.ixvanix.rt.ide.exception.MetaLoadException;
import org.ixvanix.rt.ide.exception.MetaNotFoundException;
import org.ixvanix.rt.product.meta.model.build.Build;
import org.ixvanix.rt.product.meta.model.debug.Debugs;
import org.ixvanix.rt.product.meta.model.flash.Flash;
import org.ixvanix.rt.product.meta.util.MetaModelUtil;
import org.ixvanix.rt.product.meta.util.MetaModelUtil.MODEL_TYPE;
import org.xml.sax.SAXException;

public class MetaManager implements IMetaConstants {

	/**
	 * Private constructor; all members are static.
	 */
	private MetaManager() {

	}

	public static Build loadBuildMeta(IProject project, String board)
			throws MetaNotFoundException, InvalidMetaException, MetaLoadException {
		// Each loader uses a fixed file name: ".buildSpec.xml", ".flashSpec.xml" or ".debugSpec.xml".
		File metaFile = getMetaFile(project, board, ".buildSpec.xml");
		validateMetaFile(MODEL_TYPE.BUILD, metaFile);
		try {
			Build model = MetaModelUtil.loadBuildModel(metaFile);
			return model;
		} catch (JAXBException e) {
			throw new MetaLoadException(e);
		}
	}

	public static Flash loadFlashMeta(IProject project, String board)
			throws MetaNotFoundException, InvalidMetaException, MetaLoadException {
		File metaFile = getMetaFile(project, board, ".flashSpec.xml");
		validateMetaFile(MODEL_TYPE.FLASH, metaFile);
		try {
			Flash model = MetaModelUtil.loadFlashModel(metaFile);
			return model;
		} catch (JAXBException e) {
			throw new MetaLoadException(e);
		}
	}

	public static Debugs loadDebugMeta(IProject project, String board)
			throws MetaNotFoundException, InvalidMetaException, MetaLoadException {
		File metaFile = getMetaFile(project, board, ".debugSpec.xml");
		validateMetaFile(MODEL_TYPE.DEBUG, metaFile);
		try {
			Debugs model = MetaModelUtil.loadDebugModel(metaFile);
			return model;
		} catch (JAXBException e) {
			throw new MetaLoadException(e);
		}
	}

	/**
	 * Builds the path without checking it exists, e.g. "/ws/proj" with board "b1" gives
	 * "/ws/proj/build/configs/b1/.buildSpec.xml". A null board becomes the segment "null" through
	 * string concatenation.
	 */
	public static String getMetaFilePath(IProject project, String board, String metaFileName) {
		String configPath = project.getLocation().toString() + File.separator + PATH_BUILD_CONFIGS;
		String metaFilePath = configPath + File.separator + board + File.separator + metaFileName;
		return metaFilePath;
	}

	private static File getMetaFile(IProject project, String board, String metaFileName)
			throws MetaNotFoundException {
		String metaFilePath = getMetaFilePath(project, board, metaFileName);
		File metaFile = new File(metaFilePath);
		// Fails early so the validator and loader always receive an existing file.
		if (metaFile == null || !metaFile.exists()) {
			throw new MetaNotFoundException(metaFileName + " file not exist : " + metaFile.toString());
		}
		return metaFile;
	}

	private static void validateMetaFile(MODEL_TYPE type, File metaFile)
			throws InvalidMetaException, MetaLoadException {
		try {
			switch (type) {
			case BUILD:
				MetaModelUtil.validateBuildFile(metaFile);
				break;
			case FLASH:
				MetaModelUtil.validateFlashFile(metaFile);
				break;
			case DEBUG:
				MetaModelUtil.validateDebugFile(metaFile);
				break;
			// Other model types are not validated here.
			default:
				break;
			}
		} catch (SAXException e) {
			throw new InvalidMetaException(e);
		} catch (Exception e) {
			throw new MetaLoadException(e);
		}
	}
}
