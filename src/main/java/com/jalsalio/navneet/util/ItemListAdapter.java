package com.jalsalio.navneet.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalsalio.navneet.R;

import java.util.ArrayList;

/**
 * One line of text per string, for list views and spinners. Rows can be made unclickable, for a
 * list that only shows.
 */
public class ItemListAdapter extends ArrayAdapter<String> {

    private boolean itemsEnabled = true;

    public ItemListAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.util_item_row, R.id.txtItemText, items);
    }

    public ItemListAdapter(Context context, ArrayList<String> items, boolean itemsEnabled) {
        this(context, items);
        this.itemsEnabled = itemsEnabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return itemsEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return itemsEnabled;
    }
}
