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

/**
 * The same spin_row layout serves both the closed spinner and its dropdown.
 */
public class SpinnerAdapter extends ArrayAdapter<ListingResponse.ListingType> {
    private ArrayList<ListingResponse.ListingType> items;
    LayoutInflater inflater;

    public SpinnerAdapter(Context context, ArrayList<ListingResponse.ListingType> list) {
        super(context, R.layout.spin_row, list);
        this.items = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A new row is inflated on every call and the recycled view is ignored. The row shows only
     * getListingType().
     */
    public View createRowView(int i, View view, ViewGroup viewGroup) {
        View inflate = this.inflater.inflate(R.layout.spin_row, viewGroup, false);
        ((TextView) inflate.findViewById(R.id.tvCategory_name)).setText(this.items.get(i).getListingType());
        return inflate;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return createRowView(i, view, viewGroup);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return createRowView(i, view, viewGroup);
    }
}
