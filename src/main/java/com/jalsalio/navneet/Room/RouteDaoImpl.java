/*
 * Stores and reads Item objects in the Route table, mapping id to id, code to rtid and name to rt.
 * The constructor prepares an INSERT OR ABORT adapter and a delete-all statement. Writes run in
 * transactions, and getAll() copies cursor rows into new Item objects.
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

public final class RouteDaoImpl implements RouteDao {
    /**
     * Database whose transactions bracket both writes.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Item> __insertionAdapterOfItem;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public RouteDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfItem = new EntityInsertionAdapter<Item>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) lets an id of 0 take a fresh AUTOINCREMENT key; a repeated non-zero
                // id fails under OR ABORT and, through insert()'s transaction, rolls back the
                // whole list.
                return "INSERT OR ABORT INTO `Route`(`id`,`rtid`,`rt`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Item value) {
                // Positions 1 to 3 match id, rtid and rt in createQuery(); a null code or name is
                // stored as NULL.
                stmt.bindLong(1, value.getId());
                if (value.getCode() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCode());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
            }
        };
        // No WHERE clause, so deleteAll() empties Route entirely.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Route";
                return _query;
            }
        };
    }

    @Override
    public void insert(List<Item> items) {
        __db.beginTransaction();
        try {
            // An exception from any item skips setTransactionSuccessful(), and endTransaction() still runs.
            __insertionAdapterOfItem.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is passed back through release(_stmt) in finally, after endTransaction() on the database.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<Item> getAll() {
        // LIMIT 1 returns at most one Route row, so the list has size 0 or 1.
        final String _sql = "SELECT * FROM Route LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // A missing column throws here before any row is read; finally still closes the cursor
            // and releases the query.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("rtid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("rt");
            final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Item _item;
                _item = new Item();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpCode;
                // rtid is read back into code and rt into name, the reverse of the mapping in
                // bind().
                _tmpCode = _cursor.getString(_cursorIndexOfCode);
                _item.setCode(_tmpCode);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
