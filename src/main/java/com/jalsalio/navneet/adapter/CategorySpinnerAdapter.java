/*
 * Shows a list of strings in a Spinner. Both the closed view and each dropdown row come from
 * createView, which inflates spin_row and writes the string at that position into its
 * tvCategory_name view.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;

import java.util.ArrayList;

/**
 * Spinner adapter that shows plain category names. It uses spin_row for both the closed spinner
 * and its dropdown, like CategorySpinnerAdapter2 and CategorySpinnerAdapter3.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<String> {
    /**
     * This is the same list that is given to ArrayAdapter, so the count the spinner sees and the
     * text shown stay in step.
     */
    private ArrayList<String> items;
    LayoutInflater inflater;

    public CategorySpinnerAdapter(Context ctx, ArrayList<String> objects) {

        super(ctx, R.layout.spin_row, objects);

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

    /**
     * position must lie inside items. With the list ["Books", "Pens"], position 1 shows "Pens" in
     * both the closed spinner and the dropdown.
     */
    public View createView(int position, View recycledView, ViewGroup parent) {
        View customspinnerview = inflater.inflate(R.layout.spin_row, parent,
                false);
        TextView categoryName = (TextView) customspinnerview
                .findViewById(R.id.tvCategory_name);
        categoryName.setText(items.get(position));
        return customspinnerview;
    }
}
