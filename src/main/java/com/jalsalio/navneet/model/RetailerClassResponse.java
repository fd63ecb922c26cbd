/*
 * Decodes a status text, a message and a list of retailer classes, each an id and a name, from
 * JSON through Gson keys. The nested item type also has setters, so a list can be assembled or
 * edited in code as well as read from a reply.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RetailerClassResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("listretclass")
    private List<RetailerClassItem> retailerClasses;

    public List<RetailerClassItem> getRetailerClasses() {
        return retailerClasses;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so it can be created without an outer response object.
     */
    public static class RetailerClassItem {
        @Expose
        @SerializedName("retailerclassid")
        private String retailerClassId;
        @Expose
        @SerializedName("retailerclassname")
        private String retailerClassName;


        public String getRetailerClassId() {
            return retailerClassId;
        }

        public String getRetailerClassName() {
            return retailerClassName;
        }

        public void setRetailerClassId(String retailerClassId) {
            this.retailerClassId = retailerClassId;
        }

        public void setRetailerClassName(String retailerClassName) {
            this.retailerClassName = retailerClassName;
        }
    }
}
