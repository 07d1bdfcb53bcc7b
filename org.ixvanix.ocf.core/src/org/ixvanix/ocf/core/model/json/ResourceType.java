/*
 * Gson data holder for one entry of the resource type table: the type name and its properties.
 * A model holds one entry per resource, in resource order.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResourceType {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("properties")
    @Expose
    private List<Property> properties = new ArrayList<Property>();

    /**
     * No args constructor for use in serialization
     */
    public ResourceType() {
    }

    public String getType() {
        return type;
    }

    public List<Property> getProperties() {
        return properties;
    }

}
