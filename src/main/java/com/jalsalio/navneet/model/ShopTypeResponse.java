/*
 * Decodes a status text and a "listdata" array of shop types from JSON through Gson. Each shop
 * type is a name and a code under snake_case keys. The nested type has setters, so entries can
 * also be made in code.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopTypeResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("listdata")
    private List<ShopType> data;

    public List<ShopType> getData() {
        return data;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Static, so it needs no outer instance to be created.
     */
    public static class ShopType {
        @Expose
        @SerializedName("shop_type")
        private String shopType;
        @Expose
        @SerializedName("shop_type_code")
        private String shopTypeCode;

        public String getShopType() {
            return shopType;
        }

        public String getShopTypeCode() {
            return shopTypeCode;
        }

        public void setShopType(String shopType) {
            this.shopType = shopType;
        }

        public void setShopTypeCode(String shopTypeCode) {
            this.shopTypeCode = shopTypeCode;
        }
    }
}
