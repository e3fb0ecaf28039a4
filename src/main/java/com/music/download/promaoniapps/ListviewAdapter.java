/*
 * Adapts a list of DataItem to the platform's one-line row layout, setting each row's text to the
 * item's title, and exposes each item's title and URL by position.
 */
package com.music.download.promaoniapps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListviewAdapter extends ArrayAdapter<DataItem> {

    public ListviewAdapter(Context context, ArrayList<DataItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the simple_list_item_1 TextView and fills it with the
        // item's toString(); the title then replaces that text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getTitle(position));
        return row;
    }

    public String getUrl(int position) {
        return getItem(position).getUrl();
    }

    public String getTitle(int position) {
        return getItem(position).getTitle();
    }
}
