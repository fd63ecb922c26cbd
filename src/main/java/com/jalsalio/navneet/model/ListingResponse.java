/*
 * Gson parses a reply holding a response code and the listdata list of listing types, each pairing
 * a display name with a code. This reply carries no msg key.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListingResponse {

    @SerializedName("resp")
    @Expose
    private String responseCode;
    @SerializedName("listdata")
    @Expose
    private List<ListingType> dataList;

    public List<ListingType> getDataList() {
        return dataList;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Unlike the other parsed rows, ListingType has setters, so instances can also be built or
     * changed outside parsing.
     */
    public static class ListingType{

        @SerializedName("listing_type")
        @Expose
        private String listingType;
        @SerializedName("listing_type_code")
        @Expose
        private String listingTypeCode;

        public String getListingType() {
            return listingType;
        }

        public String getListingTypeCode() {
            return listingTypeCode;
        }

        public void setListingType(String listingType) {
            this.listingType = listingType;
        }

        public void setListingTypeCode(String listingTypeCode) {
            this.listingTypeCode = listingTypeCode;
        }
    }
}
