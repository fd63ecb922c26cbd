/*
 * Backs a Spinner with listing types. The closed item and each drop-down row are drawn from the
 * same spin_row layout, with the type's name in its text view.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.ListingResponse;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<ListingResponse.ListingType> {
    private ArrayList<ListingResponse.ListingType> items;
    LayoutInflater inflater;

    public SpinnerAdapter(Context context, ArrayList<ListingResponse.ListingType> list) {
        // Giving the list to ArrayAdapter makes its count and getItem work on the same list this
        // class reads names from.
        super(context, R.layout.spin_row, list);
        this.items = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A new row is inflated on every call and convertView is ignored, so no row is recycled.
     */
    public View createRowView(int position, View convertView, ViewGroup parent) {
        View rowView = this.inflater.inflate(R.layout.spin_row, parent, false);
        ((TextView) rowView.findViewById(R.id.tvCategory_name)).setText(this.items.get(position).getListingType());
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }
}
