/*
 * Gson maps the retclassid and resp keys of a JSON reply onto two string fields, which are
 * read-only; a key absent from the reply leaves its field null.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClassIdResponse {

    @SerializedName("retclassid")
    @Expose
    private String classId;
    @SerializedName("resp")
    @Expose
    private String responseCode;

    public String getResponseCode() {
        return responseCode;
    }

    public String getClassId() {
        return classId;
    }

}
