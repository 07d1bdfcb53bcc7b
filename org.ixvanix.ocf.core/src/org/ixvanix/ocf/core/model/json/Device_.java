/*
 * Gson data holder for the device fields of a specification. Every declared field is a String:
 * the platform view reads and writes them all by reflection, and no field name is shared with
 * Platform.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Device_ {

    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    @SerializedName("specVersionCore")
    @Expose
    private String specVersionCore;
    @SerializedName("specVersionResource")
    @Expose
    private String specVersionResource;
    @SerializedName("dataModelVersion")
    @Expose
    private String dataModelVersion;

    /**
     * No args constructor for use in serialization
     */
    public Device_() {
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

}
