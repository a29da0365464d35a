package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Crashlytics kit: keeps the crash-report keys in memory.
 */
public class Crashlytics {

    public static final Map<String, Object> keys = new HashMap<>();

    public static void setLong(String key, long value) {
        keys.put(key, value);
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }
}
