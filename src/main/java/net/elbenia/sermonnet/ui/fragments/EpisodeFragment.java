package net.elbenia.sermonnet.ui.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.elbenia.sermonnet.MainActivity;
import net.elbenia.sermonnet.R;
import net.elbenia.sermonnet.model.Episode;
import net.elbenia.sermonnet.utils.Request;

import org.json.JSONException;

import java.io.IOException;

public class EpisodeFragment extends Fragment {

    private MediaPlayer player;

    public static void open(Episode episode) {
        EpisodeFragment fragment = new EpisodeFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("PLAYLIST_ID", episode.getPlaylistId());
        bundle.putLong("EPISODE_ID", episode.getEpisodeId());
        fragment.setArguments(bundle);
        MainActivity.getInstance().setCurrentFragment(fragment, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final long episodeId = getArguments().getLong("EPISODE_ID");
        MainActivity.setCrashlyticsLoggingVariables(null, episodeId);
        Request.get("playlist/" + getArguments().getLong("PLAYLIST_ID"), new Request.Answer() {
            @Override
            public void onAnswer(int status, byte[] body) {
                if (!isAdded())
                    return;
                try {
                    for (Episode episode : Episode.listOf(Request.json(body))) {
                        if (episode.getEpisodeId() == episodeId) {
                            show(layout, episode);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // Told as for an episode that the playlist doesn't hold.
                }
                Toast.makeText(getActivity(), R.string.error_bad_internet, Toast.LENGTH_SHORT).show();
            }
        });
        return layout;
    }

    private void show(LinearLayout layout, final Episode episode) {
        TextView text = new TextView(getActivity());
        text.setText(episode.getTitle() + "\n\n" + episode.getDescription());
        final Button play = new Button(getActivity());
        play.setText(R.string.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    player = new MediaPlayer();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    try {
                        player.setDataSource(episode.getMedia());
                        player.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                play.setText(play.getText().toString().equals(getString(R.string.play)) ? R.string.pause : R.string.play);
            }
        });
        layout.addView(text);
        layout.addView(play);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null)
            player.release();
        player = null;
    }
}
