package net.elbenia.sermonnet.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import net.elbenia.sermonnet.R;
import net.elbenia.sermonnet.utils.Request;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The blog: the titles of the feed at RSS_LINK, over the BACKGROUND image. A title opens its link.
 */
public class RSSViewer extends ListFragment {

    private final List<String> links = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawer may still offer the blog of a studio that has none.
        if (getArguments().getString("RSS_LINK") == null) {
            Toast.makeText(getActivity(), R.string.error_bad_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        Request.get(getArguments().getString("RSS_LINK"), new Request.Answer() {
            @Override
            public void onAnswer(int status, byte[] body) {
                if (!isAdded())
                    return;
                try {
                    if (status != 200)
                        throw new IOException("No feed: " + status);
                    setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, readTitles(body)));
                } catch (XmlPullParserException | IOException e) {
                    Toast.makeText(getActivity(), R.string.error_bad_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Request.get(getArguments().getString("BACKGROUND"), new Request.Answer() {
            @Override
            public void onAnswer(int status, byte[] body) {
                Bitmap background = BitmapFactory.decodeByteArray(body, 0, body.length);
                if (isAdded() && background != null)
                    getView().setBackgroundDrawable(new BitmapDrawable(getResources(), background));
            }
        });
    }

    // The items' titles in feed order; their links go to links.
    private List<String> readTitles(byte[] feed) throws XmlPullParserException, IOException {
        List<String> titles = new ArrayList<>();
        links.clear();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(feed), null);
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                titles.add("");
                links.add("");
            } else if (type == XmlPullParser.START_TAG && !titles.isEmpty() && parser.getName().matches("title|link")) {
                (parser.getName().equals("title") ? titles : links).set(titles.size() - 1, parser.nextText());
            }
        }
        return titles;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        WebViewer.open((String) l.getItemAtPosition(position), links.get(position));
    }
}
