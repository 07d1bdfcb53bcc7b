/*
 * Gson data holder for a whole things definition file (TDF): the device list, the resource type
 * table and the optional meta block with descriptions and restrictions. Each field maps to the
 * JSON key given in its SerializedName; a missing key leaves the empty list or null set here.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceModel {

    @SerializedName("device")
    @Expose
    private List<Device> device = new ArrayList<Device>();
    @SerializedName("resourceTypes")
    @Expose
    private List<ResourceType> resourceTypes = new ArrayList<ResourceType>();
    @SerializedName("meta")
    @Expose
    private Meta meta;

    /**
     * No args constructor for use in serialization
     */
    public DeviceModel() {
    }

    public List<Device> getDevice() {
        return device;
    }

    public List<ResourceType> getResourceTypes() {
        return resourceTypes;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Null drops the meta block, so it is left out of the JSON written afterwards.
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
    }

}
