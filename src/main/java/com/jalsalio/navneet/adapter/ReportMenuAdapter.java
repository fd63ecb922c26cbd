/*
 * Feeds a ListView from a list of strings. Each row is report_menu_row with the string at that
 * position in txtReportName, and a row passed back for reuse is filled again instead of being
 * inflated.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;

import java.util.ArrayList;

/**
 * Text menu of report names, one row per name. The caller reacts to taps by the name at the
 * tapped position.
 */
public class ReportMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> names;

    public ReportMenuAdapter(Context context, ArrayList<String> names) {
        this.names = names;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the name itself, which a tap handler can read through getItemAtPosition.
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.report_menu_row, parent, false);
        }
        // Looked up on each call, since no holder is kept in the row's tag.
        TextView name = (TextView) rowView.findViewById(R.id.txtReportName);
        name.setText(names.get(position));
        return rowView;
    }
}
