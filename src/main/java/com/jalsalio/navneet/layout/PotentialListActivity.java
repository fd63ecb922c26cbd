/*
 * Lists the recorded potentials of one outlet, grouped by batch in an expandable list. The outlet
 * id comes from the launching intent, a request for that outlet is sent on creation, and the reply
 * is parsed into one holder per batch with one item per potential. The add action opens
 * AddPotentialActivity for the same outlet, and returning from it reloads the list. An empty reply
 * hides the list and shows the no-data view.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.PotentialListAdapter;
import com.jalsalio.navneet.model.CategoryHolder;
import com.jalsalio.navneet.model.CategoryItem;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PotentialListActivity extends Activity {
    private ExpandableListView expandableList;
    private ExpandableListAdapter listAdapter;
    private ArrayList<String> groupTitles;
    /**
     * Keyed by the strings in groupTitles, so each group's children are found by its title.
     */
    private HashMap<String, List<CategoryItem>> childrenByGroup;
    private String outletId = "", logTag = "PotentialListActivity";
    /**
     * Raw "listbatch" maps from the last reply; each holds headertxt, pdate and its own listpoten.
     */
    private ArrayList<HashMap<String, Object>> batches = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> potentials = new ArrayList<HashMap<String, Object>>();
    private ArrayList<CategoryHolder> headers;
    private Header header = null;
    private TextView noDataView;

    int requestCode = 1;

    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String uri, HashMap data) {
            try {
                if (uri.equalsIgnoreCase(AppConstants.viewRetailerPotentialPage)) {
                    Log.e("Response URL ==>", "==" + AppConstants.viewRetailerPotentialPage);
                    Log.e("Response DATA ==> ", "" + data);
                    batches = (ArrayList<HashMap<String, Object>>) data.get("listbatch");
                    headers = new ArrayList<>();
                    // A null list or a missing value throws here; the catch below only logs, so
                    // the previous list stays on screen.
                    for (int i = 0; i < batches.size(); i++) {
                        potentials = (ArrayList<HashMap<String, Object>>) batches.get(i).get("listpoten");
                        ArrayList<CategoryItem> childItems = new ArrayList<>();
                        for (int j = 0; j < potentials.size(); j++) {
                            // Each potential becomes a type and amount pair, both as strings.
                            childItems.add(new CategoryItem(potentials.get(j).get("potential_type").toString(), potentials.get(j).get("amount").toString()));
                        }
                        headers.add(new CategoryHolder(batches.get(i).get("headertxt").toString(),
                                batches.get(i).get("pdate").toString(), childItems));
                    }
                    // An empty listbatch gives an empty header list, which shows the no-data view.
                    showPotentials(headers);
                }
            } catch (Exception batche) {
                Log.e("" + logTag, "" + batche.getMessage());
            }
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ADD btn click Add activity
            Log.e(logTag, "btnHeaderClickListener...");
            Intent batcheIntent = new Intent(PotentialListActivity.this, AddPotentialActivity.class);
            batcheIntent.putExtra("OutLetId", outletId);
            startActivityForResult(batcheIntent, requestCode);
        }
    };

    private void loadPotentials() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("req", "102");
        data.put("un", SessionPreferences.getUserName());
        data.put("outid", outletId);
        new RequestHelper2(PotentialListActivity.this, responseListener).sendRequest(AppConstants.viewRetailerPotentialPage, data);
    }

    private void readOutletId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without this key yields null, which is then sent as outid.
            outletId = bundle.getString("OutLetId");
        }
    }

    private void showPotentials(ArrayList<CategoryHolder> headers) {

        if (headers == null || headers.isEmpty()) {
            expandableList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            childrenByGroup = new HashMap<String, List<CategoryItem>>();
            groupTitles = new ArrayList<String>();

            for (int i = 0; i < headers.size(); i++) {
                // The index suffix keeps batches with the same name apart: two batches named Q
                // give keys "Q-0" and "Q-1", where a bare name would let the second put overwrite
                // the first.
                groupTitles.add(headers.get(i).getName() +"-"+ i);
                childrenByGroup.put(headers.get(i).getName() +"-"+ i, headers.get(i).getItems());
            }

            expandableList.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listAdapter = new PotentialListAdapter(this, groupTitles, childrenByGroup);
            expandableList.setAdapter(listAdapter);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever resultCode the add screen returned, so a cancelled add also refetches.
        if (requestCode == this.requestCode) {
            loadPotentials();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_potential_list_layout);

        expandableList = findViewById(R.id.expandableListView);
        noDataView = findViewById(R.id.noDataFound);
        header = findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
        // addClickListener is handed to the header along with the "ADD" label.
        header.attachActivity(this, addClickListener, "Back", "ADD", "Potential List");

        readOutletId();
        loadPotentials();
    }
}
