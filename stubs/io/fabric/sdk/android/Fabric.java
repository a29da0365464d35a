package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK: with() only marks it initialized.
 */
public class Fabric {

    private static boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
