package net.elbenia.sermonnet.model;

import org.json.JSONObject;

public class Donate {

    private final JSONObject json;

    public Donate(JSONObject json) {
        this.json = json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getMessage() {
        return json.optString("message");
    }

    public String getEmail() {
        return json.optString("email");
    }

    public String getCurrency() {
        return json.optString("currency");
    }
}
