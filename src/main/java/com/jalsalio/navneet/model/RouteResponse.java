/*
 * Decodes a status text, a message and a list of routes from JSON. Each RouteRetailer carries a
 * route id and type, a retailer total, a placement count and its own "listretailer" array. Gson
 * maps that array into RouteAmount rows of amount, quantity and an "out" value. Callers iterate
 * the routes and then each route's rows, and all numbers stay strings.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("listroute")
    private List<RouteRetailer> routes;

    public List<RouteRetailer> getRoutes() {
        return routes;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    public static class RouteRetailer {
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
        @SerializedName("placementcount")
        private String placementCount;
        @Expose
        @SerializedName("listretailer")
        private List<RouteAmount> retailers;

        public List<RouteAmount> getRetailers() {
            return retailers;
        }

        public String getPlacementCount() {
            return placementCount;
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
     * Declared beside RouteRetailer but reached only through that class's retailer list.
     */
    public static class RouteAmount {
        @Expose
        @SerializedName("amount")
        private String amount;
        @Expose
        @SerializedName("qty")
        private String quantity;
        @Expose
        @SerializedName("out")
        private String outValue;

        public String getAmount() {
            return amount;
        }

        public String getOutValue() {
            return outValue;
        }

        public String getQuantity() {
            return quantity;
        }
    }
}
