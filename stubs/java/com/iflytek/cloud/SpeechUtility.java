/*
 * Replacement for iFlytek MSC's SpeechUtility, written from the app's calls, not the SDK's code.
 */
package com.iflytek.cloud;

import android.content.Context;

/**
 * SDK start-up. The cloud service does not exist here, so there is nothing to set up.
 */
public class SpeechUtility {
    private static SpeechUtility sInstance = null;

    /**
     * @param params e.g. "appid=..."
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        // context and params are never read, unlike in the SDK.
        if (sInstance == null) {
            sInstance = new SpeechUtility();
        }
        return sInstance;
    }
}
