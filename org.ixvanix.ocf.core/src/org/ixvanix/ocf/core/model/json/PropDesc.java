/*
 * Gson data holder for the description of one property of a resource, keyed by the resource's
 * full URI and the property key.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PropDesc {

    @SerializedName("resourceUri")
    @Expose
    private String resourceUri;
    @SerializedName("property")
    @Expose
    private String property;
    @SerializedName("desc")
    @Expose
    private String desc;

    /**
     * No args constructor for use in serialization
     */
    public PropDesc() {
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getProperty() {
        return property;
    }

    public String getDesc() {
        return desc;
    }

}
