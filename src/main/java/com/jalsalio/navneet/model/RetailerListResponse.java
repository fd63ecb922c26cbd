/*
 * Decodes a status text, a message and a list of check-in rows from JSON by @SerializedName keys.
 * Each row holds a time, a distance and flag strings. This class carries no @Expose, so its fields
 * are filled only by a Gson instance that does not exclude fields lacking that annotation.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RetailerListResponse {

    @SerializedName("resp")
    private String response;
    @SerializedName("msg")
    private String message;
    @SerializedName("listretailer")
    private List<RetailerCheckIn> retailers;

    public List<RetailerCheckIn> getRetailers() {
        return retailers;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so Gson can create it with no enclosing object. The flags are strings, not booleans,
     * and are read exactly as sent.
     */
    public static class RetailerCheckIn {
        @SerializedName("check_in_time")
        private String checkInTime;
        @SerializedName("distance")
        private String distance;
        @SerializedName("distance_color_flag")
        private String distanceColorFlag;
        @SerializedName("location_update_flag")
        private String locationUpdateFlag;
        @SerializedName("out")
        private String out;

        public String getCheckInTime() {
            return checkInTime;
        }

        public String getDistance() {
            return distance;
        }

        public String getDistanceColorFlag() {
            return distanceColorFlag;
        }

        public String getLocationUpdateFlag() {
            return locationUpdateFlag;
        }

        public String getOut() {
            return out;
        }
    }
}
