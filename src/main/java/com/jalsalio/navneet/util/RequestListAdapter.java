/*
 * Lists MCC requests from four parallel string arrays, where index i describes one request by its
 * id, status, start date and end date, each shown after a label. The count comes from requestIds,
 * so the other arrays must be at least as long, and getItem returns just the id.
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
 * The MCC requests, one row per index of the parallel arrays.
 */
public class RequestListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private String[] requestIds;
    private String[] statusList;
    private String[] startDates;
    private String[] endDates;

    public RequestListAdapter(Context context, String[] requestIds, String[] statusList, String[] startDates,
                              String[] endDates) {
        this.inflater = LayoutInflater.from(context);
        this.requestIds = requestIds;
        this.statusList = statusList;
        this.startDates = startDates;
        this.endDates = endDates;
    }

    @Override
    public int getCount() {
        // Only requestIds sets the number of rows; the other arrays are read at the same indexes.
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
        // Inflates a row only when none is offered for reuse. Each field is then set by string
        // concatenation, so a status of "Open" reads "Status: Open" and a null entry reads
        // "Status: null".
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.util_request_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtReqRequestId)).setText("Request ID: " + requestIds[position]);
        ((TextView) convertView.findViewById(R.id.txtReqStatus)).setText("Status: " + statusList[position]);
        ((TextView) convertView.findViewById(R.id.txtReqStartDate)).setText("Start date: " + startDates[position]);
        ((TextView) convertView.findViewById(R.id.txtReqEndDate)).setText("End date: " + endDates[position]);
        return convertView;
    }
}
