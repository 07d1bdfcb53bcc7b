/*
 * Gson data holder for a collection resource: a Single whose links are the resources it holds.
 * A link's full URI is the collection URI followed by the link URI.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Collection extends Single {

    @SerializedName("links")
    @Expose
    private List<Single> links = new ArrayList<Single>();

    /**
     * No args constructor for use in serialization
     */
    public Collection() {
    }

    public List<Single> getLinks() {
        return links;
    }

}
