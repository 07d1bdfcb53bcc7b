/*
 * Gson data holder for the platform fields of a specification. Every declared field is a String,
 * read and written by reflection in the platform view; no field name is shared with Device_.
 */
package org.ixvanix.ocf.core.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Platform {

    @SerializedName("manufacturerName")
    @Expose
    private String manufacturerName;
    @SerializedName("manufacturerUrl")
    @Expose
    private String manufacturerUrl;
    @SerializedName("manufacturingDate")
    @Expose
    private String manufacturingDate;
    @SerializedName("modelNumber")
    @Expose
    private String modelNumber;
    @SerializedName("platformVersion")
    @Expose
    private String platformVersion;
    @SerializedName("osVersion")
    @Expose
    private String osVersion;
    @SerializedName("hardwareVersion")
    @Expose
    private String hardwareVersion;
    @SerializedName("firmwareVersion")
    @Expose
    private String firmwareVersion;
    @SerializedName("vendorId")
    @Expose
    private String vendorId;

    /**
     * No args constructor for use in serialization
     */
    public Platform() {
    }

}
