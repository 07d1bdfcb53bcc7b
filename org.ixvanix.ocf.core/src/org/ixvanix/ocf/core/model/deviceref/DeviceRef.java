/*
 * Gson data holder for a device reference file: a device type with its display name and the
 * resource types a device of that type carries.
 */
package org.ixvanix.ocf.core.model.deviceref;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceRef {

    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("resourceTypes")
    @Expose
    private List<String> resourceTypes = null;

    /**
     * No args constructor for use in serialization
     */
    public DeviceRef() {
    }

}
