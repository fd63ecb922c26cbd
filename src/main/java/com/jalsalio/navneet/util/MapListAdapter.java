/*
 * Adapts a list of maps for a list view or spinner. Each row is a one-line view, reused when
 * possible, that shows one map's value under the fixed key, while getItem returns the whole map so
 * a caller can read any of its other entries.
 */
package com.jalsalio.navneet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One line per map, showing the map's value under the given key (for example "dnm", the
 * distributor name).
 */
public class MapListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private String key = null;
    /**
     * Holds the caller's list itself, so getCount and getView see any later changes to it.
     */
    private ArrayList<HashMap<String, Object>> items = null;

    public MapListAdapter(Context context, String key, ArrayList<HashMap<String, Object>> items) {
        this.inflater = LayoutInflater.from(context);
        this.key = key;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id follows the index rather than the map.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list has none to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.util_item_row, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.txtItemText);
        // A map without the key, or with a null value, shows an empty row rather than the text
        // "null".
        Object value = items.get(position).get(key);
        textView.setText(value != null ? value.toString() : "");
        return convertView;
    }
}
