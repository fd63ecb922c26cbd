/*
 * Decodes a status text, a message and a list of fields from JSON. Each FieldItem ties a field id
 * and a field name to a sub-item id, so a single reply can list fields for several sub-items, and
 * those fields can be grouped by that id.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FieldListResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("listfield")
    private List<FieldItem> fields;

    public List<FieldItem> getFields() {
        return fields;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so Gson can build it without an outer instance.
     */
    public static class FieldItem {
        @Expose
        @SerializedName("subitemid")
        private String subItemId;
        @Expose
        @SerializedName("fieldid")
        private String fieldId;
        @Expose
        @SerializedName("fieldname")
        private String fieldName;

        public String getFieldId() {
            return fieldId;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getSubItemId() {
            return subItemId;
        }
    }
}
