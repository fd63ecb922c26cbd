/*
 * Decodes a status text, a message and a list of expense transactions from JSON through Gson keys.
 * Each TransactionDetail mirrors one element of "listtransdetails": the transaction id and date,
 * the invoice fields, odometer readings, category and sub-category ids with names, three status
 * ids and two visibility flags. Every value, amounts and readings included, is kept as a string,
 * so callers parse numbers and dates and compare flag texts themselves. The classes only store
 * what Gson reads and return it through getters.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionDetailsResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("listtransdetails")
    private List<TransactionDetail> transactionDetails;

    public List<TransactionDetail> getTransactionDetails() {
        return transactionDetails;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so Gson can create each element without an outer response.
     */
    public static class TransactionDetail {
        @Expose
        @SerializedName("exp_trans_id")
        private String expenseTransId;
        @Expose
        @SerializedName("expensedate")
        private String expenseDate;
        @Expose
        @SerializedName("expenseonid")
        private String expenseOnId;
        @Expose
        @SerializedName("vendorname")
        private String vendorName;
        @Expose
        @SerializedName("invoicedate")
        private String invoiceDate;
        @Expose
        @SerializedName("invoiceno")
        private String invoiceNo;
        /**
         * Invoice amount and expense amount come from separate keys and are not linked here; no
         * field in this class is derived from another.
         */
        @Expose
        @SerializedName("invoice_amt")
        private String invoiceAmount;
        @Expose
        @SerializedName("expense_amt")
        private String expenseAmount;
        /**
         * The start, end and total readings are all stored as sent. totalKm is not computed as
         * endkm minus startkm here, so a reply of 100, 150 and 50 is kept as three unrelated
         * strings.
         */
        @Expose
        @SerializedName("startkm")
        private String startKm;
        @Expose
        @SerializedName("endkm")
        private String endKm;
        @Expose
        @SerializedName("totalkm")
        private String totalKm;
        @Expose
        @SerializedName("subcategoryid")
        private String subCategoryId;
        @Expose
        @SerializedName("subcategoryname")
        private String subCategoryName;
        /**
         * These three status ids use the same JSON key names as the matching fields in
         * AllowanceResponse.AllowanceItem.
         */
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
        @SerializedName("categoryid")
        private String categoryId;
        @Expose
        @SerializedName("categoryname")
        private String categoryName;
        /**
         * The visibility flags are strings, not booleans; a JSON true arrives as "true", so
         * callers must compare the text.
         */
        @Expose
        @SerializedName("editflg_visible")
        private String editFlagVisible;
        @Expose
        @SerializedName("deleteflg_visible")
        private String deleteFlagVisible;

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getDeleteFlagVisible() {
            return deleteFlagVisible;
        }

        public String getEditFlagVisible() {
            return editFlagVisible;
        }

        public String getEndKm() {
            return endKm;
        }

        public String getExpenseTransId() {
            return expenseTransId;
        }

        public String getExpenseAmount() {
            return expenseAmount;
        }

        public String getExpenseDate() {
            return expenseDate;
        }

        public String getExpenseOnId() {
            return expenseOnId;
        }

        public String getGstBillStatusId() {
            return gstBillStatusId;
        }

        public String getHqStatusId() {
            return hqStatusId;
        }

        public String getInvoiceAmount() {
            return invoiceAmount;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public String getInvoiceNo() {
            return invoiceNo;
        }

        public String getMetroStatusId() {
            return metroStatusId;
        }

        public String getStartKm() {
            return startKm;
        }

        public String getSubCategoryId() {
            return subCategoryId;
        }

        public String getSubCategoryName() {
            return subCategoryName;
        }

        public String getTotalKm() {
            return totalKm;
        }

        public String getVendorName() {
            return vendorName;
        }
    }
}
