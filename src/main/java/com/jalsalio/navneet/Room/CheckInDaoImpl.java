/*
 * Stores and reads CheckIn objects in the CheckIn table. The constructor prepares an insertion
 * adapter and a delete-by-key statement against the given database. insert() and deleteById() run
 * those statements inside transactions. getAll() runs a plain SELECT and copies each cursor row
 * into a new CheckIn through its setters. The column order in the INSERT text, the bind() indexes
 * and the getColumnIndexOrThrow() names must all match the CheckIn table that SEDatabase_Impl
 * creates.
 */
package com.jalsalio.navneet.Room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write runs between beginTransaction() and endTransaction(), and setTransactionSuccessful() is reached only when all statements succeed.
 */
public final class CheckInDaoImpl implements CheckInDao {
    /**
     * Database that owns every statement here; its transaction calls bracket each write.
     */
    private final RoomDatabase __db;

    /**
     * Binds each CheckIn in turn to the INSERT OR REPLACE statement; one adapter serves all
     * insert() calls.
     */
    private final EntityInsertionAdapter<CheckIn> __insertionAdapterOfCheckIn;

    /**
     * Delete-by-key statement, borrowed with acquire() and handed back with release() on each
     * deleteById() call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public CheckInDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCheckIn = new EntityInsertionAdapter<CheckIn>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a key of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT value; e.g. chInNo 0 adds a new row, while chInNo 7 writes row 7
                // and, through OR REPLACE, overwrites any row already holding 7.
                return "INSERT OR REPLACE INTO `CheckIn`(`chInNo`,`req`,`un`,`outid`,`lat`,`log`,`in_out_flag`,`isoffline_flag`,`mob_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CheckIn value) {
                // Indexes 1 to 9 follow the column list in createQuery(); each string that is null
                // is stored with bindNull() instead of bindString().
                stmt.bindLong(1, value.getChInNo());
                if (value.getRequest2() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRequest2());
                }
                if (value.getUserName2() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserName2());
                }
                if (value.getOutId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getOutId());
                }
                if (value.getLatitude() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLongitude());
                }
                // Index 7 is in_out_flag, so it takes getRequest(), which returns the inOutFlag
                // field.
                if (value.getRequest() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getRequest());
                }
                // Index 8 is isoffline_flag and takes getUserName(), which returns isOfflineFlag.
                if (value.getUserName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUserName());
                }
                if (value.getMobileTime() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getMobileTime());
                }
            }
        };
        // Statement for clearing the table; created but never kept or used
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM CheckIn";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM CheckIn WHERE chInNo = ?";
                return _query;
            }
        };
    }

    /**
     * With an empty varargs array the transaction opens and commits with nothing inserted.
     */
    @Override
    public void insert(CheckIn... users) {
        __db.beginTransaction();
        try {
            // All items go in together; if one throws, setTransactionSuccessful() is skipped and endTransaction() still runs.
            __insertionAdapterOfCheckIn.insert(users);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(int id) {
        // The statement is taken before the try and passed back to release(_stmt) after endTransaction(), even when
        // execution fails. An id with no row deletes nothing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public List<CheckIn> getAll() {
        // No WHERE or LIMIT, so every row is returned; an empty table gives an empty list rather
        // than null.
        final String _sql = "SELECT * FROM CheckIn";
        // Zero bound arguments; the query object taken here is returned by release() in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // A column lookup throws if the table lacks that column, and finally still closes the
            // cursor and calls release().
            final int _cursorIndexOfChInNo = _cursor.getColumnIndexOrThrow("chInNo");
            final int _cursorIndexOfRequest = _cursor.getColumnIndexOrThrow("req");
            final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("un");
            final int _cursorIndexOfOutId = _cursor.getColumnIndexOrThrow("outid");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("log");
            final int _cursorIndexOfInOutFlag = _cursor.getColumnIndexOrThrow("in_out_flag");
            final int _cursorIndexOfIsOfflineFlag = _cursor.getColumnIndexOrThrow("isoffline_flag");
            final int _cursorIndexOfMobileTime = _cursor.getColumnIndexOrThrow("mob_time");
            // getCount() only sizes the list up front; rows are added one per moveToNext() step.
            final List<CheckIn> _result = new ArrayList<CheckIn>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CheckIn _item;
                _item = new CheckIn();
                final int _tmpChInNo;
                _tmpChInNo = _cursor.getInt(_cursorIndexOfChInNo);
                _item.setChInNo(_tmpChInNo);
                final String _tmpRequest;
                _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
                _item.setRequest(_tmpRequest);
                final String _tmpUserName;
                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                _item.setUserName(_tmpUserName);
                final String _tmpOutId;
                _tmpOutId = _cursor.getString(_cursorIndexOfOutId);
                _item.setOutId(_tmpOutId);
                final String _tmpLatitude;
                _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
                _item.setLatitude(_tmpLatitude);
                final String _tmpLongitude;
                _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
                _item.setLongitude(_tmpLongitude);
                final String _tmpInOutFlag;
                _tmpInOutFlag = _cursor.getString(_cursorIndexOfInOutFlag);
                // setInOutFlag() and setIsOfflineFlag() refill the fields that getRequest() and
                // getUserName() bound on insert, so these two values round-trip unchanged.
                _item.setInOutFlag(_tmpInOutFlag);
                final String _tmpIsOfflineFlag;
                _tmpIsOfflineFlag = _cursor.getString(_cursorIndexOfIsOfflineFlag);
                _item.setIsOfflineFlag(_tmpIsOfflineFlag);
                final String _tmpMobileTime;
                _tmpMobileTime = _cursor.getString(_cursorIndexOfMobileTime);
                _item.setMobileTime(_tmpMobileTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
