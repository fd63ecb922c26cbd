/*
 * Shows a dispatch summary report in an expandable list, grouped by distributor ("dnm") or by
 * product ("pname"). onResume starts loading: it fetches the channel list first if this screen
 * holds none, otherwise it asks for the report straight away. The shared responseListener routes
 * each reply by its URL. A channel reply fills the channel fields and then calls requestReport,
 * and a report reply stores the rows and calls buildAdapter. The radio buttons regroup rows
 * already loaded without a new request. lastScreen and needsReload decide whether a resume
 * reloads.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyLog;

import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.adapter.GroupListAdapter;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * Request criteria are public static fields, so their values outlive this instance and are read
 * again each time requestReport builds its parameters.
 */
public class DispatchMaterialActivity extends Activity {

    ExpandableListView listView;
    private RadioGroup radioGroup;

    /**
     * Sent as "dtto"; onCreate sets it to NavneetApp's current date, and fromDate to its yesterday
     * date.
     */
    public static String toDate = "";
    public static String fromDate = "";
    private ImageView filterButton;
    public static String subEmpId = "";
    public static String materialId = "";

    /**
     * Each entry holds the single key "dchannel" and is sent as "listchannel"; a channel reply
     * adds to it only when it is empty.
     */
    public static ArrayList<HashMap<String, Object>> channelList = new ArrayList<>();
    /**
     * Raw channel maps from the server, handed to the filter screen; while this is null or empty,
     * onResume asks for channels before the report.
     */
    private ArrayList<HashMap> dchannelList = new ArrayList<>();
    /**
     * Sent as "listdist"; nothing shown here writes to it.
     */
    public static ArrayList<HashMap<String, Object>> distList = new ArrayList<>();

    /**
     * Every row needs string values under "dnm" and "pname", because both sorts call
     * compareToIgnoreCase on them; a missing key throws inside buildAdapter and ends in its alert.
     */
    private ArrayList<HashMap<String, String>> reportList = new ArrayList<>();

    TextView expandAllText;

    GroupListAdapter adapter = null;

    boolean groupByDist = true;

    /**
     * groupedChildren.get(i) must hold the rows for groupData.get(i), since both lists go to the
     * adapter as parallel lists.
     */
    ArrayList<ArrayList<HashMap<String, String>>> groupedChildren = new ArrayList<>();
    ArrayList<HashMap<String, String>> groupData = new ArrayList<>();

    /**
     * "Filter" after the filter button, "Detail" after a child tap, otherwise empty; onResume
     * checks it.
     */
    String lastScreen = "";
    /**
     * True from the moment a report request goes out until buildAdapter finishes without an
     * exception.
     */
    boolean needsReload = true;

    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String url, HashMap parsedData) {

            try {
                // Both requests share this listener, so the URL alone decides which reply this is.
                if(url.equalsIgnoreCase(AppConstants.channelListPage)){
                    dchannelList = (ArrayList<HashMap>) parsedData.get("listdchannel");
                    // Computed once before the loop, so the list is filled either completely or
                    // not at all.
                    boolean fill = channelList.size() == 0;
                    for (int i = 0; fill && i < dchannelList.size(); i++) {
                        HashMap hm = new HashMap<>();
                        // Each item's "channel" value is copied under the key "dchannel".
                        // channelList is filled only while empty, so channels chosen on the
                        // filter screen stay.
                        hm.put("dchannel", dchannelList.get(i).get("channel"));
                        channelList.add(hm);
                    }
                    // The report is asked for only once channels are known, so its "listchannel"
                    // parameter is populated.
                    requestReport();

                }
                else if(url.equalsIgnoreCase(AppConstants.dispatchSummaryMaterialReportPage)){

                    // This inner catch reports a failed report parse or build on its own, so the
                    // outer catch only sees failures from the channel branch.
                    try {
                        reportList = (ArrayList<HashMap<String, String>>) parsedData.get("listreport");
                        buildAdapter();
                    }
                    catch (Exception e){
                        Log.e("DispatchActivity", "Exception: " + e);
                        DialogUtil.showAlert(DispatchMaterialActivity.this, AppConstants.appName, AppConstants.technicalErrorMessage + " "+  e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                    }
                }

            } catch (Exception e) {
                Log.e("DispatchActivity", "Exception: " + e);
                DialogUtil.showAlert(DispatchMaterialActivity.this, AppConstants.appName, AppConstants.technicalErrorMessage + " "+  e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    /**
     * Flips allExpanded, then expands or collapses every group, setting the tapped view's label to
     * match.
     */
    public void btnExpandClicked(View v) {
        if(adapter != null) {
            allExpanded = !allExpanded;
            for (int j = 0; j < adapter.getGroupCount(); j++) {
                if (allExpanded) {
                    listView.expandGroup(j);
                    ((TextView) v).setText("Collapse All");
                } else {
                    listView.collapseGroup(j);
                    ((TextView) v).setText("Expand All");
                }
            }
        }
    }

    boolean allExpanded = false;

    /**
     * Opens the detail screen with the list the adapter returns for the tapped group and child
     * position, plus that child position.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            try {

                // With "Detail" set, onResume reloads only if needsReload is true, so coming back
                // after a successful build keeps the current list.
                lastScreen = "Detail";

                ArrayList<HashMap<String, String>> arrList = adapter.getChildList(groupPosition, childPosition);

                Intent intent = new Intent(DispatchMaterialActivity.this, DispatchDetailActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("ARRAYLIST", arrList);
                intent.putExtra("BUNDLE", args);
                intent.putExtra("ChildPosition", childPosition);
                DispatchMaterialActivity.this.startActivity(intent);
            } catch (Exception e) {
                DialogUtil.showAlert(DispatchMaterialActivity.this, AppConstants.appName, AppConstants.technicalErrorMessage + " "+  e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

            // Returning false leaves the click not marked as consumed by this listener.
            return false;
        }
    };

    /**
     * Opens the filter screen without the channel bundle and without setting lastScreen, so
     * onResume afterwards reloads only if needsReload is still true.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(VolleyLog.TAG, "btnHeaderClickListener...");

            Intent intent = new Intent(DispatchMaterialActivity.this, DispatchFilterActivity.class);

            DispatchMaterialActivity.this.startActivity(intent);
        }
    };

    /**
     * Sends request code screenCode120 with the session user name; the reply arrives in
     * responseListener.
     */
    public void requestChannels() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("req", AppConstants.screenCode120);
        parameters.put("un", SessionPreferences.getUserNameValue());
        RequestHelper2 requestHelper = new RequestHelper2(this, responseListener);
        requestHelper.sendRequest(AppConstants.channelListPage, parameters);
    }

    /**
     * Example in distributor mode with rows {B, Pen}, {a, Ink}, {A, Pen} given as dnm and pname.
     * The sort gives a, A, B, with a before A because the sort is stable. Row "a" opens a group
     * holding rows a and A, and its children are sorted by pname to Ink, Pen. Row "A" lowercases
     * to a key already seen and is skipped. Row "B" opens a second group with one child. The
     * result is two groups, and the first header shows "a".
     */
    public void buildAdapter() {

        try {

            ArrayList<String> childList = new ArrayList<>();
            groupedChildren.clear();
            groupData.clear();

            // The grouping key: distributor name by default, product name when grouping by
            // product.
            String listItem = "dnm";
            if (!groupByDist) {
                listItem = "pname";
            }

            childList.clear();
            // Copied into a final local so the anonymous comparator can read it.
            final String sortKey = listItem;
            Collections.sort(reportList, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> s1,
                                   HashMap<String, String> s2) {

                    return s1.get(sortKey).compareToIgnoreCase(s2.get(sortKey));
                }
            });
            for (int i = 0; i < reportList.size(); i++) {

                // childList holds the lowercased keys already turned into groups, so rows
                // differing only in case join one group.
                if (!childList.contains(reportList.get(i).get(listItem).toLowerCase(Locale.ROOT))) {
                    childList.add(reportList.get(i).get(listItem).toLowerCase(Locale.ROOT));
                    ArrayList<HashMap<String, String>> tempMap = new ArrayList<>();
                    tempMap.add(reportList.get(i));
                    // Only the first row seen for each key is added, and it serves as that group's
                    // header data.
                    groupData.addAll(tempMap);

                    ArrayList<HashMap<String, String>> subData = new ArrayList<>();
                    // Scans the whole list for each new key, so the work grows with the square of
                    // the row count.
                    for (int j = 0; j < reportList.size(); j++) {
                        // Children are matched ignoring case, as is the seen-key check above.
                        if (reportList.get(j).get(listItem).equalsIgnoreCase(reportList.get(i).get(listItem))) {
                            subData.add(reportList.get(j));
                        }
                    }
                    if (groupByDist) {

                        Collections.sort(subData, new Comparator<HashMap<String, String>>() {
                            @Override
                            public int compare(HashMap<String, String> s1,
                                               HashMap<String, String> s2) {

                                return s1.get("pname").compareToIgnoreCase(s2.get("pname"));
                            }
                        });
                    } else {
                        // In product mode each product's children are ordered by distributor name.
                        Collections.sort(subData, new Comparator<HashMap<String, String>>() {
                            @Override
                            public int compare(HashMap<String, String> s1,
                                               HashMap<String, String> s2) {

                                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                                return s1.get("dnm").compareToIgnoreCase(s2.get("dnm"));
                            }
                        });

                    }
                    groupedChildren.add(subData);
                    // Sorting by "dnm" after each group is added keeps distributor mode aligned,
                    // because groups already arrive in dnm order and the sort is stable.
                    Collections.sort(groupData, new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> s1,
                                           HashMap<String, String> s2) {

                            return s1.get("dnm").compareToIgnoreCase(s2.get("dnm"));
                        }
                    });
                }
            }
            // In distributor mode the header shows "dnm" and each child row shows "pname", "pcode"
            // and "qty".
            if (groupByDist) {
                String[] groupfrom = new String[]{"dnm"};
                int[] groupto = new int[]{R.id.groupname};
                String[] from = new String[]{"pname", "pcode", "qty"};
                int[] to = new int[]{R.id.txtDispatch_ch1, R.id.txtDispatch_in_no, R.id.txtAmt_dis};

                adapter = new GroupListAdapter(this, groupData,
                        R.layout.mtp_list_item_group, groupfrom, groupto, groupedChildren,
                        R.layout.dispatch_mt_row_item, from, to, false,-1);
            } else {
                String[] from = new String[]{"dnm", "pcode", "qty"};
                int[] to = new int[]{R.id.txtDispatch_ch1, R.id.txtDispatch_in_no, R.id.txtAmt_dis};

                String[] groupfrom = new String[]{"pname"};
                int[] groupto = new int[]{R.id.groupname};

                // In product mode the earlier "dnm" sorts may reorder groupData. Sorting by the
                // unique lowercased product names puts it back in the order groups were added,
                // matching groupedChildren.
                Collections.sort(groupData, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> s1,
                                       HashMap<String, String> s2) {

                        return s1.get("pname").compareToIgnoreCase(s2.get("pname"));
                    }
                });

                adapter = new GroupListAdapter(this, groupData,
                        R.layout.mtp_list_item_group, groupfrom, groupto, groupedChildren,
                        R.layout.dispatch_mt_row_item, from, to, false,-1);
            }


            // Hides the default expand arrow for groups.
            listView.setGroupIndicator(null);
            listView.setOnChildClickListener(childClickListener);
            listView.setAdapter(adapter);
            // requestReport sets it again after its empty rebuild, so a request that fails is
            // made again on resume.
            needsReload = false;
        } catch (Exception e) {
            Log.e("DispatchActivity", "Exception: " + e);
            DialogUtil.showAlert(DispatchMaterialActivity.this, AppConstants.appName, AppConstants.technicalErrorMessage + " "+  e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    /**
     * Clears the rows and rebuilds first, so the old report is not shown while the new one loads.
     * The request then sends the user, dates, sub-employee, material, distributors and channels.
     */
    public void requestReport() {

        reportList.clear();
        buildAdapter();
        // Must come after buildAdapter, which sets it false even for the empty list.
        needsReload = true;

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("req", AppConstants.screenCode119);
        parameters.put("un", SessionPreferences.getUserNameValue());
        parameters.put("subempid", subEmpId);
        parameters.put("dtfrm", fromDate);
        parameters.put("dtto", toDate);
        parameters.put("materialid", materialId);
        parameters.put("listdist", distList);
        parameters.put("listchannel", channelList);
        RequestHelper2 requestHelper = new RequestHelper2(this, responseListener);
        requestHelper.sendRequest(AppConstants.dispatchSummaryMaterialReportPage, parameters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dispatch_mt);
        CommonUtils.applyStatusBarColor(this);
        //Header here
        Header header = (Header) findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.showFilterButton();

        header.attachActivity(DispatchMaterialActivity.this, headerClickListener, AppConstants.backLabel, AppConstants.menuLabel,
                "Dispatch Summary With Material");

        filterButton = (ImageView) findViewById(R.id.btnfilterItem);

        expandAllText = (TextView) findViewById(R.id.txtExpandAll);
        listView = (ExpandableListView) findViewById(R.id.dispatchListView);

        // Runs on every create, so the date range returns to yesterday through today even though
        // the fields are static.
        toDate = NavneetApp.getCurrentDate();
        fromDate = NavneetApp.getYesterdayDate();

        LinearLayout linearShort = (LinearLayout)findViewById(R.id.linearShort);

        radioGroup = (RadioGroup) findViewById(R.id.radioGrpType);

        // Regrouping only rebuilds from the loaded reportList; no request is sent.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioDist:
                        groupByDist = true;
                        buildAdapter();
                        break;
                    case R.id.radioProd:
                        groupByDist = false;
                        buildAdapter();
                        break;
                }
            }
        });

        expandAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnExpandClicked(view);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastScreen = "Filter";

                Intent intent = new Intent(DispatchMaterialActivity.this, DispatchFilterActivity.class);
                Bundle args = new Bundle();
                // Hands the raw channel list to the filter screen, marked with "Screen" set to
                // "MT".
                args.putSerializable("ARRAYLIST", dchannelList);
                intent.putExtra("BUNDLE", args);
                intent.putExtra("Screen", "MT");

                DispatchMaterialActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the filter button, every resume reloads, because lastScreen stays "Filter" until a
        // child tap changes it.
        if(lastScreen.equalsIgnoreCase("Filter")) {
            if(dchannelList == null || dchannelList.size() == 0)
                requestChannels();
            else
                requestReport();
        }
        else {
            if (needsReload) {
                // Channels are fetched while this screen has none (the filter screen offers
                // them); the report request waits for them.
                if (dchannelList == null || dchannelList.size() == 0)
                    requestChannels();
                else
                    requestReport();
            }
        }
    }
}
