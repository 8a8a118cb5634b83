/*
 * Replacement for the MobSDK entry class (ShareSDK), written from the app's calls, not the SDK's code.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    /**
     * Returns the application context. The app never initialises MobSDK itself, so the context is
     * taken from the running process.
     */
    public static Context getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
