/*
 * Gson data holder for a device's resources: plain (single) resources and collections, each
 * collection holding links. Both lists start empty, so a TDF without one of the keys still gives
 * a list that can be iterated and added to.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Resources {

    @SerializedName("single")
    @Expose
    private List<Single> single = new ArrayList<Single>();
    @SerializedName("collection")
    @Expose
    private List<Collection> collection = new ArrayList<Collection>();

    /**
     * No args constructor for use in serialization
     */
    public Resources() {
    }

    public List<Single> getSingle() {
        return single;
    }

    public List<Collection> getCollection() {
        return collection;
    }

}
