/*
 * Turns a list of CategoryStat records into productive_call_row views for a ListView, one row per
 * record. When a row is passed in for reuse, getView finds its views through the
 * ProductiveCallRowHolder in its tag. It writes the four strings straight from the record, so any
 * formatting is whatever those strings already carry.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.CategoryResponse.CategoryStat;

import java.util.List;

/**
 * List adapter for the category productive-call report: per category the productive calls, their
 * percentage and the non-buyer count, as the server sends them.
 */
public class ProductiveCallAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference; getCount and getView read it on each call.
     */
    private List<CategoryStat> rows;

    public ProductiveCallAdapter(Context context, List<CategoryStat> rows) {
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
        // Positions serve as ids, so an id does not stay with a record if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductiveCallRowHolder holder;
        View rowView = convertView;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.productive_call_row, parent, false);

            holder = new ProductiveCallRowHolder();
            holder.category = (TextView) rowView.findViewById(R.id.txtCategory);
            holder.productiveCall = (TextView) rowView.findViewById(R.id.txtProductiveCall);
            holder.percentage = (TextView) rowView.findViewById(R.id.txtPercentage);
            holder.nonBuyer = (TextView) rowView.findViewById(R.id.txtNonBuyer);

            // Stored so the reuse branch can read the holder back instead of searching the row
            // again.
            rowView.setTag(holder);
        } else
            holder = (ProductiveCallRowHolder) convertView.getTag();

        // The record is read fresh on each call, so a reused row always shows the record at its
        // new position.
        CategoryStat row = rows.get(position);

        holder.category.setText(row.getCategory());
        holder.productiveCall.setText(row.getProductiveCall());
        holder.percentage.setText(row.getPercentage());
        holder.nonBuyer.setText(row.getNonBuyer());
        return rowView;
    }

    /**
     * One holder per inflated row; its fields point at that row's views for as long as the row is
     * recycled.
     */
    public static class ProductiveCallRowHolder {
        TextView category;
        TextView productiveCall;
        TextView percentage;
        TextView nonBuyer;
    }
}
