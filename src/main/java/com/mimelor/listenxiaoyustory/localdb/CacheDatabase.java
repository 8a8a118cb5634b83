/*
 * Stores string cache entries in a key/value table and creates the table when the helper reports
 * it missing. A write first looks the key up, then updates the existing row or inserts a new one.
 * A read returns the value column of the first row matching the key, or null. Each public method
 * closes the DatabaseHelper before returning. Errors are caught instead of thrown, so callers see
 * null, 0 or an unchanged table.
 */
package com.mimelor.listenxiaoyustory.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * 缓存数据库表
 */

public class CacheDatabase {
    private static final String TAG = CacheDatabase.class.getSimpleName();
    private Context mContext = null;

    private DatabaseHelper mDatabaseHelper = null;
    /**
     * Table name used in every query; it is also the name checked and created in the constructor.
     */
    private static final String TABLE_NAME = "CacheDatabase";
    private static final int MAX_NUM = 200;

    private static final int KeyColume = 1;
    /**
     * Column index of value in a full-row query. The columns are ordered ID, key, value, at
     * indexes 0, 1 and 2.
     */
    private static final int ValueColume = 2;

    /**
     * 首页请求获取缓存的Key
     */
    public static final String HOME_MENU_KEY = "homeMenu";

    //数据请求接口 初始化接口获取内容的已有缓存名称
    public static final String AAACache = "AAACache";

    //数据请求接口 图片缓存的名称
    public static final String IndexCache = "IndexCache";

    /**
     * 分类页的推荐信息的Key
     */
    public static final String STORY_RECOMMEND_KEY = "storyRecommend";

    /**
     * 故事的小宇分类（大分类）的Key
     */
    public static final String STORY_CATEGORY_KEY = "storyCategory";

    /**
     * 故事的小宇分类排序的分类的Key
     */
    public static final String STORY_CATEGORY_SORT_KEY = "storyCategortSort";

    public CacheDatabase(Context pContext) {
        mContext = pContext;
        if (mDatabaseHelper == null)
            mDatabaseHelper = new DatabaseHelper(mContext);

        if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
            // key is UNIQUE, so each key holds at most one row; insertDatas relies on this when it
            // chooses between update and insert.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR UNIQUE, value TEXT);";
            mDatabaseHelper.createTable(sql);
        }
    }

    /**
     * 添加缓存数据<br>
     * 如果存在相同 key记录，则更新记录的Value。
     *
     * @param key   缓存key 唯一
     * @param value 缓存value，null或空则丢弃操作
     */
    public void insertDatas(String key, String value) {
        // A null or empty value skips the whole call, so this method never stores an empty value
        // and never clears an existing one.
        if (value != null && !TextUtils.isEmpty(value)) {
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            try {
                // queryIsExistByKey closes the helper itself, so the update or insert below opens
                // the database again.
                if (queryIsExistByKey(key)) {
                    mDatabaseHelper.getWritableDatabase().update(TABLE_NAME, cv, "key=?", new String[]{key});
                } else {
                    mDatabaseHelper.getWritableDatabase().insert(TABLE_NAME, null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mDatabaseHelper != null)
                    mDatabaseHelper.close();
            }
            if (mDatabaseHelper != null)
                mDatabaseHelper.close();
        }
    }

    /**
     * 根据key更新value值
     *
     * @param key   key 唯一
     * @param value 可以为"null"/空字符.
     */
    public void updateValueByKey(String key, String value) {
        // Does nothing when the key is absent, unlike insertDatas. The value is written without
        // checks, so an empty value may be stored.
        if (queryIsExistByKey(key)) {
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            try {
                mDatabaseHelper.getWritableDatabase().update(TABLE_NAME, cv, "key=?", new String[]{key});
                mDatabaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (mDatabaseHelper != null)
                    mDatabaseHelper.close();
            }
        }
    }

    /**
     * 根据key查询本地数据是否有该类型记录
     *
     * @param key 查询Key
     * @return 是否有记录
     */
    private boolean queryIsExistByKey(String key) {
        boolean isExist = false;
        Cursor mCursor = null;
        try {
            // Any exception leaves isExist false, so the key is treated as missing and insertDatas
            // falls through to an insert.
            mCursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, "key = ?", new String[]{key}, null, null, null);
            isExist = hasItemInDb(mCursor);
        } catch (Exception e) {
        }
        if (mCursor != null) {
            mCursor.close();
        }
        if (mDatabaseHelper != null)
            mDatabaseHelper.close();
        return isExist;
    }

    /**
     * Counts rows only; the cursor position is left unchanged.
     */
    private boolean hasItemInDb(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * 根据key删除缓存
     *
     * @param key 键值，唯一
     */
    public void deleteDataBykey(String key) {
        try {
            SQLiteDatabase db = mDatabaseHelper
                    .getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, "key=?", new String[]{key}, null, null, null);
            // Deletes only when the lookup finds a row, so a missing key performs no delete.
            if (cursor.moveToFirst()) {
                db.delete(TABLE_NAME, "key=?", new String[]{key});
            }
            mDatabaseHelper.close();
            cursor.close();
        } catch (Exception e) {
            if (mDatabaseHelper != null)
                mDatabaseHelper.close();
        }

        if (mDatabaseHelper != null)
            mDatabaseHelper.close();
    }

    /**
     * 查询数据表总数据行数
     *
     * @return 数据行数
     */
    public int getInfoDataCount() {
        int iCount = 0;

        try {
            // The result is the number of rows the query returns. For example, five cached keys
            // give 5, and an empty table fails moveToFirst and gives 0.
            Cursor cursor = mDatabaseHelper.getWritableDatabase().rawQuery("SELECT id From " + TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                iCount = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        } catch (Exception e) {
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
            iCount = 0;
        }
        return iCount;
    }

    /**
     * 通过key查询缓存的数据
     *
     * @param key 键值
     * @return 缓存数据
     */
    public String queryBykey(String key) {
        Cursor mCursor = null;
        String value = null;
        try {
            mCursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, "key = ?", new String[]{key}, null, null, null);
            if (hasItemInDb(mCursor)) {
                // Only the first matching row is read, but the UNIQUE key allows at most one row
                // anyway.
                mCursor.moveToFirst();
                value = mCursor.getString(ValueColume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCursor != null) {
            mCursor.close();
        }

        if (mDatabaseHelper != null)
            mDatabaseHelper.close();
        return value;
    }

    /**
     * 清空表内所有数据
     */
    public void clearAllData() {
        // Removes every row but keeps the table, so later inserts work without recreating it.
        String sql = "DELETE FROM " + TABLE_NAME;
        try {
            mDatabaseHelper.getWritableDatabase().execSQL(sql);
            mDatabaseHelper.close();
        } catch (Exception e) {
            if (mDatabaseHelper != null)
                mDatabaseHelper.close();
        }
    }
}
