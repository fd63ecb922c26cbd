/*
 * Holds a JSON reply parsed by Gson, whose resp, msg and details keys fill three string fields.
 * There are no setters, so values come only from deserialization.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetailsResponse {

    @SerializedName("resp")
    @Expose
    private String responseCode;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("details")
    @Expose
    private String details;

    public String getDetails() {
        return details;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }


}
