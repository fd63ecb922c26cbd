package com.jalsalio.navneet.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's own SQLite database: orders saved offline (tblorder with their product lines) and the
 * sales rows behind the SE 360 charts (graph_data). One instance serves the whole process.
 * Callers open it around their work and close it after.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "navneet.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance = null;

    private SQLiteDatabase database = null;

    /**
     * The column order matters: UserHomeActivity reads rows by position. tblorder: 0 local id,
     * 1 order date, 2 delivery date, 3 remarks, 4 outlet id, 5 "New"/"Edit", 6 outlet name,
     * 7 server order id. product: 0 id, 1 local order id, 2 product id, 3 scheme id, 4 quantity,
     * 5 distributor id.
     */
    private static final String CREATE_TABLE_ORDER = "CREATE TABLE IF NOT EXISTS tblorder ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, order_date TEXT, delivary_date TEXT, remarks TEXT, "
            + "outlet_id TEXT, isnew TEXT, outlet_name TEXT, order_id TEXT)";
    private static final String CREATE_TABLE_PRODUCT = "CREATE TABLE IF NOT EXISTS product ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT, product_id TEXT, scheme_id TEXT, "
            + "product_qty TEXT, distributor_id TEXT)";
    private static final String CREATE_TABLE_GRAPH_DATA = "CREATE TABLE IF NOT EXISTS graph_data ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, rtid TEXT, rt TEXT, outid TEXT, out TEXT, cid TEXT, cat TEXT, "
            + "pid TEXT, prd TEXT, qty NUMERIC, amt NUMERIC, prv_qty NUMERIC, prv_amt NUMERIC)";

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ORDER);
        db.execSQL(CREATE_TABLE_PRODUCT);
        db.execSQL(CREATE_TABLE_GRAPH_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Creates the database file and its tables when they do not exist yet.
     */
    public void createDatabase() throws IOException {
        try {
            getWritableDatabase();
        } catch (SQLException e) {
            throw new IOException("Could not create the database", e);
        }
    }

    public synchronized void open() {
        database = getWritableDatabase();
    }

    public void openDatabase() {
        open();
    }

    /**
     * Opens the database and starts a transaction; close() commits it.
     */
    public synchronized void beginTransaction() {
        open();
        database.beginTransaction();
    }

    @Override
    public synchronized void close() {
        if (database != null && database.isOpen() && database.inTransaction()) {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        database = null;
        super.close();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Each row as its column values in column order, each as text (null for SQL NULL).
     */
    public ArrayList<ArrayList<String>> executeQuery(String sql, String[] selectionArgs) {
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                ArrayList<String> row = new ArrayList<String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Each row as a map from column name (or alias) to its value as text.
     */
    public ArrayList<HashMap<String, String>> queryRows(String sql, String[] selectionArgs) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
