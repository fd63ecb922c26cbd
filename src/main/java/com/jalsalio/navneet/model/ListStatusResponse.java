/*
 * Gson parses a field-status reply into a response code, a message and, under liststatus, a flat
 * list of StatusItem rows. Each row names a category, a subcategory and a field, each with its id,
 * plus a sub-item id. It also carries the field type and the visible and mandatory status strings.
 * Rows arrive ungrouped, so any grouping by category or subcategory happens in the code that reads
 * the list.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListStatusResponse {

    @SerializedName("resp")
    @Expose
    private String responseCode;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("liststatus")
    @Expose
    private List<StatusItem> statuses;

    public List<StatusItem> getStatuses() {
        return statuses;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * StatusItem is an inner class, not static, so each instance is tied to an enclosing
     * ListStatusResponse; building one outside Gson needs an outer instance first.
     */
    public class StatusItem{

        @SerializedName("categoryid")
        @Expose
        private String categoryId;
        @SerializedName("categoryname")
        @Expose
        private String categoryName;
        @SerializedName("subcategoryid")
        @Expose
        private String subCategoryId;
        @SerializedName("subcategoryname")
        @Expose
        private String subCategoryName;
        @SerializedName("fieldid")
        @Expose
        private String fieldId;
        @SerializedName("fieldname")
        @Expose
        private String fieldName;
        /**
         * Visible and mandatory status are kept as the strings sent, not booleans, so reading them
         * means comparing strings.
         */
        @SerializedName("visible_status")
        @Expose
        private String visibleStatus;
        @SerializedName("mandatory_status")
        @Expose
        private String mandatoryStatus;
        @SerializedName("fieldtype")
        @Expose
        private String fieldType;
        @SerializedName("subitemid")
        @Expose
        private String subItemId;

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getFieldId() {
            return fieldId;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldType() {
            return fieldType;
        }

        public String getMandatoryStatus() {
            return mandatoryStatus;
        }

        public String getSubCategoryId() {
            return subCategoryId;
        }

        public String getSubCategoryName() {
            return subCategoryName;
        }

        public String getSubItemId() {
            return subItemId;
        }

        public String getVisibleStatus() {
            return visibleStatus;
        }
    }
}
