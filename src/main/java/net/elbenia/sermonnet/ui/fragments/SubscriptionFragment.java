package net.elbenia.sermonnet.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.elbenia.sermonnet.MainActivity;
import net.elbenia.sermonnet.R;
import net.elbenia.sermonnet.model.Studio;
import net.elbenia.sermonnet.model.SubscribeStudio;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.no_subscriptions));
        List<Studio> studios = new ArrayList<>();
        for (String id : SubscribeStudio.getSubscribedIds()) {
            Studio studio = Studio.fromId(Long.parseLong(id));
            if (studio != null)
                studios.add(studio);
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, studios));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StudioFragment fragment = new StudioFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("STUDIO_ID", ((Studio) l.getItemAtPosition(position)).getId());
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).setCurrentFragment(fragment, true);
    }
}
