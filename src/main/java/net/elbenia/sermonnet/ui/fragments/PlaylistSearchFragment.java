package net.elbenia.sermonnet.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import net.elbenia.sermonnet.MainActivity;
import net.elbenia.sermonnet.model.Episode;
import net.elbenia.sermonnet.model.Studio;

import java.util.Comparator;

/**
 * The cached studio's episodes, newest first, narrowed by title as the search box is typed in.
 */
public class PlaylistSearchFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("STUDIO_NAME"));
        final ArrayAdapter<Episode> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        Studio studio = Studio.fromId(getArguments().getLong("STUDIO_ID"));
        if (studio != null)
            adapter.addAll(studio.getEpisodes());
        adapter.sort(new Comparator<Episode>() {
            @Override
            public int compare(Episode a, Episode b) {
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        SearchView search = new SearchView(getActivity());
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                adapter.getFilter().filter(text);
                return true;
            }
        });
        getListView().addHeaderView(search, null, false);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        EpisodeFragment.open((Episode) l.getItemAtPosition(position));
    }
}
