package com.jalsalio.navneet.Room;

/**
 * Declares one DAO per entity; SEDatabase_Impl creates each lazily, once per instance.
 */
public abstract class SEDatabase extends b.p.e_2 {
    public abstract RetailerDao getRetailerDao();
    public abstract RouteDao getRouteDao();
    public abstract CheckInDao getCheckInDao();
}
