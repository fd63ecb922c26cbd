/*
 * Loads a list of potential types from the server, shows them in a selectable list, and posts the
 * amounts the user enters for the chosen types against one outlet. onCreate reads the outlet id
 * and fires the type request. The shared responseListener turns the "listdata" rows into
 * CategoryItem objects and hands them to a PotentialAdapter, which later supplies the selected
 * items when the submit button is pressed. A successful submit shows an alert whose button returns
 * result 1 to the caller and closes the screen. Both requests go through RequestHelper2, which by
 * default calls the listener only for successful replies.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.PotentialAdapter;
import com.jalsalio.navneet.model.CategoryItem;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddPotentialActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private PotentialAdapter adapter;
    private Button submitButton;
    private Header header = null;
    private ArrayList<HashMap<String, Object>> listData;
    private ArrayList<CategoryItem> potentialItems;
    private ArrayList<CategoryItem> selectedItems;
    private String outletId = "";
    /**
     * One listener serves both requests and tells them apart by the tag RequestHelper2 passes
     * back, compared case-insensitively with each page name.
     */
    private final ResponseListener responseListener =
            new ResponseListener() {
                @Override
                public void onResponse(String urlString, HashMap resultHash) {
                    try {
                        if (urlString.equalsIgnoreCase(AppConstants.viewPotentialTypePage)) {
                            Log.e("Response URL ==>", "==" + AppConstants.viewPotentialTypePage);
                            Log.e("Response DATA ==> ", "" + resultHash);
                            // Each row must carry "potential_type_code" and "potential_type". A
                            // missing key or a missing "listdata" throws and lands in the catch
                            // below before setupList runs, so the adapter stays null and submit
                            // does nothing.
                            listData = (ArrayList<HashMap<String, Object>>) resultHash.get("listdata");
                            for (int i = 0; i < listData.size(); i++) {
                                CategoryItem categoryItem = new CategoryItem(
                                        listData.get(i).get("potential_type_code").toString(),
                                        listData.get(i).get("potential_type").toString(),
                                        "");
                                // Items are appended to the list created in onCreate;
                                // loadPotentials runs once from onCreate, so the list is filled
                                // once per screen.
                                potentialItems.add(categoryItem);

                            }
                            setupList(potentialItems);
                            // Hides the submit button when the server returned no rows, since
                            // there is nothing to submit.
                            if (potentialItems == null || potentialItems.isEmpty())
                                submitButton.setVisibility(View.GONE);
                            else
                                submitButton.setVisibility(View.VISIBLE);

                        } else if (urlString.equalsIgnoreCase(AppConstants.submitRetailerPotentialPage)) {
                            Log.e("Response URL ==>", "==" + AppConstants.submitRetailerPotentialPage);
                            Log.e("Response DATA ==> ", "" + resultHash);
                            // The alert's listener closes this screen once its button is pressed.
                            DialogUtil.showAlert(AddPotentialActivity.this, "Potential",
                                    "Potential added succesfully.", "Ok", null, null,
                                    new FinishOnClickListener(0));
                        }

                    } catch (Exception e) {
                        Log.e("AddPotentialActivity", "" + e.getMessage());
                    }
                }
            };

    /**
     * Missing extras leave outletId as "", and extras without "OutLetId" make it null; either
     * value is then sent as "outid" on submit.
     */
    private void readOutletId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outletId = extras.getString("OutLetId");
        }

    }

    private void setupList(ArrayList<CategoryItem> products) {
        adapter = new PotentialAdapter(this, products);
        // A span count of 1 lays the items out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(AddPotentialActivity.this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    private void loadPotentials() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("req", "97");
        param.put("un", SessionPreferences.getUserName());
        RequestHelper2 requestHelper2 = new RequestHelper2(AddPotentialActivity.this, responseListener);
        requestHelper2.sendRequest(AppConstants.viewPotentialTypePage, param);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitButton) {
            // The adapter exists only after the type list has loaded, so presses before that are
            // ignored.
            if (adapter == null)
                return;
            selectedItems = adapter.getSelectedItems();
            if (!selectedItems.isEmpty() && selectedItems != null) {
                HashMap<String, Object> param = new HashMap<>();
                List<HashMap<String, Object>> potetialList = new ArrayList<>();
                boolean isFillAtLeastOneField = false;
                // Every selected item is sent, even one with a blank amount. For example, A with
                // "500" and B with "" sends both entries, while selecting only items whose amounts
                // trim to empty shows the toast and sends nothing.
                for (CategoryItem i : selectedItems) {
                    HashMap<String, Object> potentialHash = new HashMap<>();
                    potentialHash.put("potential_type_code", i.getCode());
                    potentialHash.put("amount", i.getAmount());
                    potetialList.add(potentialHash);
                    if (i.getAmount() != null && !i.getAmount().trim().isEmpty())
                        isFillAtLeastOneField = true;
                }
                if (isFillAtLeastOneField) {
                    if (!potetialList.isEmpty()) {
                        param.put("listpotential", potetialList);
                        param.put("un", SessionPreferences.getUserName());
                        param.put("outid", outletId);
                        param.put("req", "98");
                        RequestHelper2 requestHelper2 = new RequestHelper2(AddPotentialActivity.this, responseListener);
                        requestHelper2.sendRequest(AppConstants.submitRetailerPotentialPage, param);
                    }
                }else
                    Toast.makeText(this, "please fill at least one field", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_potential_layout);

        potentialItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        header = (Header) this.findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(AddPotentialActivity.this, null, "Back", "Back", "Add Potential");
        listData = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerListView);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        readOutletId();
        loadPotentials();

    }

    private class FinishOnClickListener
            implements DialogInterface.OnClickListener {
        /**
         * Compared with DialogInterface.BUTTON_POSITIVE (-1) in onClick; the only instance here is
         * built with 0, so the early return never fires for it.
         */
        int which = 0;

        /**
         * Passed to setResult together with an intent naming PotentialListActivity.
         */
        int resultCode = 1;


        public FinishOnClickListener(int flag) {
            this.which = flag;
        }

        @Override
        public void onClick(DialogInterface dialog, int button) {
            // The check uses the flag from the constructor, not the button argument, so which
            // dialog button was pressed does not matter.
            if (which == DialogInterface.BUTTON_POSITIVE)
                return;
            Intent intent = new Intent(AddPotentialActivity.this, PotentialListActivity.class);
            setResult(resultCode, intent);
            finish();
        }
    }
}
