/*
 * Supplies extra device models shipped inside the plugin. It resolves the bundle folder
 * resources/extdevicemodel/ to a directory on disk, parses every .json file in it, and returns the
 * parsed models keyed by filename. getBundleResource is the shared helper that turns a
 * bundle-relative path into a File.
 */
package org.ixvanix.ocf.rt.devicemodel;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.model.ext.IExtDeviceModel;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.util.ResourceUtil;
import org.ixvanix.ocf.rt.IOcfRtConstants;
import org.ixvanix.ocf.rt.OcfRtPlugin;

public class RtExtDeviceModel implements IExtDeviceModel {
	private static final Logger logger = LoggerFactory
			.getLogger(RtExtDeviceModel.class);

	/**
	 * Gets a bundle resource as {@link File}
	 */
	public static File getBundleResource(String filePath) {
		// Stays null when the bundle is absent or resolution fails; failures are only logged, so
		// callers must check for null.
		File bundleResource = null;
		Bundle bundle = OcfRtPlugin.getDefault().getBundle();
		if (bundle != null) {
			URL fileURL = bundle.getEntry(filePath);
			try {
				// FileLocator.toFileURL turns the bundle entry URL into a local file URL, extracting
				// it from a packed jar, so that it can become a File; a missing entry gives null.
				bundleResource = fileURL == null ? null : new File(URIUtil.toURI(FileLocator.toFileURL(fileURL)));
			} catch (URISyntaxException e) {
				logger.error(e.getMessage());
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}

		return bundleResource;
	}

	@Override
	public Map<String, DeviceModel> getExtDeviceModel() {
		File extDeviceModelFolder = RtExtDeviceModel
				.getBundleResource(IOcfRtConstants.FOLDER_EXT_DEVICE_MODEL);

		// Null, not an empty map, signals that the folder could not be found.
		if (extDeviceModelFolder == null
				|| extDeviceModelFolder.exists() == false) {
			return null;
		}

		File[] jsonFiles = extDeviceModelFolder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".json");
			}
		});
		// LinkedHashMap keeps the order in which listFiles returned the files; files whose parse
		// yields null are skipped rather than stored.
		Map<String, DeviceModel> jsonMap = new LinkedHashMap<String, DeviceModel>();
		for (File jsonFile : jsonFiles) {
			DeviceModel d = ResourceUtil.deviceModelFromJson(jsonFile);
			if (d != null)
				jsonMap.put(jsonFile.getName(), d);
		}
		return jsonMap;
	}
}
