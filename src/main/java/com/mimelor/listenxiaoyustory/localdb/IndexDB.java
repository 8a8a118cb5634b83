/*
 * Keeps string values under string keys in the SQLite table IndexReturn, reached through a
 * DatabaseHelper. The constructor creates the table if it is missing. Each public method gets the
 * database from the helper, does one job and closes the helper before it returns, so calls don't
 * depend on each other's connection state. insertDatas adds a new row or overwrites an existing
 * one, choosing by the result of queryIsExistByKey. queryBykey reads a value back, or gives null
 * when there is none.
 */
package com.mimelor.listenxiaoyustory.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class IndexDB {

    /**
     * Callers use these constants as the key column text when they pass them to insertDatas,
     * updateValueByKey, queryBykey or deleteDataBykey; the class itself looks no name up.
     */
    public static final String SEARCH_URL_KEY = "searchUrl";
    public static final String UPLOAD_FILE_URL_KEY = "uploadFileUrl";
    public static final String SUBMISSION_URL_KEY = "submissionUrl";
    public static final String APK_UPDATE_URL_KEY = "apkUpdateUrl";
    public static final String PLAY_JAR_LIB_URL_KEY = "playJarLibUrl";
    public static final String PLAY_JAR_LIB_VERSION_CODE_KEY = "playJarLibVersionCode";
    public static final String PLAY_JAR_LIB_VERSION_NAME_KEY = "playJarLibVersionName";
    public static final String REPORT_URL_KEY = "reportUrl";
    private static final String TAG = "IndexDB";
    // name of relative table
    private static final String TABLE_NAME = "IndexReturn";
    public static final String FAVORITES_URL_KEY = "favoritesUrl";
    public static final String TBK_UATM_FAVORITES_URL_KEY = "TbkUatmFavoritesUrl";
    public static final String TBK_UATM_FAVORITES_ITEM_URL = "TbkUatmFavoritesItemUrl";
    public static final String CHARGE_HISTORY_URL_KEY = "chargeHistoryUrl";
    public static final String PURCHASE_HISTORY_URL_KEY = "purchaseHistoryUrl";
    public static final String ORDER_HISTORY_URL_KEY = "orderHistoryUrl";
    public static final String PAY_ORDER_URL_KEY = "payOrdersUrl";
    public static final String SEARCH_PICTURE_BOOK_URL_KEY = "searchPictureBookUrl";
    public static final String QUERY_CUSTOMER_INFO_URL_KEY = "queryCustomerInfoUrl";
    public static final String GET_HOT_WORDS_URL_KEY = "getHotWordsUrl";
    public static final String WELECOME_PICTURE_URL_KEY = "welecomePictureUrl";
    public static final String EPG_OFF_LINE_URL_KEY = "EPGOfflineUrl";
    public static final String CPSPID_KEY = "cpspid";
    public static final String FUNCTION_PID = "FunctionPid";
    public static final String USER_ID = "userId";
    public static final String VIDEO_PLAY_SUPPORT_WEB = "videoPlaySupportWeb";
    public static final String UNIFIED_ORDER_URL_KEY = "unifiedOrderUrl";
    public static final String ORDER_LIST_URL_KEY = "orderListUrl";
    public static final String GET_ORDER_STATUS_URL_KEY = "getOrderStatusUrl";
    public static final String GET_PAYMENT_STATUS_URL_KEY = "getPaymentStatusUrl";
    public static final String PURCHASE_PRODUCT_URL_KEY = "purchaseProductUrl";
    public static final String ORDER_PRODUCT_URL_KEY = "orderProductUrl";
    public static final String GET_ORDER_URL_KEY = "getOrdersUrl";
    public static final String ADD_MEMBER_POINT_URL_KEY = "addMemberPointsUrl";
    public static final String SHARE_PAGE_URL_KEY = "sharePageUrl";
    public static final String GET_CUSTOMER_CATEGORY_URL = "getCustomerCategoryUrl";
    public static final String GET_USER_ACHIEVEMENT_URL_KEY = "getUserAchievementUrl";
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;
    /**
     * Cursor column indexes that follow the column order created in the constructor (ID 0, key 1,
     * value 2); the queries pass a null projection, so every column comes back in that order.
     */
    private static final int KeyColume = 1;
    private static final int ValueColume = 2;

    public IndexDB(Context context) {
        mContext = context;
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context);
        }

        // The key column is UNIQUE, so the table holds at most one row per key; every lookup below
        // relies on that.
        if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
            mDatabaseHelper.createTable("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR UNIQUE, value TEXT);");
        }

        // The helper is closed as soon as setup ends; every later method gets the database again
        // on its own.
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * Adds or overwrites a key's value, but only when datas is non-empty. For example,
     * insertDatas(SEARCH_URL_KEY, "a") and then insertDatas(SEARCH_URL_KEY, "b") leave one row
     * holding "b". A null or empty datas leaves any existing row as it was.
     */
    public void insertDatas(String key, String datas) {
        if (datas != null && !TextUtils.isEmpty(datas)) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", datas);
            try {
                // queryIsExistByKey closes the helper before it returns, so the
                // getWritableDatabase call on the next line has to obtain the database again.
                if (queryIsExistByKey(key)) {
                    mDatabaseHelper.getWritableDatabase().update(TABLE_NAME, values, "key=?",
                            new String[]{key});
                } else {
                    mDatabaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                // The helper is closed in this path and once more after the try block; both closes
                // run when an exception occurs.
                e.printStackTrace();
                if (mDatabaseHelper != null) {
                    mDatabaseHelper.close();
                }
            }
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        }
    }

    /**
     * Unlike insertDatas, this changes only rows that already exist: a missing key does nothing.
     * The value is not checked, so null or "" can be stored here.
     */
    public void updateValueByKey(String key, String value) {
        if (queryIsExistByKey(key)) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            try {
                mDatabaseHelper.getWritableDatabase().update(TABLE_NAME, values, "key=?",
                        new String[]{key});
                mDatabaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (mDatabaseHelper != null) {
                    mDatabaseHelper.close();
                }
            }
        }
    }

    /**
     * 根据key，查询是否存在
     */
    private boolean queryIsExistByKey(String key) {
        // Any exception is swallowed and leaves false, so a failed lookup reads as "key absent".
        // insertDatas would then take its insert branch.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String selection = "key = ?";
            String[] selectionArgs = {
                    key
            };
            cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null, null);
            isExist = hasItemInDb(cursor);
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        return isExist;
    }

    /**
     * True only when the cursor is non-null and has at least one row. Because of the UNIQUE key, a
     * key lookup returns 0 or 1 rows.
     */
    private boolean hasItemInDb(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks the key up first and deletes only when a row is found; an absent key just closes the
     * helper.
     */
    public void deleteDataBykey(String key) {
        try {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, "key=?", new String[]{key}, null, null,
                    null);
            if (cursor.moveToFirst()) {
                db.delete(TABLE_NAME, "key=?", new String[]{key});
            }
            mDatabaseHelper.close();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        }
    }

    /**
     * Counts rows by selecting every id. On an empty table moveToFirst is false and the result
     * stays 0, and any exception also returns 0.
     */
    public int getInfoDataCount() {
        int resultCount = 0;
        try {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT id From " + TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                resultCount = cursor.getCount();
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
        }
        return resultCount;
    }

    /**
     * Returns the value column of the row matching key. It returns null when no row matches or
     * when the query throws.
     */
    public String queryBykey(String key) {
        String resultStr = null;
        Cursor cursor = null;
        try {
            String selection = "key = ?";
            String[] selectionArgs = {
                    key
            };
            cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null, null);
            if (hasItemInDb(cursor)) {
                cursor.moveToFirst();
                resultStr = cursor.getString(ValueColume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        return resultStr;
    }

    /**
     * Removes every row but keeps the table. Under AUTOINCREMENT, ids of later inserts keep
     * counting up from the old highest id.
     */
    public void clearAllData() {
        try {
            mDatabaseHelper.getWritableDatabase().execSQL(
                    "DELETE FROM " + TABLE_NAME);
            mDatabaseHelper.close();
        } catch (Exception e) {
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        }
    }
}
