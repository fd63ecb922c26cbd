/*
 * Lists MCC visits from six parallel string arrays, where index i of every array describes the
 * same visit. Each row shows all six values, each after a fixed label. The count comes from
 * requestIds alone, so each other array must be at least that long. getItem returns only the
 * request id at that position.
 */
package com.jalsalio.navneet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;

/**
 * The MCC visits of a retailer, one row per index of the parallel arrays.
 */
public class MccListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private String[] requestIds;
    private String[] dates;
    private String[] noOfPersons;
    private String[] noOfPurchases;
    private String[] qtyPurchases;
    private String[] remarks;

    /**
     * Keeps the caller's arrays as given; changes to their entries show up on the next bind.
     */
    public MccListAdapter(Context context, String[] requestIds, String[] dates, String[] noOfPersons,
                          String[] noOfPurchases, String[] qtyPurchases, String[] remarks) {
        this.inflater = LayoutInflater.from(context);
        this.requestIds = requestIds;
        this.dates = dates;
        this.noOfPersons = noOfPersons;
        this.noOfPurchases = noOfPurchases;
        this.qtyPurchases = qtyPurchases;
        this.remarks = remarks;
    }

    @Override
    public int getCount() {
        // Only requestIds sets the number of rows; for example, a length of 3 means rows 0 to 2
        // read index 0 to 2 of every array.
        return requestIds.length;
    }

    @Override
    public Object getItem(int position) {
        return requestIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a row the list hands back and inflates one only when there is none. A request id
        // of "12" then reads "MCC ID: 12", and a null entry reads as "null" after its label.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.util_mcc_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtMccRequestId)).setText("MCC ID: " + requestIds[position]);
        ((TextView) convertView.findViewById(R.id.txtMccDate)).setText("Date: " + dates[position]);
        ((TextView) convertView.findViewById(R.id.txtMccNoOfPerson)).setText("No. of persons: " + noOfPersons[position]);
        ((TextView) convertView.findViewById(R.id.txtMccNoOfPurchase)).setText("No. of purchases: " + noOfPurchases[position]);
        ((TextView) convertView.findViewById(R.id.txtMccQtyPurchase)).setText("Qty purchased: " + qtyPurchases[position]);
        ((TextView) convertView.findViewById(R.id.txtMccRemark)).setText("Remark: " + remarks[position]);
        return convertView;
    }
}
