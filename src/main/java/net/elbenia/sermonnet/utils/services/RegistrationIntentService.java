/*
 * Fetches the push token for the sender id held in the app's strings and sends it as JSON
 * {"token": ...} through a Request to "device", from the worker thread that runs onHandleIntent.
 */
package net.elbenia.sermonnet.utils.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import net.elbenia.sermonnet.R;
import net.elbenia.sermonnet.utils.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The name labels the service's worker thread.
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        try {
            // Already off the main thread.
            new Request("device", new JSONObject().put("token", token).toString(), null).send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
