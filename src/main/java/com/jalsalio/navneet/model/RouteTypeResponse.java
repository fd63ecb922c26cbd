/*
 * Decodes a status text and a list of routes from JSON through Gson, and exposes them read-only.
 * Each route is just an id ("rtid") and a type ("rt").
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteTypeResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("listroute")
    private List<RouteType> routes;

    public List<RouteType> getRoutes() {
        return routes;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so Gson can build it on its own.
     */
    public static class RouteType {
        @Expose
        @SerializedName("rtid")
        private String routeId;
        @Expose
        @SerializedName("rt")
        private String routeType;

        public String getRouteType() {
            return routeType;
        }

        public String getRouteId() {
            return routeId;
        }
    }
}
