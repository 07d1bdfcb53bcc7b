/*
 * Gson data holder for a device's specification block: the device fields and the platform fields.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Specification {

    @SerializedName("device")
    @Expose
    private Device_ device;
    @SerializedName("platform")
    @Expose
    private Platform platform;

    /**
     * No args constructor for use in serialization
     */
    public Specification() {
    }

    public Device_ getDevice() {
        return device;
    }

    public Platform getPlatform() {
        return platform;
    }

}
