/*
 * Gson target for a route-list reply: a status string under "resp" and a list of routes under
 * "listroute". Each route carries its id, its name and a "listout" list of retailers. There are no
 * setters, so fields are only read through getters, and any key missing from the JSON leaves its
 * field null.
 */
package com.jalsalio.navneet.Room;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponse {

    @SerializedName("resp")
    @Expose
    private String response;
    @SerializedName("listroute")
    @Expose
    private List<RouteInfo> routes;

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    public String getResponse() {
        return response;
    }

    /**
     * One route; its rtid and rt keys are the same names as the Route table's columns.
     */
    public static class RouteInfo {

        @SerializedName("rtid")
        @Expose
        private String routeId;
        @SerializedName("rt")
        @Expose
        private String routeName;
        @SerializedName("listout")
        @Expose
        private List<RetailerInfo> retailers;

        public List<RetailerInfo> getRetailers() {
            return retailers;
        }

        public String getRouteName() {
            return routeName;
        }

        public String getRouteId() {
            return routeId;
        }

    }
    /**
     * Its JSON keys match the Retailer table's column names out, outid, outindex,
     * Customer_Location_Flag and Customer_Location_Approval_Flag.
     */
    public static class RetailerInfo
    {
        @SerializedName("out")
        @Expose
        private String out;
        @SerializedName("outid")
        @Expose
        private String outId;
        @SerializedName("outindex")
        @Expose
        private String outIndex;
        @SerializedName("Customer_Location_Flag")
        @Expose
        private String customerLocationFlag;
        @SerializedName("Customer_Location_Approval_Flag")
        @Expose
        private String customerLocationApprovalFlag;

        public String getCustomerLocationApprovalFlag() {
            return customerLocationApprovalFlag;
        }

        public String getCustomerLocationFlag() {
            return customerLocationFlag;
        }

        public String getOut() {
            return out;
        }

        public String getOutId() {
            return outId;
        }

        public String getOutIndex() {
            return outIndex;
        }
    }
}
