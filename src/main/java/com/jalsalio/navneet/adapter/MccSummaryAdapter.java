/*
 * Feeds a ListView with one row per retailer route entry, showing its retailer type and three
 * labelled figures: total retailers, MCC done and image count. Rows use the view-holder pattern. A
 * newly inflated row has its four text views found once and stored in a holder set as the view's
 * tag. A recycled row hands that holder back, so only the texts are rewritten.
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
import com.jalsalio.navneet.model.RetailerRouteResponse;

import java.util.List;

public class MccSummaryAdapter extends BaseAdapter {
    /**
     * Each adapter keeps its own inflater, taken from its activity.
     */
    private LayoutInflater inflater;
    private Activity activity;
    private List<RetailerRouteResponse.RetailerRouteInfo> items = null;

    public MccSummaryAdapter(Activity activity, List<RetailerRouteResponse.RetailerRouteInfo> list) {
        this.activity = activity;
        this.items = list;
        // The inflater comes from the activity's system service, so rows inflate with that
        // activity's context and theme.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must not be null, since size is called on it directly.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record, so getItem callers receive an Integer.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The fresh holder is used only for a newly inflated row; for a recycled row it is dropped
        // in favour of the tagged one.
        MccSummaryViewHolder mccSummaryViewHolder = new MccSummaryViewHolder();
        if (convertView == null) {
            // Inflated with no parent, so the root's layout attributes from the XML are ignored
            // and the ListView supplies default params.
            convertView = inflater.inflate(R.layout.mcc_summary_row, null);
            mccSummaryViewHolder.subNameView = (TextView) convertView.findViewById(R.id.txtSubName);
            mccSummaryViewHolder.totalRetailView = (TextView) convertView.findViewById(R.id.txtTotlaRetail);
            mccSummaryViewHolder.doneView = (TextView) convertView.findViewById(R.id.txtMccDone);
            mccSummaryViewHolder.imageCountView = (TextView) convertView.findViewById(R.id.txtImageCount);
            convertView.setTag(mccSummaryViewHolder);
        } else {
            mccSummaryViewHolder = (MccSummaryViewHolder) convertView.getTag();
        }
        RetailerRouteResponse.RetailerRouteInfo retailerRouteInfo = this.items.get(position);
        mccSummaryViewHolder.subNameView.setText(retailerRouteInfo.getRetailerType());
        // Each label and value are split over two lines by "\n"; e.g. a total of 12 shows "Total
        // Retailer " above "12". %s accepts whatever type the getter returns.
        mccSummaryViewHolder.totalRetailView.setText(String.format("Total Retailer \n%s", retailerRouteInfo.getTotalRetailer()));
        mccSummaryViewHolder.doneView.setText(String.format("MCC Done \n%s", retailerRouteInfo.getMccDone()));
        mccSummaryViewHolder.imageCountView.setText(String.format("Image Count \n%s", retailerRouteInfo.getImageCount()));
        return convertView;
    }

    public static class MccSummaryViewHolder {
        TextView doneView;
        TextView imageCountView;
        TextView subNameView;
        TextView totalRetailView;
    }
}
