/*
 * Lists one summary row per route, totalling the amounts and quantities of all its retailers and
 * showing them with the route type, placement count and retailer count. It shares the placement
 * row layout with PlacementAdapter and fills two more text views from it. Recycled rows reuse a
 * holder stored in the row's tag.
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
import com.jalsalio.navneet.model.RouteResponse.RouteRetailer;

import java.util.List;

public class PlacementSummaryAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Each adapter keeps its own inflater, taken from its activity.
     */
    private LayoutInflater inflater = null;
    private List<RouteRetailer> placements = null;

    public PlacementSummaryAdapter(Activity activity, List<RouteRetailer> rows) {
        this.activity = activity;
        this.placements = rows;

        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return placements.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the route entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlacementSummaryViewHolder holder = new PlacementSummaryViewHolder();
        View v = convertView;

        if (convertView == null) {
            v = inflater.inflate(R.layout.placement_row, null);

            holder.subName = (TextView) v.findViewById(R.id.txtSubName);
            holder.quantity = (TextView) v.findViewById(R.id.txtQuantity);
            holder.amount = (TextView) v.findViewById(R.id.txtAmount);
            holder.retailCount = (TextView) v.findViewById(R.id.txtRetailCount);
            holder.placement = (TextView) v.findViewById(R.id.txtPlacement);

            v.setTag(holder);
        } else
            holder = (PlacementSummaryViewHolder) convertView.getTag();

        RouteRetailer placement = placements.get(position);
        // Both totals start at zero, so a route with no retailers shows 0 and 0.00.
        double totalAmount = 0;
        int totalQuantity = 0;
        // Empty strings are skipped; any other text that is not a number throws. For example
        // amounts "10.5", "" and "4" with quantities "2", "" and "3" give 14.50 and 5.
        for (int i = 0; i < placement.getRetailers().size(); i++) {
            if (!placement.getRetailers().get(i).getAmount().equalsIgnoreCase(""))
                totalAmount = totalAmount + Double.parseDouble(placement.getRetailers().get(i).getAmount());
            if (!placement.getRetailers().get(i).getQuantity().equalsIgnoreCase(""))
                totalQuantity = totalQuantity + Integer.parseInt(placement.getRetailers().get(i).getQuantity());
        }
        holder.subName.setText(placement.getRouteType());
        holder.quantity.setText(String.valueOf(totalQuantity));
        // Two decimal places are shown, with the separator taken from the default locale.
        holder.amount.setText(String.format("%.2f", totalAmount));
        holder.placement.setText(placement.getPlacementCount());
        // The counts are shown as given by the route entry, not counted from its retailers.
        holder.retailCount.setText(placement.getTotalRetailers());
        return v;
    }

    public static class PlacementSummaryViewHolder {
        TextView subName;
        TextView quantity;
        TextView amount;
        TextView retailCount;
        TextView placement;
    }
}
