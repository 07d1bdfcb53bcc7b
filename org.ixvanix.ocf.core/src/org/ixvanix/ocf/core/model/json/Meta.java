/*
 * Gson data holder for the meta block of a device model: resource descriptions, property
 * descriptions and property restrictions, each tied to a resource by its full URI. It is not part
 * of a TDF and is left out of exported and generated files.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Meta {

    @SerializedName("resDesc")
    @Expose
    private List<ResDesc> resDesc = new ArrayList<ResDesc>();
    @SerializedName("propDesc")
    @Expose
    private List<PropDesc> propDesc = new ArrayList<PropDesc>();
    @SerializedName("restrictions")
    @Expose
    private List<Restriction> restrictions = new ArrayList<Restriction>();

    /**
     * No args constructor for use in serialization
     */
    public Meta() {
    }

    public List<ResDesc> getResDesc() {
        return resDesc;
    }

    public List<PropDesc> getPropDesc() {
        return propDesc;
    }

    public List<Restriction> getRestrictions() {
        return restrictions;
    }

}
