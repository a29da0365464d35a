package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders: a hit is a map of its fields.
 */
public class HitBuilders {

    public static class EventBuilder extends HashMap<String, String> {

        public EventBuilder setCategory(String category) {
            put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return this;
        }
    }
}
