package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: logs each hit under the tag "Tracker".
 */
public class Tracker {

    public void send(Map<String, String> hit) {
        Log.i("Tracker", hit.toString());
    }
}
