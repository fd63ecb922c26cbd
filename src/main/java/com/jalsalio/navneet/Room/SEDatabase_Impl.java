/*
 * Concrete SEDatabase that creates and checks the schema for the CheckIn, CheckOut, Retailer and
 * Route tables, and hands out one lazily built DAO each for CheckIn, Retailer and Route.
 * createOpenHelper() wires a RoomOpenHelper delegate at schema version 1 into the configured
 * SQLite open-helper factory. The delegate creates tables on first open, drops them on destructive
 * reset, checks columns after migration and forwards create and open events to registered
 * callbacks. The invalidation tracker watches the same four tables that clearAllTables() empties.
 */
package com.jalsalio.navneet.Room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The schema is kept in three places that must agree: the CREATE statements, the expected column
 * maps in validateMigration(), and the hash written to room_master_table.
 */
public final class SEDatabase_Impl extends SEDatabase {
    /**
     * volatile so that a DAO published inside the synchronized block is seen fully built by
     * threads that read it outside the lock.
     */
    private volatile CheckInDao _checkInDao;

    private volatile RouteDao _routeDao;

    private volatile RetailerDao _retailerDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the four tables whose writes the tracker watches; a table left out here would not
        // trigger invalidation for its queries.
        return new InvalidationTracker(this, "CheckIn","CheckOut","Retailer","Route");
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread; the deletes and VACUUM below run synchronously.
        super.assertNotMainThread();
        // The writes go through the writable database from the open helper, which opens it if
        // needed.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes share one transaction, so either all tables are emptied or, on
            // failure, none are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CheckIn`");
            _db.execSQL("DELETE FROM `CheckOut`");
            _db.execSQL("DELETE FROM `Retailer`");
            _db.execSQL("DELETE FROM `Route`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally after the transaction ends, even when a delete threw; the FULL
            // checkpoint copies WAL contents into the main file before VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) fixes the schema version at 1. The first string passed after this block is
        // the identity hash, the same value that createAllTables() writes to room_master_table,
        // and the second is a legacy hash that RoomOpenHelper also accepts.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS leaves a table that is already present, along with its rows, as it
                // is.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CheckIn` (`chInNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `req` TEXT, `un` TEXT, `outid` TEXT, `lat` TEXT, `log` TEXT, `in_out_flag` TEXT, `isoffline_flag` TEXT, `mob_time` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CheckOut` (`chOutNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `req` TEXT, `un` TEXT, `outid` TEXT, `lat` TEXT, `log` TEXT, `in_out_flag` TEXT, `isoffline_flag` TEXT, `mob_time` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Retailer` (`retId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `root_id` TEXT, `Customer_Location_Approval_Flag` TEXT, `Customer_Location_Flag` TEXT, `out` TEXT, `outid` TEXT, `outindex` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rtid` TEXT, `rt` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 with INSERT OR REPLACE keeps exactly one hash row and
                // overwrites any earlier one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"daf9aa0d1e378a8b6b83e9738a35b288\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the four entity tables; if createAllTables() runs next, its INSERT OR
                // REPLACE overwrites the hash row left in room_master_table.
                _db.execSQL("DROP TABLE IF EXISTS `CheckIn`");
                _db.execSQL("DROP TABLE IF EXISTS `CheckOut`");
                _db.execSQL("DROP TABLE IF EXISTS `Retailer`");
                _db.execSQL("DROP TABLE IF EXISTS `Route`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // The null check covers a database with no callback list; callbacks run in list
                // order with the same _db.
                if (SEDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = SEDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        SEDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The assignment comes first, so internalInitInvalidationTracker() and each mCallbacks entry receive the same _db.
                SEDatabase_Impl.this.mDatabase = _db;
                SEDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (SEDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = SEDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        SEDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected CheckIn shape: the int argument is the primary-key position (1 for
                // chInNo, 0 for the rest) and the boolean marks NOT NULL, true only for the key.
                final HashMap<String, TableInfo.Column> _columnsCheckIn = new HashMap<String, TableInfo.Column>(9);
                _columnsCheckIn.put("chInNo", new TableInfo.Column("chInNo", "INTEGER", true, 1));
                _columnsCheckIn.put("req", new TableInfo.Column("req", "TEXT", false, 0));
                _columnsCheckIn.put("un", new TableInfo.Column("un", "TEXT", false, 0));
                _columnsCheckIn.put("outid", new TableInfo.Column("outid", "TEXT", false, 0));
                _columnsCheckIn.put("lat", new TableInfo.Column("lat", "TEXT", false, 0));
                _columnsCheckIn.put("log", new TableInfo.Column("log", "TEXT", false, 0));
                _columnsCheckIn.put("in_out_flag", new TableInfo.Column("in_out_flag", "TEXT", false, 0));
                _columnsCheckIn.put("isoffline_flag", new TableInfo.Column("isoffline_flag", "TEXT", false, 0));
                _columnsCheckIn.put("mob_time", new TableInfo.Column("mob_time", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCheckIn = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCheckIn = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCheckIn = new TableInfo("CheckIn", _columnsCheckIn, _foreignKeysCheckIn, _indicesCheckIn);
                // TableInfo.read() inspects the live table; any difference in columns, keys or
                // indices from the expected info fails the check.
                final TableInfo _existingCheckIn = TableInfo.read(_db, "CheckIn");
                // Checking stops at the first mismatching table, in the order CheckIn, CheckOut,
                // Retailer, Route, and the message prints both the expected and the found shapes.
                if (!_infoCheckIn.equals(_existingCheckIn)) {
                    throw new IllegalStateException("Migration didn't properly handle CheckIn(com.jalsalio.navneet.Room.CheckIn).\n"
                            + " Expected:\n" + _infoCheckIn + "\n"
                            + " Found:\n" + _existingCheckIn);
                }
                // CheckOut has the same columns as CheckIn, except that its key is named chOutNo.
                final HashMap<String, TableInfo.Column> _columnsCheckOut = new HashMap<String, TableInfo.Column>(9);
                _columnsCheckOut.put("chOutNo", new TableInfo.Column("chOutNo", "INTEGER", true, 1));
                _columnsCheckOut.put("req", new TableInfo.Column("req", "TEXT", false, 0));
                _columnsCheckOut.put("un", new TableInfo.Column("un", "TEXT", false, 0));
                _columnsCheckOut.put("outid", new TableInfo.Column("outid", "TEXT", false, 0));
                _columnsCheckOut.put("lat", new TableInfo.Column("lat", "TEXT", false, 0));
                _columnsCheckOut.put("log", new TableInfo.Column("log", "TEXT", false, 0));
                _columnsCheckOut.put("in_out_flag", new TableInfo.Column("in_out_flag", "TEXT", false, 0));
                _columnsCheckOut.put("isoffline_flag", new TableInfo.Column("isoffline_flag", "TEXT", false, 0));
                _columnsCheckOut.put("mob_time", new TableInfo.Column("mob_time", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCheckOut = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCheckOut = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCheckOut = new TableInfo("CheckOut", _columnsCheckOut, _foreignKeysCheckOut, _indicesCheckOut);
                final TableInfo _existingCheckOut = TableInfo.read(_db, "CheckOut");
                if (!_infoCheckOut.equals(_existingCheckOut)) {
                    throw new IllegalStateException("Migration didn't properly handle CheckOut(com.jalsalio.navneet.Room.CheckOut).\n"
                            + " Expected:\n" + _infoCheckOut + "\n"
                            + " Found:\n" + _existingCheckOut);
                }
                final HashMap<String, TableInfo.Column> _columnsRetailer = new HashMap<String, TableInfo.Column>(7);
                _columnsRetailer.put("retId", new TableInfo.Column("retId", "INTEGER", true, 1));
                _columnsRetailer.put("root_id", new TableInfo.Column("root_id", "TEXT", false, 0));
                _columnsRetailer.put("Customer_Location_Approval_Flag", new TableInfo.Column("Customer_Location_Approval_Flag", "TEXT", false, 0));
                _columnsRetailer.put("Customer_Location_Flag", new TableInfo.Column("Customer_Location_Flag", "TEXT", false, 0));
                _columnsRetailer.put("out", new TableInfo.Column("out", "TEXT", false, 0));
                _columnsRetailer.put("outid", new TableInfo.Column("outid", "TEXT", false, 0));
                _columnsRetailer.put("outindex", new TableInfo.Column("outindex", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRetailer = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRetailer = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRetailer = new TableInfo("Retailer", _columnsRetailer, _foreignKeysRetailer, _indicesRetailer);
                final TableInfo _existingRetailer = TableInfo.read(_db, "Retailer");
                if (!_infoRetailer.equals(_existingRetailer)) {
                    throw new IllegalStateException("Migration didn't properly handle Retailer(com.jalsalio.navneet.Room.Retailer).\n"
                            + " Expected:\n" + _infoRetailer + "\n"
                            + " Found:\n" + _existingRetailer);
                }
                // Route: key id plus the text columns rtid and rt, matching RouteDaoImpl's INSERT.
                final HashMap<String, TableInfo.Column> _columnsRoute = new HashMap<String, TableInfo.Column>(3);
                _columnsRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRoute.put("rtid", new TableInfo.Column("rtid", "TEXT", false, 0));
                _columnsRoute.put("rt", new TableInfo.Column("rt", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRoute = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRoute = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRoute = new TableInfo("Route", _columnsRoute, _foreignKeysRoute, _indicesRoute);
                final TableInfo _existingRoute = TableInfo.read(_db, "Route");
                if (!_infoRoute.equals(_existingRoute)) {
                    throw new IllegalStateException("Migration didn't properly handle Route(com.jalsalio.navneet.Room.Route).\n"
                            + " Expected:\n" + _infoRoute + "\n"
                            + " Found:\n" + _existingRoute);
                }
            }
        }, "daf9aa0d1e378a8b6b83e9738a35b288", "1eafd90ac544415e89704cb1fced5af6");
        // The helper takes its context and file name from configuration and uses _openCallback as
        // its callback, so schema creation, checks and open events all pass through the delegate
        // above.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The factory held in configuration picks the concrete SQLite helper; this method only
        // supplies its configuration.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Double-checked locking: the unsynchronized read serves the common case, and the second null
     * check under the lock stops two threads from each building a CheckInDaoImpl, so one instance
     * is shared for the life of this database.
     */
    @Override
    public CheckInDao getCheckInDao() {
        if (_checkInDao != null) {
            return _checkInDao;
        } else {
            synchronized(this) {
                if(_checkInDao == null) {
                    _checkInDao = new CheckInDaoImpl(this);
                }
                return _checkInDao;
            }
        }
    }

    @Override
    public RetailerDao getRetailerDao() {
        // Same double-checked pattern as getCheckInDao(), building one RetailerDaoImpl.
        if (_retailerDao != null) {
            return _retailerDao;
        } else {
            synchronized(this) {
                if(_retailerDao == null) {
                    _retailerDao = new RetailerDaoImpl(this);
                }
                return _retailerDao;
            }
        }
    }

    @Override
    public RouteDao getRouteDao() {
        // Same pattern again for a single RouteDaoImpl.
        if (_routeDao != null) {
            return _routeDao;
        } else {
            synchronized(this) {
                if(_routeDao == null) {
                    _routeDao = new RouteDaoImpl(this);
                }
                return _routeDao;
            }
        }
    }
}
