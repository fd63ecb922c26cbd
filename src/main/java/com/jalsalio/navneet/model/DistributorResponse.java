/*
 * Decodes a status text and a list of distributors from JSON through Gson annotations. Each
 * distributor is an id and a name under the short keys "did" and "dnm", and only getters are
 * offered.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistributorResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("listdist")
    private List<DistributorItem> distributors;

    public List<DistributorItem> getDistributors() {
        return distributors;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static nested type, so Gson can instantiate it without an outer object.
     */
    public static class DistributorItem {
        @Expose
        @SerializedName("did")
        private String distributorId;
        @Expose
        @SerializedName("dnm")
        private String distributorName;

        public String getDistributorId() {
            return distributorId;
        }

        public String getDistributorName() {
            return distributorName;
        }

    }
}
