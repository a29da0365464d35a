package net.elbenia.sermonnet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.elbenia.sermonnet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer rows of icon, label and badge (hidden at 0), by label.
 */
public class NavigationMenuAdapter extends ArrayAdapter<String> {

    private final List<Integer> icons = new ArrayList<>();
    private final List<Integer> badges = new ArrayList<>();

    public NavigationMenuAdapter(Context context) {
        super(context, R.layout.menu_item, R.id.menu_label);
    }

    public void addMenuItem(int position, int label, int icon, int badge) {
        icons.add(position, icon);
        badges.add(position, badge);
        insert(getContext().getString(label), position);
    }

    public int findMenuItem(String label) {
        return getPosition(label);
    }

    public void removeMenuItem(int index) {
        icons.remove(index);
        badges.remove(index);
        remove(getItem(index));
    }

    public void setBadgeNumber(int index, int number) {
        badges.set(index, number);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((ImageView) view.findViewById(R.id.menu_icon)).setImageResource(icons.get(position));
        TextView badge = (TextView) view.findViewById(R.id.menu_badge);
        badge.setText(String.valueOf(badges.get(position)));
        badge.setVisibility(badges.get(position) > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
