/*
 * Feeds a ListView with one row per display route entry, showing its retailer type and three
 * labelled figures: total retailers, displays done and image count. A newly inflated row stores
 * its four text views in a holder kept as the view's tag. A recycled row returns that holder, so
 * only the texts change.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.DisplayRouteResponse;

import java.util.List;

public class SummaryAdapter2 extends BaseAdapter {
    /**
     * Each adapter keeps its own inflater, taken from its activity.
     */
    private LayoutInflater inflater;
    private Activity activity;
    private List<DisplayRouteResponse.DisplayRouteInfo> items = null;

    public SummaryAdapter2(Activity activity, List<DisplayRouteResponse.DisplayRouteInfo> list) {
        this.activity = activity;
        this.items = list;
        // The inflater is taken from the activity's system service, so rows inflate with that
        // activity's context.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must not be null, since size is called on it directly.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the record.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This holder is kept only when a row is newly inflated; otherwise the tagged holder
        // replaces it.
        SummaryViewHolder summaryViewHolder = new SummaryViewHolder();
        if (convertView == null) {
            // Reuses the mcc_summary_row layout, so the view with id txtMccDone shows the
            // display-done figure here.
            convertView = inflater.inflate(R.layout.mcc_summary_row, null);
            summaryViewHolder.subNameView = (TextView) convertView.findViewById(R.id.txtSubName);
            summaryViewHolder.totalRetailView = (TextView) convertView.findViewById(R.id.txtTotlaRetail);
            summaryViewHolder.doneView = (TextView) convertView.findViewById(R.id.txtMccDone);
            summaryViewHolder.imageCountView = (TextView) convertView.findViewById(R.id.txtImageCount);
            convertView.setTag(summaryViewHolder);
        } else {
            summaryViewHolder = (SummaryViewHolder) convertView.getTag();
        }
        DisplayRouteResponse.DisplayRouteInfo displayRouteInfo = this.items.get(position);
        summaryViewHolder.subNameView.setText(displayRouteInfo.getRetailerType());
        // Label and value sit on two lines; e.g. a total of 12 shows "Total Retailer" above "12".
        summaryViewHolder.totalRetailView.setText(String.format("Total Retailer\n%s", displayRouteInfo.getTotalRetailer()));
        summaryViewHolder.doneView.setText(String.format("Dis Done\n%s", displayRouteInfo.getDisplayDone()));
        summaryViewHolder.imageCountView.setText(String.format("Image Count\n%s", displayRouteInfo.getImageCount()));
        return convertView;
    }

    public static class SummaryViewHolder {
        TextView doneView;
        TextView imageCountView;
        TextView subNameView;
        TextView totalRetailView;
    }
}
