/*
 * Stores and reads Retailer objects in the Retailer table. The constructor prepares an insertion
 * adapter and a shared delete-all statement once. Writes run inside transactions, and reads are
 * mapped column by column from a cursor. Unlike CheckInDaoImpl, inserts use INSERT OR ABORT, and
 * getAll() returns at most one row.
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

public final class RetailerDaoImpl implements RetailerDao {
    private final RoomDatabase __db;

    /**
     * Binds one Retailer per list element into the INSERT OR ABORT statement.
     */
    private final EntityInsertionAdapter<Retailer> __insertionAdapterOfRetailer;

    /**
     * DELETE FROM Retailer has no WHERE, so it empties the whole table; it is reused through
     * acquire() and release().
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public RetailerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRetailer = new EntityInsertionAdapter<Retailer>(__db) {
            @Override
            public String createQuery() {
                // A retId of 0 becomes NULL and gets a new key. A non-zero retId already present
                // breaks the primary key, OR ABORT raises an error, and insert() rolls back the
                // whole list; e.g. inserting retIds 0 and 3 when row 3 exists stores neither.
                return "INSERT OR ABORT INTO `Retailer`(`retId`,`root_id`,`Customer_Location_Approval_Flag`,`Customer_Location_Flag`,`out`,`outid`,`outindex`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Retailer value) {
                // Indexes 1 to 7 match the column list in createQuery(); null strings are stored
                // through bindNull().
                stmt.bindLong(1, value.getRetId());
                if (value.getRootId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRootId());
                }
                if (value.getCustomerLocationApprovalFlag() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCustomerLocationApprovalFlag());
                }
                if (value.getCustomerLocationFlag() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCustomerLocationFlag());
                }
                if (value.getOut() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOut());
                }
                if (value.getOutId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOutId());
                }
                if (value.getOutIndex() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOutIndex());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Retailer";
                return _query;
            }
        };
    }

    /**
     * An empty list commits an empty transaction and adds nothing.
     */
    @Override
    public void insert(List<Retailer> items) {
        __db.beginTransaction();
        try {
            // If any row fails, the exception skips setTransactionSuccessful(), and endTransaction() still runs in finally.
            __insertionAdapterOfRetailer.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is passed back to release(_stmt) in finally, after endTransaction(), whether or not the
        // delete succeeded.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of removed rows returned here is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<Retailer> getAll() {
        // LIMIT 1 caps the result at one row: an empty table gives an empty list, otherwise a
        // one-element list holding whichever row SQLite yields first, since there is no ORDER BY.
        final String _sql = "SELECT * FROM Retailer LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // A missing column throws here; the cursor is still closed and release() called in finally.
            final int _cursorIndexOfRetId = _cursor.getColumnIndexOrThrow("retId");
            final int _cursorIndexOfRootId = _cursor.getColumnIndexOrThrow("root_id");
            final int _cursorIndexOfCustomerLocationApprovalFlag = _cursor.getColumnIndexOrThrow("Customer_Location_Approval_Flag");
            final int _cursorIndexOfCustomerLocationFlag = _cursor.getColumnIndexOrThrow("Customer_Location_Flag");
            final int _cursorIndexOfOut = _cursor.getColumnIndexOrThrow("out");
            final int _cursorIndexOfOutId = _cursor.getColumnIndexOrThrow("outid");
            final int _cursorIndexOfOutIndex = _cursor.getColumnIndexOrThrow("outindex");
            // getCount() is at most 1 here, so the list is sized 0 or 1.
            final List<Retailer> _result = new ArrayList<Retailer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Retailer _item;
                _item = new Retailer();
                final int _tmpRetId;
                // The column indexes found above are reused for each row, and the values go into a
                // fresh Retailer through its setters.
                _tmpRetId = _cursor.getInt(_cursorIndexOfRetId);
                _item.setRetId(_tmpRetId);
                final String _tmpRootId;
                _tmpRootId = _cursor.getString(_cursorIndexOfRootId);
                _item.setRootId(_tmpRootId);
                final String _tmpCustomerLocationApprovalFlag;
                _tmpCustomerLocationApprovalFlag = _cursor.getString(_cursorIndexOfCustomerLocationApprovalFlag);
                _item.setCustomerLocationApprovalFlag(_tmpCustomerLocationApprovalFlag);
                final String _tmpCustomerLocationFlag;
                _tmpCustomerLocationFlag = _cursor.getString(_cursorIndexOfCustomerLocationFlag);
                _item.setCustomerLocationFlag(_tmpCustomerLocationFlag);
                final String _tmpOut;
                _tmpOut = _cursor.getString(_cursorIndexOfOut);
                _item.setOut(_tmpOut);
                final String _tmpOutId;
                _tmpOutId = _cursor.getString(_cursorIndexOfOutId);
                _item.setOutId(_tmpOutId);
                final String _tmpOutIndex;
                _tmpOutIndex = _cursor.getString(_cursorIndexOfOutIndex);
                _item.setOutIndex(_tmpOutIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
