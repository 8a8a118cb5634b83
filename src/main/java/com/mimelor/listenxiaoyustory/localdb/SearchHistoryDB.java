/*
 * Stores a search history of unique strings in a SQLite table named by the caller, so one class
 * serves more than one history table. insertDatas writes with REPLACE, which moves a repeated term
 * to a fresh, higher ID, then trims the oldest row once the count passes MAX_NUM.
 * getAllSearchHistory reads the terms back newest first. Row counting and clearing go through the
 * BaseDatabase helpers.
 */
package com.mimelor.listenxiaoyustory.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDB extends BaseDatabase {
    // name of relative table
    public static final String SEARCH_HISTOEY_TABLE_NAME = "SearchHistory";
    public static final String BOOK_SEARCH_HISTOEY_TABLE_NAME = "BookSearchHistory";
    /**
     * Upper bound on stored entries per table, enforced after each insert.
     */
    private static final int MAX_NUM = 8;
    // can not use static, must be access all tables used the class
    private String TABLE_NAME = null;
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;

    public SearchHistoryDB(Context context, String tableName) {
        super(context);
        mContext = context;
        TABLE_NAME = tableName;

        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context);
        }

        if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
            mDatabaseHelper.createTable("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT UNIQUE);");
        }

        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * When a term repeats, REPLACE deletes the old row and inserts a new one with a higher ID.
     * With history a, b, c, inserting "a" yields the newest-first order a, c, b.
     */
    public void insertDatas(String value) {
        if (value != null && !TextUtils.isEmpty(value)) {
            ContentValues values = new ContentValues();
            values.put("value", value);
            try {
                mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
            } catch (Exception e) {
            }

            // keep only the newest MAX_NUM entries
            if (getTotalCount() > MAX_NUM) {
                // Deletes a single row, the one with the smallest id. Each insert adds at most one
                // row, so a count of 9 falls back to 8 and the table stays at MAX_NUM.
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = (SELECT MIN(id) FROM " + TABLE_NAME + " );";
                try {
                    if (mDatabaseHelper != null) {
                        mDatabaseHelper.getWritableDatabase().execSQL(sql);
                    }
                } catch (Exception e) {
                }
            }

            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        }
    }

    /**
     * Returns the values in descending ID order, newest first. Column 1 is value, since ID is
     * column 0. An empty table returns an empty list because isAfterLast is already true.
     */
    public List<String> getAllSearchHistory() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        cursor =
                mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, "ID DESC", null);
        if (null != cursor) {
            try {
                String value = null;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    value = cursor.getString(1);
                    list.add(value);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        return list;
    }

    /**
     * Row count used by insertDatas to decide whether to trim.
     */
    public int getTotalCount() {
        return super.countBySql("SELECT id From " + TABLE_NAME);
    }

    public void clearAllData() {
        super.execSqlSilently("DELETE FROM " + TABLE_NAME);
    }
}
