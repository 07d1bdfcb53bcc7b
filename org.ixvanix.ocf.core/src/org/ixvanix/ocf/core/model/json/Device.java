/*
 * Gson data holder for one device entry of a TDF: its specification (device and platform fields)
 * and its resources.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Device {

    @SerializedName("specification")
    @Expose
    private Specification specification;
    @SerializedName("resources")
    @Expose
    private Resources resources = new Resources();

    /**
     * No args constructor for use in serialization
     */
    public Device() {
    }

    public Specification getSpecification() {
        return specification;
    }

    public Resources getResources() {
        return resources;
    }

}
