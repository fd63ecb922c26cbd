/*
 * Binds recent-order maps to rows showing order id, amount and date, plus the invoiceno value in
 * the view held as outletName. Each map needs non-null oid, amt, odt and invoiceno entries, since
 * each is turned to text with toString. Rows are recycled through a holder kept in the view's tag,
 * and getItem returns the position rather than the map.
 */
package com.jalsalio.navneet.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentOrderAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, Object>> items = null;

    public static class RecentOrderViewHolder {
        public TextView orderId;
        public TextView orderAmount;
        public TextView outletName;
        public TextView orderDate;

    }

    public RecentOrderAdapter(Activity activity, ArrayList<HashMap<String, Object>> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A new holder is built on every call and is replaced by the tagged one when a view is
        // recycled.
        RecentOrderViewHolder holder = new RecentOrderViewHolder();

        if (rowView == null) {
            // Inflated without a parent, so the row's root layout parameters are dropped.
            rowView = inflater.inflate(R.layout.recent_order_row, null);
            holder.orderId = (TextView) rowView.findViewById(R.id.txtOrderId);
            holder.orderAmount = (TextView) rowView.findViewById(R.id.txtOrderAmt);
            holder.outletName = (TextView) rowView.findViewById(R.id.txtOutLetName);
            holder.orderDate = (TextView) rowView.findViewById(R.id.txtOrderDate);
            rowView.setTag(holder);
        } else {
            holder = (RecentOrderViewHolder) rowView.getTag();
        }

        holder.orderId.setText(items.get(position).get("oid").toString());
        holder.orderAmount.setText(items.get(position).get("amt").toString());
        holder.orderDate.setText(items.get(position).get("odt").toString());
        // The outletName view receives the invoiceno value.
        holder.outletName.setText(items.get(position).get("invoiceno").toString());

        return rowView;
    }
}
