/*
 * Shows pending orders grouped by distributor in an expandable list, filtered by a date range,
 * sub-employee, material, distributors and dispatch channels. These filters are public static
 * fields, so the filter screen and later instances see the same values. On the first resume it
 * fetches dispatch channels, and that reply triggers the report request; later resumes go straight
 * to the report. Both replies arrive in one listener that branches on the request page, and the
 * report rows are regrouped into the header list and child lists the expandable adapter needs.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.SimpleExpandableAdapter;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingOrderActivity extends Activity {
    ExpandableListView pendingListView;
    TextView expandAllButton;
    private ImageView filterButton;
    /**
     * Static, so the value outlives the instance; onCreate resets both dates to yesterday through
     * today, while the other filters keep whatever was last set.
     */
    public static String toDate = "";
    public static String fromDate = "";
    public static String subEmployeeId = "";
    public static String materialId = "";
    /**
     * Raw channel maps from the last reply, read by their "channel" key and passed whole to the
     * filter screen; a null or empty value makes onResume fetch channels again.
     */
    private ArrayList<HashMap> dispatchChannels = new ArrayList<HashMap>();
    /**
     * Built from the dispatch-channel response as maps keyed "dchannel", only while it is empty;
     * the filter screen replaces it with the chosen channels.
     */
    public static ArrayList<HashMap<String, Object>> channelList = new ArrayList<HashMap<String, Object>>();
    /**
     * Sent as "listdist" with every report request; nothing here adds to it, so it starts empty.
     */
    public static ArrayList<HashMap<String, Object>> distList = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows of the latest report reply; loadReport empties it before each request.
     */
    private ArrayList<HashMap<String, String>> reportRows = new ArrayList<HashMap<String, String>>();
    SimpleExpandableAdapter reportAdapter = null;
    ArrayList<ArrayList<HashMap<String, String>>> groupedReports = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * One header row per distributor, index-aligned with groupedReports.
     */
    ArrayList<HashMap<String, String>> reportList = new ArrayList<HashMap<String, String>>();

    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String uri, HashMap data) {
            try {
                if (uri.equalsIgnoreCase(AppConstants.dispatchChannelsPage)) {
                    // If this key is absent while channelList is empty, the size check below
                    // throws and the outer catch shows the alert; dispatchChannels is then null,
                    // so the next resume asks for channels again.
                    dispatchChannels = (ArrayList<HashMap>) data.get("listdchannel");
                    // Channels chosen on the filter screen, or those of an earlier reply, stay.
                    boolean fill = channelList.size() == 0;

                    // fill is tested first, so the size call and the body are skipped once the
                    // list is filled.
                    for (int i = 0; fill && i < dispatchChannels.size(); i++) {
                        HashMap<String, Object> chnData = new HashMap<String, Object>();
                        // Only the channel name is copied, re-keyed as "dchannel"; loadReport
                        // sends this list as "listchannel".
                        chnData.put("dchannel", dispatchChannels.get(i).get("channel"));
                        channelList.add(chnData);
                    }

                    // Chained here so the first report request already carries the settled channel
                    // list.
                    loadReport();
                } else if (uri.equalsIgnoreCase(AppConstants.pendingOrderPage)) {
                    try {
                        reportRows = (ArrayList<HashMap<String, String>>) data.get("listreport");
                        buildReportAdapter();
                    } catch (Exception e) {
                        Log.e("DispatchActivity", "Exception: " + e);
                        DialogUtil.showAlert(PendingOrderActivity.this, AppConstants.appName,
                                AppConstants.technicalErrorMessage + " " + e.getMessage(),
                                AppConstants.ALERT_BUTTON, null, null, null);
                    }
                }
            } catch (Exception e) {
                Log.e("DispatchActivity", "Exception: " + e);
                DialogUtil.showAlert(PendingOrderActivity.this, AppConstants.appName, AppConstants.technicalErrorMessage + " " + e.getMessage(),
                        AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    boolean expanded = false;
    /**
     * Flips the flag and applies it to every group; the label ends up naming what the next tap
     * will do. Before an adapter exists the tap does nothing.
     */
    public void btnExpandClicked(View view){
        if(reportAdapter!=null) {
            expanded = !expanded;
            for(int i=0; i < reportAdapter.getGroupCount(); i++) {
                if (expanded) {
                    ((TextView) view).setText("Collapse All");
                    pendingListView.expandGroup(i);
                }else{
                    ((TextView) view).setText("Expand All");
                    pendingListView.collapseGroup(i);
                }
            }
        }
    }
    public void loadChannels() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("req", AppConstants.screenCode120);
        data.put("un", SessionPreferences.getUserNameValue());
        // The reply reaches responseListener under dispatchChannelsPage, which then calls
        // loadReport.
        new RequestHelper2(this, responseListener)
                .sendRequest(AppConstants.dispatchChannelsPage, data);
    }

    /**
     * Groups rows by "distname" in first-appearance order; the first row seen for each distributor
     * is its header. Rows A1, B1, A2 give groups [A1, A2] and [B1].
     */
    public void buildReportAdapter() {
        try {
            ArrayList<String> Distributors = new ArrayList<String>();
            // All three lists start empty so rows from an earlier reply don't carry over.
            groupedReports.clear();
            reportList.clear();
            Distributors.clear();

            for (int i = 0; i < reportRows.size(); i++) {
                if (!Distributors.contains(reportRows.get(i).get("distname"))) {
                    Distributors.add(reportRows.get(i).get("distname"));
                    ArrayList<HashMap<String, String>> reportItem = new ArrayList<HashMap<String, String>>();
                    reportItem.add(reportRows.get(i));
                    // The same one-row list goes to both collections: its first element becomes
                    // the group header, and the list itself grows with the group's later rows.
                    reportList.addAll(reportItem);
                    groupedReports.add(reportItem);
                } else {
                    // Distributors, reportList and groupedReports grow together, so a name's index
                    // in Distributors is its group index.
                    groupedReports.get(Distributors.indexOf(reportRows.get(i).get("distname"))).add(reportRows.get(i));
                }
            }

            String[] groupFrom = { "distname" };
            int[] groupTo = { R.id.groupname };
            String[] childFrom = new String[] { "pname", "pcode", "unit", "orderdate", "salesorder", "qty", "boxno" };
            int[] childTo = new int[] { R.id.txtProductName, R.id.txtPcode, R.id.txtUnit, R.id.txtOrderDate, R.id.txtSales, R.id.txtQuantity, R.id.txtBoxes };

            reportAdapter = new SimpleExpandableAdapter(this, reportList, R.layout.mtp_list_item_group, groupFrom, groupTo, groupedReports,
                    R.layout.pendingorder_row, childFrom, childTo, true);

            // Null removes the default expand arrow.
            pendingListView.setGroupIndicator(null);
            pendingListView.setAdapter(reportAdapter);
            // A new adapter starts with every group collapsed, so the flag and label are reset to
            // match.
            expanded = false;
            expandAllButton.setText("Expand All");
        } catch (Exception e) {
            Log.e("DispatchActivity", "Exception: " + e);
            DialogUtil.showAlert(PendingOrderActivity.this, AppConstants.appName, AppConstants.technicalErrorMessage + " " + e.getMessage(),
                    AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    public void loadReport() {
        // Rebuilding with no rows clears the list on screen while the request is pending.
        reportRows = new ArrayList<HashMap<String, String>>();
        buildReportAdapter();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("req", AppConstants.screenCode121);
        data.put("un", SessionPreferences.getUserNameValue());
        data.put("subempid", subEmployeeId);
        data.put("dtfrm", fromDate);
        data.put("dtto", toDate);
        data.put("materialid", materialId);
        data.put("listdist", distList);
        data.put("listchannel", channelList);
        new RequestHelper2(this, responseListener).sendRequest(AppConstants.pendingOrderPage, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendingorder);
        CommonUtils.applyStatusBarColor(this);
        Header header = findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.showFilterButton();
        header.attachActivity(this, null,AppConstants.backLabel, AppConstants.menuLabel, "Pending Order");
        filterButton = findViewById(R.id.btnfilterItem);

        expandAllButton = findViewById(R.id.txtExpandAll);
        pendingListView = findViewById(R.id.pendingListView);

        toDate = NavneetApp.getCurrentDate();
        fromDate = NavneetApp.getYesterdayDate();

        expandAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnExpandClicked(view);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries the current channel maps as a serializable extra; on return, onResume
                // reloads the report with the static filters.
                Intent i = new Intent(PendingOrderActivity.this, DispatchFilterActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("ARRAYLIST",dispatchChannels);
                i.putExtra("BUNDLE",args);
                i.putExtra("Screen","PO");
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first show and on every return from the filter screen. Channels are fetched once
        // per instance, and after that only the report reloads with the current static filters.
        if (dispatchChannels == null || dispatchChannels.size() == 0)
            loadChannels();
        else
            loadReport();
    }
}
