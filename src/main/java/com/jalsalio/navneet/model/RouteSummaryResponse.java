/*
 * Decodes the same "listroute" key as RouteResponse, but into a different shape. Each
 * RetailerEntry has a route id and type, a retailer total, a non-buyer count and a list of
 * AmountEntry rows. Each row holds an "lyamount" and an "out" value. Gson fills the nested lists
 * level by level, and all values remain strings for callers to parse.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteSummaryResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("listroute")
    private List<RetailerEntry> routes;

    public List<RetailerEntry> getRoutes() {
        return routes;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    public static class RetailerEntry {
        @Expose
        @SerializedName("rt")
        private String routeType;
        @Expose
        @SerializedName("rtid")
        private String routeId;
        @Expose
        @SerializedName("totalretailer")
        private String totalRetailers;
        @Expose
        @SerializedName("nonbuyer")
        private String nonBuyer;
        @Expose
        @SerializedName("listretailer")
        private List<AmountEntry> retailers;

        public List<AmountEntry> getRetailers() {
            return retailers;
        }

        public String getNonBuyer() {
            return nonBuyer;
        }

        public String getRouteType() {
            return routeType;
        }

        public String getRouteId() {
            return routeId;
        }

        public String getTotalRetailers() {
            return totalRetailers;
        }

    }

    /**
     * Reached only through a RetailerEntry's list.
     */
    public static class AmountEntry {
        @Expose
        @SerializedName("lyamount")
        private String lyAmount;
        @Expose
        @SerializedName("out")
        private String outValue;

        public String getLyAmount() {
            return lyAmount;
        }

        public String getOutValue() {
            return outValue;
        }
    }
}
