package net.elbenia.sermonnet.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Episode {

    private final JSONObject json;

    public Episode(JSONObject json) {
        this.json = json;
    }

    public static List<Episode> listOf(JSONObject document) {
        List<Episode> episodes = new ArrayList<>();
        JSONArray array = document.optJSONArray("episodes");
        for (int i = 0; array != null && i < array.length(); i++)
            episodes.add(new Episode(array.optJSONObject(i)));
        return episodes;
    }

    public long getEpisodeId() {
        return json.optLong("id");
    }

    public long getPlaylistId() {
        return json.optLong("playlist_id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public long getDate() {
        return json.optLong("date");
    }

    public String getMedia() {
        return json.optString("media");
    }

    public String getDescription() {
        return json.optString("description");
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
