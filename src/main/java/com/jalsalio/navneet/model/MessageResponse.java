/*
 * Decodes the two-field JSON reply of a message and a status text, under the keys "msg" and
 * "resp", and exposes both read-only.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageResponse {

    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("resp")
    private String response;

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }
}
