/*
 * Holds a status text, a message and a list of per-category call statistics decoded from JSON
 * through Gson key names. All values, counts and percentages alike, are kept as strings.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryResponse {
    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("listcategory")
    private List<CategoryStat> categories;

    public List<CategoryStat> getCategories() {
        return categories;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static nested type, so Gson can create each element on its own without the outer response.
     */
    public static class CategoryStat {
        @Expose
        @SerializedName("cat")
        private String category;
        @Expose
        @SerializedName("productivecall")
        private String productiveCall;
        @Expose
        @SerializedName("percentage")
        private String percentage;
        @Expose
        @SerializedName("nonbuyer")
        private String nonBuyer;

        public String getCategory() {
            return category;
        }

        public String getNonBuyer() {
            return nonBuyer;
        }

        public String getPercentage() {
            return percentage;
        }

        public String getProductiveCall() {
            return productiveCall;
        }
    }
}
