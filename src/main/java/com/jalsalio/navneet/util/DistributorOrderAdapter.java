/*
 * Binds a list of order-line maps to rows showing product id, quantity, unit, product name and an
 * scid value. Each map needs non-null values under pid, qty, unit and productname, and under scid
 * unless DistributorDetailActivity.selfieUploaded is set; each value is turned to text with
 * toString. Rows are recycled through a holder stored in the view's tag.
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
import com.jalsalio.navneet.layout.DistributorDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DistributorOrderAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, Object>> items = null;

    public static class DistributorOrderViewHolder {
        public TextView productId;
        public TextView itemQty;
        public TextView unit;
        public TextView scId;
        public TextView productName;
    }

    public DistributorOrderAdapter(Activity activity, ArrayList<HashMap<String, Object>> items) {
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
        // Returns the position, not the map, so callers that need row data must index the list
        // they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // A fresh holder is made on every call but is replaced by the tagged one when a recycled
        // view is supplied.
        DistributorOrderViewHolder holder = new DistributorOrderViewHolder();

        if (itemView == null) {
            // The row is inflated with no parent, so the row layout's root layout parameters are
            // not applied.
            itemView = inflater.inflate(R.layout.dis_rec_order_item_list_item, null);
            holder.productId = (TextView) itemView.findViewById(R.id.txtProductId);
            holder.itemQty = (TextView) itemView.findViewById(R.id.txtItemQty);
            holder.unit = (TextView) itemView.findViewById(R.id.txtUnit);
            holder.scId = (TextView) itemView.findViewById(R.id.txtScId);
            holder.productName = (TextView) itemView.findViewById(R.id.txtProductName);
            itemView.setTag(holder);
        } else {
            holder = (DistributorOrderViewHolder) itemView.getTag();
        }

        holder.productId.setText(items.get(position).get("pid").toString());
        holder.itemQty.setText(items.get(position).get("qty").toString());
        holder.unit.setText(items.get(position).get("unit").toString());
        holder.productName.setText("Product Name: " + items.get(position).get("productname").toString());
        // The static flag is read at bind time, and when it is set the scid text is blanked rather
        // than hidden, so a recycled row never keeps an old value.
        if(DistributorDetailActivity.selfieUploaded){
            holder.scId.setText("");
        }
        else {
            holder.scId.setText(items.get(position).get("scid").toString());
        }

        return itemView;
    }
}
