/*
 * Gson data holder for one property of a resource type: its key, a type code from 0 (boolean) to
 * 9 (object array), whether it is mandatory, and rw, where bit 1 means readable and bit 2
 * writable.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Property {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("mandatory")
    @Expose
    private boolean mandatory;
    @SerializedName("rw")
    @Expose
    private int rw;

    /**
     * No args constructor for use in serialization
     */
    public Property() {
    }

    public Property(String key, int type, boolean mandatory, int rw) {
        super();
        this.key = key;
        this.type = type;
        this.mandatory = mandatory;
        this.rw = rw;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public int getRw() {
        return rw;
    }

}
