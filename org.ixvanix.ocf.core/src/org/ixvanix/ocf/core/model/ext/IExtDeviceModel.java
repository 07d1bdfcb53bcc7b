/*
 * Implemented by the classes other plug-ins contribute to the extDeviceModel extension point:
 * each supplies its own device models keyed by name, or null when it has none to offer.
 */
package org.ixvanix.ocf.core.model.ext;

import java.util.Map;

import org.ixvanix.ocf.core.model.json.DeviceModel;

public interface IExtDeviceModel {
    Map<String, DeviceModel> getExtDeviceModel();
}
