/*
 * Feeds a spinner with district items, showing each district's name. The selected view and every
 * drop-down entry are built by createView, which inflates the city_row layout (while the
 * superclass is given spin_row) and fills its tvCategory_name text view.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.DistrictResponse.DistrictItem;

import java.util.ArrayList;

public class CitySpinnerAdapter extends ArrayAdapter<DistrictItem> {
    private ArrayList<DistrictItem> items;
    LayoutInflater inflater;

    public CitySpinnerAdapter(Context ctx, ArrayList<DistrictItem> objects) {

        super(ctx, R.layout.spin_row, objects);

        // The same list backs the ArrayAdapter's count and the lookups in createView, so a change
        // to it shows in both.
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
        // Each call inflates a new row against parent without attaching it; city_row must contain
        // a tvCategory_name view.
        View customspinnerview = inflater.inflate(R.layout.city_row, parent,
                false);
        TextView categoryName = (TextView) customspinnerview
                .findViewById(R.id.tvCategory_name);
        categoryName.setText(items.get(position).getDistrictName());
        return customspinnerview;
    }
}
