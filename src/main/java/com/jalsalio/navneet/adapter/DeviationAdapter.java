/*
 * Turns a list of RetailerCheckIn records into deviation_row views for a ListView. When a row is
 * passed in for reuse, getView finds its text views through the DeviationRowHolder kept in the
 * view's tag. It then fills the outlet, check-in time, distance and location-update text from the
 * record at that position.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.RetailerListResponse.RetailerCheckIn;

import java.util.List;

/**
 * List adapter for the retailer-visit deviation report: one row per check-in with the outlet, the
 * check-in time, the distance from the outlet's location and whether the location was updated.
 */
public class DeviationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read on every call and held by reference, so changes to the caller's list show once the list
     * view refreshes.
     */
    private List<RetailerCheckIn> rows;

    public DeviationAdapter(Context context, List<RetailerCheckIn> rows) {
        this.context = context;
        this.rows = rows;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not follow its record if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviationRowHolder holder;
        View rowView = convertView;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.deviation_row, parent, false);

            holder = new DeviationRowHolder();
            holder.outletName = (TextView) rowView.findViewById(R.id.txtOutletName);
            holder.checkInTime = (TextView) rowView.findViewById(R.id.txtCheckInTime);
            holder.distance = (TextView) rowView.findViewById(R.id.txtDistance);
            holder.locationUpdate = (TextView) rowView.findViewById(R.id.txtLocationUpdate);

            // The reuse branch reads this holder back from the tag, so a recycled row skips the
            // findViewById lookups.
            rowView.setTag(holder);
        } else
            holder = (DeviationRowHolder) convertView.getTag();

        RetailerCheckIn row = rows.get(position);

        holder.outletName.setText(row.getOut());
        holder.checkInTime.setText(String.format("Check In : %s", row.getCheckInTime()));
        // The color below is set in both branches because a recycled row could still be red from
        // the outlet it showed before.
        holder.distance.setText(String.format("Distance : %s", row.getDistance()));
        // The server flags a distance that deviates with "YES", like the other outlet flags.
        if ("YES".equalsIgnoreCase(row.getDistanceColorFlag()))
            holder.distance.setTextColor(context.getResources().getColor(R.color.red));
        else
            holder.distance.setTextColor(context.getResources().getColor(R.color.black));
        holder.locationUpdate.setText(String.format("Location Updated : %s", row.getLocationUpdateFlag()));
        return rowView;
    }

    /**
     * Caches the four text views of one row for as long as that row is recycled.
     */
    public static class DeviationRowHolder {
        TextView outletName;
        TextView checkInTime;
        TextView distance;
        TextView locationUpdate;
    }
}
