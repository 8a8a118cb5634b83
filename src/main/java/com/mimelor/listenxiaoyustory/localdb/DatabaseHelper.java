/*
 * Opens the app's single SQLite database file and gives callers two helpers: running a CREATE
 * statement and checking whether a table exists. onCreate and onUpgrade are empty, so the helper's
 * lifecycle creates no tables. Each table is built on demand by its owner, as CollectionDB does in
 * its constructor. Both helpers get the database through getSQLiteDatabase and handle their own
 * exceptions.
 */
package com.mimelor.listenxiaoyustory.localdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "childrenDatabase.db";
    /**
     * Tables that already exist keep their columns: onUpgrade does nothing, and CREATE TABLE IF
     * NOT EXISTS skips an existing table.
     */
    private static final int VERSION = 1;

    private Context mContext = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Errors, including the NullPointerException from a database that failed to open, are printed
     * and not rethrown.
     */
    public void createTable(String dbSql) {
        try {
            getSQLiteDatabase().execSQL(dbSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 检查表是否存在
     */
    public boolean tabbleIsExist(String tabName) {
        // Only a count above zero sets true. A null tabName throws inside the try and yields
        // false, as does any query failure.
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='" + tabName.trim()
                    + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            // If getSQLiteDatabase returned null, cursor is still null here, so it is closed only
            // when it was assigned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Each call reuses this helper's database, and returns null if opening fails.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
        }
        return db;
    }
}
