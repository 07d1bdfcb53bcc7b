/*
 * Collects the device models that other plug-ins contribute through the extension point
 * org.ixvanix.ocf.core.extDeviceModel: each <model class="..."/> element is created as an
 * IExtDeviceModel and its map is merged into one, in registry order. A contribution that cannot
 * be created is logged and skipped, and a null map adds nothing.
 */
package org.ixvanix.ocf.core.model.ext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.OcfCorePlugin;
import org.ixvanix.ocf.core.model.json.DeviceModel;

public class ExtDeviceModel {
    private static final Logger logger = LoggerFactory.getLogger(ExtDeviceModel.class);

    private static final String EXTENSION_POINT_ID = OcfCorePlugin.PLUGIN_ID + ".extDeviceModel";
    private static final String ATTR_CLASS = "class";

    private ExtDeviceModel() {
    }

    /**
     * Never null: with no contribution the map is empty. A later contribution's entry replaces an
     * earlier one of the same key.
     */
    public static Map<String, DeviceModel> getExtDeviceModel() {
        Map<String, DeviceModel> models = new LinkedHashMap<String, DeviceModel>();
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(EXTENSION_POINT_ID)) {
            try {
                IExtDeviceModel ext = (IExtDeviceModel) element.createExecutableExtension(ATTR_CLASS);
                Map<String, DeviceModel> map = ext.getExtDeviceModel();
                if (map != null) {
                    models.putAll(map);
                }
            } catch (CoreException e) {
                logger.error(e.getLocalizedMessage());
            }
        }
        return models;
    }
}
