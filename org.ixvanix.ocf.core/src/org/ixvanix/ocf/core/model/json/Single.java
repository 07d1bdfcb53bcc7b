/*
 * Gson data holder for one entry with a URI, lists of type and interface names, and an integer
 * policy; each field maps to the JSON key given in its SerializedName. The plain setters and the
 * with* methods store the same value, and the with* methods return this so calls can be chained.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Single {

    @SerializedName("uri")
    @Expose
    private String uri;
    @SerializedName("types")
    @Expose
    private List<String> types = null;
    @SerializedName("interfaces")
    @Expose
    private List<String> interfaces = null;
    @SerializedName("policy")
    @Expose
    private int policy;

    /**
     * No args constructor for use in serialization
     */
    public Single() {
    }

    /**
     * Stores the given lists as they are; null is allowed and is hidden by the getters.
     */
    public Single(String uri, List<String> types, List<String> interfaces, int policy) {
        super();
        this.uri = uri;
        this.types = types;
        this.interfaces = interfaces;
        this.policy = policy;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Single withUri(String uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Returns a new empty list while types is null, so callers never see null, but adding to that
     * returned list stores nothing in this object.
     */
    public List<String> getTypes() {
        if (types == null) {
            return new ArrayList<String>();
        }
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public Single withTypes(List<String> types) {
        this.types = types;
        return this;
    }

    /**
     * Same null handling as getTypes.
     */
    public List<String> getInterfaces() {
        if (interfaces == null) {
            return new ArrayList<String>();
        }
        return interfaces;
    }

    public void setInterfaces(List<String> interfaces) {
        this.interfaces = interfaces;
    }

    public Single withInterfaces(List<String> interfaces) {
        this.interfaces = interfaces;
        return this;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public Single withPolicy(int policy) {
        this.policy = policy;
        return this;
    }

    @Override
    public String toString() {
        // Builds the text from every field by reflection.
        return ToStringBuilder.reflectionToString(this);
    }

}
