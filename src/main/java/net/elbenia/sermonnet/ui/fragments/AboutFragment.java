package net.elbenia.sermonnet.ui.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.elbenia.sermonnet.R;
import net.elbenia.sermonnet.model.Studio;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        Studio studio = Studio.fromId(21179L);
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text.setText((studio != null ? studio.getName() + "\n\n" + studio.getAbout() : getString(R.string.app_name))
                + "\n\n" + getString(R.string.version, version));
        return text;
    }
}
