package net.elbenia.sermonnet.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.elbenia.sermonnet.model.Studio;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class LiveBroadcastsFragment extends ListFragment {

    private final List<String> links = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Studio studio = Studio.fromId(getArguments().getLong("STUDIO_ID"));
        List<String> titles = new ArrayList<>();
        links.clear();
        JSONArray lives = studio != null ? studio.getLives() : new JSONArray();
        for (int i = 0; i < lives.length(); i++) {
            titles.add(lives.optJSONObject(i).optString("title"));
            links.add(lives.optJSONObject(i).optString("link"));
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        WebViewer.open((String) l.getItemAtPosition(position), links.get(position));
    }
}
