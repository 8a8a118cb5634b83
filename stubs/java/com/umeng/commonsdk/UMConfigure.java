/*
 * Replacement for Umeng's UMConfigure, written from the app's calls, not the SDK's code.
 */
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Analytics start-up. Events are only kept in memory (see MobclickAgent), so there is nothing to set up.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType,
                            String pushSecret) {
    }
}
