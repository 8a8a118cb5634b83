/*
 * Base for classes that build an Intent opening a system settings screen; subclasses use the
 * Context stored by the constructor and implement settingIntent, which may throw.
 */
package com.common.commontool.permisssion.support;

import android.content.Context;
import android.content.Intent;

public abstract class PermissionPage {
    public static final int PERMISSION_REQUEST_CODE = 1024;
    public static final String EXTRA_PACKAGE_NAME = "extra_pkgname";
    /**
     * 跳转包标签
     */
    public static final String PACKAGE_TAG = "package";
    protected Context context = null;
    public PermissionPage(Context context){
        this.context = context;
    }

    /**
     * 系统设置页intent
     */
    abstract Intent settingIntent() throws Exception;
}
