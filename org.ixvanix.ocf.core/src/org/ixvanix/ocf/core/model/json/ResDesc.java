/*
 * Gson data holder for the description of one resource, keyed by the resource's full URI.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResDesc {

    @SerializedName("resourceUri")
    @Expose
    private String resourceUri;
    @SerializedName("desc")
    @Expose
    private String desc;

    /**
     * No args constructor for use in serialization
     */
    public ResDesc() {
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getDesc() {
        return desc;
    }

}
