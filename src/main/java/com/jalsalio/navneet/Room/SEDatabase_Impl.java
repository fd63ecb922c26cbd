package com.jalsalio.navneet.Room;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The schema is kept in three places that must agree: the CREATE statements, the expected column
 * maps in e(), and the hash written to room_master_table.
 */
public final class SEDatabase_Impl extends SEDatabase {
    /**
     * volatile lets the unlocked first check in each getter see a DAO fully built by another
     * thread.
     */
    private volatile CheckInDao _checkInDao;

    private volatile RouteDao _routeDao;

    private volatile RetailerDao _retailerDao;

    @Override
    protected b.p.c_2 d() {
        // Lists exactly the four tables created below. CheckOut is included even though none of
        // the three DAOs touches it.
        return new b.p.c_2(this, "CheckIn","CheckOut","Retailer","Route");
    }

    @Override
    protected b.q.a.c_2 e(b.p.a_2 configuration) {
        // The first hash string passed at the end of this constructor must equal the one inserted
        // into room_master_table.
        final b.p.g_2 _openCallback = new b.p.g_2(configuration, new b.p.g_2.a_2(1) {
            @Override
            public void a(b.q.a.b_2 _db) {
                // CheckIn and CheckOut share every column except the key name. Coordinates and
                // times are stored as TEXT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CheckIn` (`chInNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `req` TEXT, `un` TEXT, `outid` TEXT, `lat` TEXT, `log` TEXT, `in_out_flag` TEXT, `isoffline_flag` TEXT, `mob_time` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CheckOut` (`chOutNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `req` TEXT, `un` TEXT, `outid` TEXT, `lat` TEXT, `log` TEXT, `in_out_flag` TEXT, `isoffline_flag` TEXT, `mob_time` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Retailer` (`retId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `root_id` TEXT, `Customer_Location_Approval_Flag` TEXT, `Customer_Location_Flag` TEXT, `out` TEXT, `outid` TEXT, `outindex` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rtid` TEXT, `rt` TEXT)");
                // IF NOT EXISTS plus INSERT OR REPLACE keeps a single row with id 42 even if this
                // block runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"daf9aa0d1e378a8b6b83e9738a35b288\")");
            }

            @Override
            public void b(b.q.a.b_2 _db) {
                // Drops only the four entity tables; room_master_table stays.
                _db.execSQL("DROP TABLE IF EXISTS `CheckIn`");
                _db.execSQL("DROP TABLE IF EXISTS `CheckOut`");
                _db.execSQL("DROP TABLE IF EXISTS `Retailer`");
                _db.execSQL("DROP TABLE IF EXISTS `Route`");
            }

            @Override
            protected void c(b.q.a.b_2 _db) {
                if (SEDatabase_Impl.this.g != null) {
                    // Size is read once, so entries appended during the loop are not visited.
                    for (int _i = 0, _size = SEDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        SEDatabase_Impl.this.g.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(b.q.a.b_2 _db) {
                // The assignment comes first, so l() and each g entry receive the same _db.
                SEDatabase_Impl.this.a = _db;
                SEDatabase_Impl.this.l(_db);
                if (SEDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = SEDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        SEDatabase_Impl.this.g.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void e(b.q.a.b_2 _db) {
                // Expected shape of each table, compared with what the open database holds. Map
                // capacities equal the column counts: 9, 9, 7, 3. Only the key column carries true
                // and 1, and every TEXT column is nullable.
                final HashMap<String, b.p.k.b_2.a_2> _columnsCheckIn = new HashMap<String, b.p.k.b_2.a_2>(9);
                _columnsCheckIn.put("chInNo", new b.p.k.b_2.a_2("chInNo", "INTEGER", true, 1));
                _columnsCheckIn.put("req", new b.p.k.b_2.a_2("req", "TEXT", false, 0));
                _columnsCheckIn.put("un", new b.p.k.b_2.a_2("un", "TEXT", false, 0));
                _columnsCheckIn.put("outid", new b.p.k.b_2.a_2("outid", "TEXT", false, 0));
                _columnsCheckIn.put("lat", new b.p.k.b_2.a_2("lat", "TEXT", false, 0));
                _columnsCheckIn.put("log", new b.p.k.b_2.a_2("log", "TEXT", false, 0));
                _columnsCheckIn.put("in_out_flag", new b.p.k.b_2.a_2("in_out_flag", "TEXT", false, 0));
                _columnsCheckIn.put("isoffline_flag", new b.p.k.b_2.a_2("isoffline_flag", "TEXT", false, 0));
                _columnsCheckIn.put("mob_time", new b.p.k.b_2.a_2("mob_time", "TEXT", false, 0));
                final HashSet<b.p.k.b_2.b_3> _foreignKeysCheckIn = new HashSet<b.p.k.b_2.b_3>(0);
                final HashSet<b.p.k.b_2.d_2> _indicesCheckIn = new HashSet<b.p.k.b_2.d_2>(0);
                final b.p.k.b_2 _infoCheckIn = new b.p.k.b_2("CheckIn", _columnsCheckIn, _foreignKeysCheckIn, _indicesCheckIn);
                final b.p.k.b_2 _existingCheckIn = b.p.k.b_2.a(_db, "CheckIn");
                // Any difference from the expected description aborts opening, and the message
                // carries both descriptions for comparison.
                if (!_infoCheckIn.equals(_existingCheckIn)) {
                    throw new IllegalStateException("Migration didn't properly handle CheckIn(com.jalsalio.navneet.Room.CheckIn).\n"
                            + " Expected:\n" + _infoCheckIn + "\n"
                            + " Found:\n" + _existingCheckIn);
                }
                final HashMap<String, b.p.k.b_2.a_2> _columnsCheckOut = new HashMap<String, b.p.k.b_2.a_2>(9);
                _columnsCheckOut.put("chOutNo", new b.p.k.b_2.a_2("chOutNo", "INTEGER", true, 1));
                _columnsCheckOut.put("req", new b.p.k.b_2.a_2("req", "TEXT", false, 0));
                _columnsCheckOut.put("un", new b.p.k.b_2.a_2("un", "TEXT", false, 0));
                _columnsCheckOut.put("outid", new b.p.k.b_2.a_2("outid", "TEXT", false, 0));
                _columnsCheckOut.put("lat", new b.p.k.b_2.a_2("lat", "TEXT", false, 0));
                _columnsCheckOut.put("log", new b.p.k.b_2.a_2("log", "TEXT", false, 0));
                _columnsCheckOut.put("in_out_flag", new b.p.k.b_2.a_2("in_out_flag", "TEXT", false, 0));
                _columnsCheckOut.put("isoffline_flag", new b.p.k.b_2.a_2("isoffline_flag", "TEXT", false, 0));
                _columnsCheckOut.put("mob_time", new b.p.k.b_2.a_2("mob_time", "TEXT", false, 0));
                final HashSet<b.p.k.b_2.b_3> _foreignKeysCheckOut = new HashSet<b.p.k.b_2.b_3>(0);
                final HashSet<b.p.k.b_2.d_2> _indicesCheckOut = new HashSet<b.p.k.b_2.d_2>(0);
                final b.p.k.b_2 _infoCheckOut = new b.p.k.b_2("CheckOut", _columnsCheckOut, _foreignKeysCheckOut, _indicesCheckOut);
                final b.p.k.b_2 _existingCheckOut = b.p.k.b_2.a(_db, "CheckOut");
                if (!_infoCheckOut.equals(_existingCheckOut)) {
                    throw new IllegalStateException("Migration didn't properly handle CheckOut(com.jalsalio.navneet.Room.CheckOut).\n"
                            + " Expected:\n" + _infoCheckOut + "\n"
                            + " Found:\n" + _existingCheckOut);
                }
                final HashMap<String, b.p.k.b_2.a_2> _columnsRetailer = new HashMap<String, b.p.k.b_2.a_2>(7);
                _columnsRetailer.put("retId", new b.p.k.b_2.a_2("retId", "INTEGER", true, 1));
                _columnsRetailer.put("root_id", new b.p.k.b_2.a_2("root_id", "TEXT", false, 0));
                _columnsRetailer.put("Customer_Location_Approval_Flag", new b.p.k.b_2.a_2("Customer_Location_Approval_Flag", "TEXT", false, 0));
                _columnsRetailer.put("Customer_Location_Flag", new b.p.k.b_2.a_2("Customer_Location_Flag", "TEXT", false, 0));
                _columnsRetailer.put("out", new b.p.k.b_2.a_2("out", "TEXT", false, 0));
                _columnsRetailer.put("outid", new b.p.k.b_2.a_2("outid", "TEXT", false, 0));
                _columnsRetailer.put("outindex", new b.p.k.b_2.a_2("outindex", "TEXT", false, 0));
                final HashSet<b.p.k.b_2.b_3> _foreignKeysRetailer = new HashSet<b.p.k.b_2.b_3>(0);
                final HashSet<b.p.k.b_2.d_2> _indicesRetailer = new HashSet<b.p.k.b_2.d_2>(0);
                final b.p.k.b_2 _infoRetailer = new b.p.k.b_2("Retailer", _columnsRetailer, _foreignKeysRetailer, _indicesRetailer);
                final b.p.k.b_2 _existingRetailer = b.p.k.b_2.a(_db, "Retailer");
                if (!_infoRetailer.equals(_existingRetailer)) {
                    throw new IllegalStateException("Migration didn't properly handle Retailer(com.jalsalio.navneet.Room.Retailer).\n"
                            + " Expected:\n" + _infoRetailer + "\n"
                            + " Found:\n" + _existingRetailer);
                }
                final HashMap<String, b.p.k.b_2.a_2> _columnsRoute = new HashMap<String, b.p.k.b_2.a_2>(3);
                _columnsRoute.put("id", new b.p.k.b_2.a_2("id", "INTEGER", true, 1));
                _columnsRoute.put("rtid", new b.p.k.b_2.a_2("rtid", "TEXT", false, 0));
                _columnsRoute.put("rt", new b.p.k.b_2.a_2("rt", "TEXT", false, 0));
                final HashSet<b.p.k.b_2.b_3> _foreignKeysRoute = new HashSet<b.p.k.b_2.b_3>(0);
                final HashSet<b.p.k.b_2.d_2> _indicesRoute = new HashSet<b.p.k.b_2.d_2>(0);
                final b.p.k.b_2 _infoRoute = new b.p.k.b_2("Route", _columnsRoute, _foreignKeysRoute, _indicesRoute);
                final b.p.k.b_2 _existingRoute = b.p.k.b_2.a(_db, "Route");
                if (!_infoRoute.equals(_existingRoute)) {
                    throw new IllegalStateException("Migration didn't properly handle Route(com.jalsalio.navneet.Room.Route).\n"
                            + " Expected:\n" + _infoRoute + "\n"
                            + " Found:\n" + _existingRoute);
                }
            }
        }, "daf9aa0d1e378a8b6b83e9738a35b288", "1eafd90ac544415e89704cb1fced5af6");
        final b.q.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.q.a.c_2.b_2.a(configuration.b);
        _sqliteConfigBuilder.c(configuration.c);
        _sqliteConfigBuilder.b(_openCallback);
        final b.q.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        final b.q.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public CheckInDao getCheckInDao() {
        // Double-checked lazy creation. The common path skips the lock, and the second null check
        // inside stops two threads from both constructing a DAO.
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
        // Same double-checked pattern as getCheckInDao.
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
        // Same double-checked pattern as getCheckInDao.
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
