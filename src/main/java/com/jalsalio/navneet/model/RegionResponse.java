/*
 * Decodes a status text and a list of region name/code pairs from JSON through Gson keys.
 * RegionItem also has setters, so entries can be built or changed in code.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("listregion")
    private List<RegionItem> regions;

    public List<RegionItem> getRegions() {
        return regions;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so an instance needs no enclosing RegionResponse, which lets both Gson and plain
     * code create it.
     */
    public static class RegionItem {
        @Expose
        @SerializedName("regionname")
        private String regionName;
        @Expose
        @SerializedName("regioncode")
        private String regionCode;

        public String getRegionCode() {
            return regionCode;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }
    }
}
