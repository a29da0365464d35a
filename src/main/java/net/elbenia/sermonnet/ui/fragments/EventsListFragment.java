package net.elbenia.sermonnet.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;

import net.elbenia.sermonnet.model.Studio;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventsListFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Studio studio = Studio.fromId(21179L);
        List<String> events = new ArrayList<>();
        JSONArray array = studio != null ? studio.getEvents() : new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject event = array.optJSONObject(i);
            events.add(event.optString("title") + "\n" + DateFormat.getDateInstance().format(new Date(event.optLong("date") * 1000L)));
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, events));
    }
}
