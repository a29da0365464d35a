package net.elbenia.sermonnet.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.preference.PreferenceManager;

import net.elbenia.sermonnet.R;
import net.elbenia.sermonnet.SermonApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP request off the main thread, answered on it; status -1 when nothing answers. A path goes
 * to the API server at the "api_url" preference or resource, a full URL as it is.
 */
public class Request extends AsyncTask<Void, Void, byte[]> {

    public interface Answer {
        void onAnswer(int status, byte[] body);
    }

    private final String url;
    private final String data;
    private final Answer answer;
    private int status = -1;

    // With data, a POST of it.
    public Request(String path, String data, Answer answer) {
        Context context = SermonApplication.getInstance();
        this.url = path.startsWith("http") ? path
                : PreferenceManager.getDefaultSharedPreferences(context).getString("api_url", context.getString(R.string.api_url)) + path;
        this.data = data;
        this.answer = answer;
    }

    public static void get(String path, Answer answer) {
        new Request(path, null, answer).execute();
    }

    public static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(new String(body));
    }

    // Runs the request on this thread.
    public byte[] send() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (data != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(data.getBytes());
            }
            status = connection.getResponseCode();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            // Unreachable, or an error status: no body.
            out.reset();
        }
        return out.toByteArray();
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        return send();
    }

    @Override
    protected void onPostExecute(byte[] body) {
        answer.onAnswer(status, body);
    }
}
