package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics.
 */
public class GoogleAnalytics {

    /**
     * Returns a new object on each call, unlike the library, which keeps one shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
