package net.elbenia.sermonnet.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import net.elbenia.sermonnet.MainActivity;
import net.elbenia.sermonnet.R;
import net.elbenia.sermonnet.model.Episode;
import net.elbenia.sermonnet.model.Studio;
import net.elbenia.sermonnet.utils.Request;

import org.json.JSONException;

public class StudioFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final long studioId = getArguments().getLong("STUDIO_ID");
        MainActivity.setCrashlyticsLoggingVariables(studioId, null);
        Request.get("studio/" + studioId, new Request.Answer() {
            @Override
            public void onAnswer(int status, byte[] body) {
                if (!isAdded())
                    return;
                if (status == 404) {
                    MainActivity.getInstance().deletedStudioAction(studioId);
                    return;
                }
                try {
                    Studio studio = new Studio(Request.json(body));
                    studio.save();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(studio.getName());
                    setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, studio.getEpisodes()));
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.error_bad_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        EpisodeFragment.open((Episode) l.getItemAtPosition(position));
    }
}
