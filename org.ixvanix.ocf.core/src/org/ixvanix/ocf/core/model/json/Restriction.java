/*
 * Gson data holder for a restriction on one property of a resource (for example a value range),
 * keyed by the resource's full URI and the property key; the value is shown as written.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Restriction {

    @SerializedName("resourceUri")
    @Expose
    private String resourceUri;
    @SerializedName("property")
    @Expose
    private String property;
    @SerializedName("value")
    @Expose
    private String value;

    /**
     * No args constructor for use in serialization
     */
    public Restriction() {
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }

}
