/*
 * Shows LabelValuePair entries in a spinner by their key, using spin_row for both the closed view
 * and the drop-down rows. Both getView and getDropDownView route to createView, which inflates the
 * row and sets its tvCategory_name text.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.LabelValuePair;

import java.util.ArrayList;

public class LabelSpinnerAdapter extends ArrayAdapter<LabelValuePair> {
    private ArrayList<LabelValuePair> items;
    LayoutInflater inflater;

    public LabelSpinnerAdapter(Context ctx, ArrayList<LabelValuePair> objects) {

        super(ctx, R.layout.spin_row, objects);

        // Held alongside the superclass copy of the same reference, so createView reads exactly
        // the items the spinner counts.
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
        View customspinnerview = inflater.inflate(R.layout.spin_row, parent,
                false);
        TextView categoryName = (TextView) customspinnerview
                .findViewById(R.id.tvCategory_name);
        // The position comes from the spinner and is bounded by the superclass count over this
        // same list.
        categoryName.setText(items.get(position).getKey());
        return customspinnerview;
    }
}
