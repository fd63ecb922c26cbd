/*
 * Maps a JSON reply onto plain fields through Gson's @SerializedName keys and exposes them
 * read-only. The reply carries a message, a status text and a list of allowance rows. Each row is
 * an AllowanceItem whose values, ids and limits included, stay as strings, so callers parse any
 * number themselves.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllowanceResponse {

    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("listallowance")
    private List<AllowanceItem> allowances;
    @Expose
    @SerializedName("resp")
    private String response;

    public List<AllowanceItem> getAllowances() {
        return allowances;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so Gson can build each list element without an enclosing AllowanceResponse.
     */
    public static class AllowanceItem {
        @Expose
        @SerializedName("categoryid")
        private String categoryId;
        @Expose
        @SerializedName("desig")
        private String designation;
        @Expose
        @SerializedName("upperlimit")
        private String upperLimit;
        @Expose
        @SerializedName("hqstatusid")
        private String hqStatusId;
        @Expose
        @SerializedName("metrostatusid")
        private String metroStatusId;
        @Expose
        @SerializedName("gstbillstatusid")
        private String gstBillStatusId;
        @Expose
        @SerializedName("subcategoryid")
        private String subCategoryId;

        public String getCategoryId() {
            return categoryId;
        }

        public String getDesignation() {
            return designation;
        }

        public String getGstBillStatusId() {
            return gstBillStatusId;
        }

        public String getHqStatusId() {
            return hqStatusId;
        }

        public String getMetroStatusId() {
            return metroStatusId;
        }

        public String getSubCategoryId() {
            return subCategoryId;
        }

        public String getUpperLimit() {
            return upperLimit;
        }
    }
}
