package net.elbenia.sermonnet;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

/**
 * Keeps itself for static callers; starts crash reports and the analytics tracker.
 */
public class SermonApplication extends Application {

    private static SermonApplication instance;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
    }

    public static SermonApplication getInstance() {
        return instance;
    }

    public Tracker getDefaultTracker() {
        return tracker;
    }
}
