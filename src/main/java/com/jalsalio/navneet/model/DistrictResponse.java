/*
 * Decodes a status text and a list of district name/code pairs from JSON through Gson keys. Each
 * DistrictItem also has setters, so entries can be filled by hand as well as read from a reply.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistrictResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("listdistrict")
    private List<DistrictItem> districts;

    public List<DistrictItem> getDistricts() {
        return districts;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so it can be created without an enclosing response, either by Gson or with new and
     * the setters.
     */
    public static class DistrictItem {
        @Expose
        @SerializedName("districtname")
        private String districtName;
        @Expose
        @SerializedName("districtcode")
        private String districtCode;

        public String getDistrictCode() {
            return districtCode;
        }

        public String getDistrictName() {
            return districtName;
        }

        public void setDistrictCode(String districtCode) {
            this.districtCode = districtCode;
        }

        public void setDistrictName(String districtName) {
            this.districtName = districtName;
        }
    }

}
