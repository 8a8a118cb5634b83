/*
 * Replacement for Umeng's MobclickAgent, written from the app's calls, not the SDK's code.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics: records each event in memory and sends nothing.
 */
public class MobclickAgent {
    private static final List<Map.Entry<String, Map<String, String>>> sEvents =
            new ArrayList<Map.Entry<String, Map<String, String>>>();

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        synchronized (sEvents) {
            sEvents.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(eventId,
                    new HashMap<String, String>(attributes)));
        }
    }

    /**
     * Test hook: the recorded events (event id, attributes) in order; clear() it to start over.
     */
    public static List<Map.Entry<String, Map<String, String>>> getEvents() {
        return sEvents;
    }
}
