/*
 * Decodes a status text and a list of city name/code pairs from JSON. Unlike the outer fields,
 * each CityItem also has setters, so code can build or edit entries by hand.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("listcity")
    private List<CityItem> cities;

    public List<CityItem> getCities() {
        return cities;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so it can be created without a CityResponse, whether by Gson or by the setters
     * below.
     */
    public static class CityItem {
        @Expose
        @SerializedName("cityname")
        private String cityName;
        @Expose
        @SerializedName("citycode")
        private String cityCode;

        public String getCityCode() {
            return cityCode;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
    }
}
