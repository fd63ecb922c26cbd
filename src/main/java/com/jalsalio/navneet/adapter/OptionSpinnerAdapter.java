/*
 * Spinner adapter for field items, showing each item's field name. The selected view and every
 * drop-down row are made by createView, which inflates spin_row and fills tvCategory_name, so both
 * views look alike.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.FieldListResponse.FieldItem;

import java.util.ArrayList;

public class OptionSpinnerAdapter extends ArrayAdapter<FieldItem> {
    private ArrayList<FieldItem> items;
    LayoutInflater inflater;

    public OptionSpinnerAdapter(Context ctx, ArrayList<FieldItem> objects) {

        super(ctx, R.layout.spin_row, objects);

        // Same list as the superclass holds, so spinner positions map straight onto it.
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
        // The field name is set as the row text with no formatting.
        categoryName.setText(items.get(position).getFieldName());
        return customspinnerview;
    }
}
