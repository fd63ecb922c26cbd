/*
 * Gson parses a route-display reply into a response code, a message and the per-route rows under
 * listroute. The rows are a static nested class, so Gson can build them without an enclosing
 * instance. Their counts arrive as strings that callers must parse before doing arithmetic.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisplayRouteResponse {

    @SerializedName("resp")
    @Expose
    private String responseCode;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("listroute")
    @Expose
    private List<DisplayRouteInfo> routeList;

    public List<DisplayRouteInfo> getRouteList() {
        return routeList;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * One element of listroute. All four values, counts included, stay the strings Gson read, and
     * a key missing from the element leaves its field null.
     */
    public static class DisplayRouteInfo{

        @SerializedName("displaydone")
        @Expose
        private String displayDone;
        @SerializedName("totalretailer")
        @Expose
        private String totalRetailer;
        @SerializedName("imagecount")
        @Expose
        private String imageCount;
        @SerializedName("rt")
        @Expose
        private String retailerType;

        public String getDisplayDone() {
            return displayDone;
        }

        public String getImageCount() {
            return imageCount;
        }

        public String getRetailerType() {
            return retailerType;
        }

        public String getTotalRetailer() {
            return totalRetailer;
        }
    }
}
