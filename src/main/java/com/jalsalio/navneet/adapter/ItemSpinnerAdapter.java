/*
 * Shows StringPair entries in a spinner by their key. getView and getDropDownView both delegate to
 * createView, which inflates city_row and sets its tvCategory_name text, so the closed spinner and
 * its list share one look.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.StringPair;

import java.util.ArrayList;

public class ItemSpinnerAdapter extends ArrayAdapter<StringPair> {
    private ArrayList<StringPair> items;
    LayoutInflater inflater;

    public ItemSpinnerAdapter(Context ctx, ArrayList<StringPair> objects) {

        super(ctx, R.layout.spin_row, objects);

        // Shared with the superclass, so the position the spinner passes indexes this list
        // directly.
        this.items = objects;
        inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return createView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {
        return createView(position, cnvtView, prnt);
    }

    public View createView(int position, View recycledView, ViewGroup parent) {
        View customspinnerview = inflater.inflate(R.layout.city_row, parent,
                false);
        TextView categoryName = (TextView) customspinnerview
                .findViewById(R.id.tvCategory_name);
        // Only the key is displayed; a pair whose key is "A" gives a row reading "A".
        categoryName.setText(items.get(position).getKey());
        return customspinnerview;
    }
}
