/*
 * Starts the app's own ProApplication under Robolectric, with one extra step first.
 */
package com.mimelor.listenxiaoyustory;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: Fresco's SoLoader has no native library folder on the JVM, so it is
 * put in test mode before the app's own ProApplication.onCreate runs.
 */
public class TestApp extends ProApplication {

    @Override
    public void onCreate() {
        // Must run before super.onCreate so test mode is already on when the app's start-up code
        // runs.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
