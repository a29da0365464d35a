package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the push instance id: one random token per install.
 */
public class InstanceID {

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Ignores its arguments; the library instead fetches a server token per sender and scope.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) {
        if (!prefs.contains("token"))
            prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
        return prefs.getString("token", null);
    }
}
