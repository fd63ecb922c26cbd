/*
 * Gson parses a reply with a response code, a message and the listout list of entries. Each entry
 * carries a value, an id and an index, all as strings.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutListResponse {

    @SerializedName("resp")
    @Expose
    private String responseCode;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("listout")
    @Expose
    private List<OutItem> outList;

    public List<OutItem> getOutList() {
        return outList;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * OutItem is a non-static inner class, so each instance belongs to an enclosing
     * OutListResponse. outIndex is a string, so ordering by it numerically needs parsing first.
     */
    public class OutItem {
        @SerializedName("out")
        @Expose
        private String outValue;
        @SerializedName("outid")
        @Expose
        private String outId;
        @SerializedName("outindex")
        @Expose
        private String outIndex;

        public String getOutValue() {
            return outValue;
        }

        public String getOutId() {
            return outId;
        }

        public String getOutIndex() {
            return outIndex;
        }
    }
}
