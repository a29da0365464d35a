package net.elbenia.sermonnet.model;

import android.content.Context;
import android.content.SharedPreferences;

import net.elbenia.sermonnet.MainActivity;
import net.elbenia.sermonnet.SermonApplication;
import net.elbenia.sermonnet.utils.Request;

import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

/**
 * The subscribed studio ids and the default one, kept in preferences.
 */
public class SubscribeStudio {

    private static SharedPreferences prefs() {
        return SermonApplication.getInstance().getSharedPreferences("subscriptions", Context.MODE_PRIVATE);
    }

    public static long getDefaultStudioId() {
        return prefs().getLong("DEFAULT_STUDIO_ID", -1);
    }

    public static Set<String> getSubscribedIds() {
        return new HashSet<>(prefs().getStringSet("SUBSCRIBED", new HashSet<String>()));
    }

    static void unsubscribe(long id, boolean isDefault) {
        Set<String> ids = getSubscribedIds();
        ids.remove(String.valueOf(id));
        SharedPreferences.Editor editor = prefs().edit().putStringSet("SUBSCRIBED", ids);
        if (isDefault)
            editor.putLong("DEFAULT_STUDIO_ID", -1);
        editor.apply();
    }

    // The subscribed studios, plus the custom studio while the app is built for it.
    public static Set<String> getFollowedIds() {
        Set<String> ids = getSubscribedIds();
        if (MainActivity.isCustomStudio())
            ids.add("21179");
        return ids;
    }

    private static void requestFollowed(Request.Answer answer) {
        for (String id : getFollowedIds())
            Request.get("studio/" + id, answer);
    }

    public static void cacheSubscribedStudios() {
        requestFollowed(new Request.Answer() {
            @Override
            public void onAnswer(int status, byte[] body) {
                try {
                    new Studio(Request.json(body)).save();
                } catch (JSONException e) {
                    // Unanswered: the cache stays.
                }
            }
        });
    }

    // Counts the followed studios' episodes dated after lastUpdate, adding each answer to the total.
    public static void getSubscriptionUpdates(final long lastUpdate, final SharedPreferences prefs) {
        requestFollowed(new Request.Answer() {
            int total;

            @Override
            public void onAnswer(int status, byte[] body) {
                try {
                    for (Episode episode : Episode.listOf(Request.json(body))) {
                        if (episode.getDate() > lastUpdate)
                            total++;
                    }
                    prefs.edit().putInt("BADGE_TOTAL_NEW_EPISODE", total).apply();
                } catch (JSONException e) {
                    // Unanswered: the count stays.
                }
            }
        });
    }
}
