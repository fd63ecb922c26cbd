/*
 * Room database type that exposes one DAO each for retailers, routes and check-ins.
 */
package com.jalsalio.navneet.Room;

import androidx.room.RoomDatabase;

public abstract class SEDatabase extends RoomDatabase {
    public abstract RetailerDao getRetailerDao();
    public abstract RouteDao getRouteDao();
    public abstract CheckInDao getCheckInDao();
}
