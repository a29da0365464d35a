package net.elbenia.sermonnet.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.elbenia.sermonnet.MainActivity;

/**
 * The page at LINK titled TITLE, or with PAYPAL a donation page made from the paypal_ arguments.
 */
public class WebViewer extends Fragment {

    private WebView webView;

    public static void open(String title, String link) {
        WebViewer viewer = new WebViewer();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("LINK", link);
        viewer.setArguments(bundle);
        MainActivity.getInstance().setCurrentFragment(viewer, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(getActivity());
        // Links load here, so Back walks the page history.
        webView.setWebViewClient(new WebViewClient());
        Bundle arguments = getArguments();
        String title = arguments.getString("TITLE");
        if (arguments.getBoolean("PAYPAL")) {
            title = arguments.getString("paypal_title");
            TextView message = new TextView(getActivity());
            message.setText(arguments.getString("paypal_message"));
            layout.addView(message);
            webView.loadUrl("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=" + Uri.encode(arguments.getString("paypal_email"))
                    + "&item_name=" + Uri.encode(title) + "&currency_code=" + Uri.encode(arguments.getString("paypal_currency")));
        } else {
            webView.loadUrl(arguments.getString("LINK"));
        }
        layout.addView(webView);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        return layout;
    }

    public WebView getWebView() {
        return webView;
    }
}
