/*
 * Binds a list of retailer class items to rows built from the city_row layout, one text view per
 * row showing the retailer class name. getView inflates a row only when none is recycled, and it
 * keeps the row's text view in a holder stored as the row's tag so reused rows skip the layout
 * search.
 */
package com.jalsalio.navneet.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.RetailerClassResponse.RetailerClassItem;

import java.util.List;

public class CityGridAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Each adapter keeps its own inflater, taken from its activity.
     */
    private LayoutInflater inflater = null;
    private List<RetailerClassItem> items = null;

    public CityGridAdapter(Activity a, List<RetailerClassItem> p) {
        activity = a;
        items = p;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The count follows the list given to the constructor, so that list must not be null.
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        CityViewHolder holder = new CityViewHolder();

        // Only newly inflated rows get a holder tag; the else branch relies on every recycled row
        // having passed through this branch first.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.city_row, null);

            holder.nameView = (TextView) vi.findViewById(R.id.tvCategory_name);

            vi.setTag(holder);
        } else
            holder = (CityViewHolder) vi.getTag();

        // Position must be below getCount, or List.get throws IndexOutOfBoundsException.
        RetailerClassItem item = items.get(position);

        holder.nameView.setText(item.getRetailerClassName());

        return vi;
    }

    public static class CityViewHolder {
        TextView nameView;
    }

}
