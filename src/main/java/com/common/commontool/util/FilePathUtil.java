/*
 * Returns ApplicationInfo.dataDir, the absolute path of the app's private data directory, as a
 * String.
 */
package com.common.commontool.util;

import android.content.Context;

/**
 * App directory helpers.
 */
public class FilePathUtil {

    /**
     * @return the private data directory of the installed package (/data/data/&lt;package&gt;)
     */
    public static String getInstallPackageDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }
}
