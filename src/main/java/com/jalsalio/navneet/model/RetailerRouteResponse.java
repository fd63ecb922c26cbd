/*
 * Gson parses a retailer-route reply into a response code, a message and the listroute list of
 * rows. Each row holds a done count under mccdone, a total retailer count, an image count and a
 * type under rt.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RetailerRouteResponse {

    @SerializedName("resp")
    @Expose
    private String responseCode;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("listroute")
    @Expose
    private List<RetailerRouteInfo> routeList;

    public List<RetailerRouteInfo> getRouteList() {
        return routeList;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Uses the same listroute key and three of the four row keys as the display-route reply,
     * differing only in mccdone. All counts arrive as strings that need parsing before arithmetic.
     */
    public static class RetailerRouteInfo{

        @SerializedName("mccdone")
        @Expose
        private String mccDone;
        @SerializedName("totalretailer")
        @Expose
        private String totalRetailer;
        @SerializedName("imagecount")
        @Expose
        private String imageCount;
        @SerializedName("rt")
        @Expose
        private String retailerType;

        public String getImageCount() {
            return imageCount;
        }

        public String getMccDone() {
            return mccDone;
        }

        public String getRetailerType() {
            return retailerType;
        }

        public String getTotalRetailer() {
            return totalRetailer;
        }
    }
}
