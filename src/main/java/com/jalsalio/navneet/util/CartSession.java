package com.jalsalio.navneet.util;

import com.jalsalio.navneet.model.ContactDetails;

import java.util.ArrayList;

/**
 * The order cart of the running session, kept in memory only, with the outlet it is taken for.
 */
public class CartSession {

    /**
     * The cart lines. AdvanceOrderActivity fills it under the name cartItems and the confirmation
     * screen reads it as items: both names refer to this one list.
     */
    public static ArrayList<ContactDetails> items = new ArrayList<ContactDetails>();
    public static ArrayList<ContactDetails> cartItems = items;

    private static String retailerId;
    private static String retailerName;
    private static String routeName;

    public static String getRetailerId() {
        return retailerId;
    }

    public static void setRetailerId(String retailerId) {
        CartSession.retailerId = retailerId;
    }

    public static String getRetailerName() {
        return retailerName;
    }

    public static void setRetailerName(String retailerName) {
        CartSession.retailerName = retailerName;
    }

    public static String getRouteName() {
        return routeName;
    }

    public static void setRouteName(String routeName) {
        CartSession.routeName = routeName;
    }
}
