/*
 * Typed get and set wrappers over one private SharedPreferences file named by FILE_NAME. Each call
 * fetches the preferences again, which the platform serves from its in-memory cache. Setters use
 * apply, so the write reaches disk in the background while reads in the same process already see
 * the new value.
 */
package com.common.commontool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's single SharedPreferences file.
 */
public class SpTools {

    /** Name of the SharedPreferences file. */
    public static final String FILE_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * This and the other typed getters throw ClassCastException when the key holds a value of
     * another type.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply returns at once with no success result, unlike commit, which blocks and returns
        // one.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSp(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }
}
