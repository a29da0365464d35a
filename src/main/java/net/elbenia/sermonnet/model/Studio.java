package net.elbenia.sermonnet.model;

import android.content.Context;
import android.content.SharedPreferences;

import net.elbenia.sermonnet.SermonApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A studio as the API gives it, cached as JSON text by id.
 */
public class Studio {

    private final JSONObject json;

    public Studio(JSONObject json) {
        this.json = json;
    }

    private static SharedPreferences cache() {
        return SermonApplication.getInstance().getSharedPreferences("studios", Context.MODE_PRIVATE);
    }

    public static Studio fromId(long id) {
        String text = cache().getString(String.valueOf(id), null);
        try {
            return text == null ? null : new Studio(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public void save() {
        cache().edit().putString(String.valueOf(getId()), json.toString()).apply();
    }

    public static void removeBlockedStudio(long id, boolean isDefault) {
        cache().edit().remove(String.valueOf(id)).apply();
        SubscribeStudio.unsubscribe(id, isDefault);
    }

    public long getId() {
        return json.optLong("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getArtwork() {
        return json.optString("artwork");
    }

    public String getAbout() {
        return json.optString("about");
    }

    // Null when the studio has no blog.
    public String getRssLink() {
        String link = json.optString("rss_link");
        return link.isEmpty() ? null : link;
    }

    public JSONArray getLives() {
        return json.optJSONArray("lives") != null ? json.optJSONArray("lives") : new JSONArray();
    }

    public JSONArray getEvents() {
        return json.optJSONArray("events") != null ? json.optJSONArray("events") : new JSONArray();
    }

    public boolean hasLives() {
        return getLives().length() > 0;
    }

    public boolean hasEvents() {
        return getEvents().length() > 0;
    }

    public List<Episode> getEpisodes() {
        return Episode.listOf(json);
    }

    public Donate getDonateFromDB() {
        JSONObject donate = json.optJSONObject("donate");
        return donate == null ? null : new Donate(donate);
    }

    @Override
    public String toString() {
        return getName();
    }
}
