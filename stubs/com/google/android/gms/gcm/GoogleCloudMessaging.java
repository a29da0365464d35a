package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging: the scope of push tokens.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
