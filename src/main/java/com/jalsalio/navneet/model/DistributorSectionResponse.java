/*
 * Decodes a two-level JSON reply: a list of distributor sections, each naming a distributor and
 * carrying its own list of per-brand sales totals. Gson walks "listdistributorsec" into
 * DistributorSection objects and each section's "listbrand" into BrandSales objects. A caller
 * therefore loops over the sections and then over each section's brands.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistributorSectionResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("listdistributorsec")
    private List<DistributorSection> distributorSections;

    public List<DistributorSection> getDistributorSections() {
        return distributorSections;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    public static class DistributorSection {
        @Expose
        @SerializedName("dnm")
        private String distributorName;
        @Expose
        @SerializedName("listbrand")
        private List<BrandSales> brands;

        public String getDistributorName() {
            return distributorName;
        }

        public List<BrandSales> getBrands() {
            return brands;
        }

    }

    /**
     * Declared beside DistributorSection rather than inside it, yet reached only through a
     * section's brand list.
     */
    public static class BrandSales {
        @Expose
        @SerializedName("brand")
        private String brand;
        @Expose
        @SerializedName("tqty")
        private String totalQuantity;
        /**
         * Amount and quantity both stay strings and must be parsed before they are summed.
         */
        @Expose
        @SerializedName("tamt")
        private String totalAmount;

        public String getBrand() {
            return brand;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getTotalQuantity() {
            return totalQuantity;
        }
    }
}
