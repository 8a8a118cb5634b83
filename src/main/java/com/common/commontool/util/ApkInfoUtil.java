/*
 * Looks up the running app's own PackageInfo with no extra flags and extracts its version fields.
 * A failed lookup becomes 0 or null.
 */
package com.common.commontool.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the version of the installed app from the PackageManager.
 */
public class ApkInfoUtil {

    /**
     * NameNotFoundException is mapped to null, so both public methods share one fallback check.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the versionCode of the app, or 0 when it cannot be read
     */
    public static int getApkVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return the versionName of the app, or null when it cannot be read
     */
    public static String getApkVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }
}
