/*
 * Builds an explicit Intent for a fixed activity class in another package and adds this app's
 * package name as an extra under PACKAGE_TAG, read from the stored Context.
 */
package com.common.commontool.permisssion.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class VIVO extends PermissionPage {
    private static final String SETTING_PKG = "com.iqoo.secure";
    private static final String MANAGER_OUT_CLS = "com.iqoo.secure.MainActivity";
    public VIVO(Context context) {
        super(context);
    }
    @Override
    public Intent settingIntent() throws Exception {
        Intent intent = new Intent();
        // Requires a non-null context from the constructor, otherwise this call throws
        // NullPointerException.
        intent.putExtra(PACKAGE_TAG, context.getPackageName());
        intent.setComponent(new ComponentName(SETTING_PKG, MANAGER_OUT_CLS));
        return intent ;
    }
}
