/*
 * Lets the user reorder the outlets on one route and send the new order to the server. onCreate
 * reads the route id from the launching intent, wires the submit button and requests the route's
 * outlets. sequenceListener turns the reply into SessionInfo rows held in retailerItems, and
 * setupRecycler shows that same list with an ItemTouchHelper built on SwipeTouchCallback.
 * submitSequence numbers the rows by their current position in retailerItems and posts them, and
 * submitListener shows the server's message, closing the screen once the dialog is clicked.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.RetailerSequenceAdapter;
import com.jalsalio.navneet.model.SessionInfo;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.SwipeTouchCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangeRetailerSequenceActivity extends AppCompatActivity
{
    private Header header = null;
    private TextView submitView;
    private RecyclerView recyclerView;
    private RetailerSequenceAdapter adapter;
    /**
     * Rows shown by the adapter and read back by submitSequence; it starts empty rather than null,
     * so submitting before the load reply arrives sends an empty retailer list. SessionInfo fields
     * are reused here: userId holds "outid", sessionKey holds "out" and deviceId holds "outindex".
     */
    List<SessionInfo> retailerItems= new ArrayList<>();
    /**
     * Raw "listout" rows from the load reply, used only while building retailerItems.
     */
    ArrayList<HashMap<String, Object>> retailerData;
    /**
     * Stays empty when the intent has no "routeID" extra, and is then sent as an empty "rtid" in
     * both requests.
     */
    private String routeId="";
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_retailer_sequence);

        header = findViewById(R.id.headerChangeSequence);
        submitView=findViewById(R.id.tv_submit_sequence);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(ChangeRetailerSequenceActivity.this, null, "Back", null, "Change Retailer Sequence");

        // Because hasExtra is true inside this branch, getExtras() cannot be null on the next
        // line.
        if (getIntent().hasExtra("routeID"))
        {
            routeId = getIntent().getExtras().getString("routeID");
        }

        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitSequence();
            }
        });

        // The list appears only when the reply arrives, after the submit listener is already set.
        loadRetailers();
    }

    /**
     * Request "3" asks for the route's outlets; the reply goes to sequenceListener, which acts
     * only when the screen code matches the same page constant.
     */
    private void loadRetailers()
    {
        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        sendMap.put("req", "3");
        sendMap.put("un", SessionPreferences.getUserName());
        sendMap.put("rtid", routeId);

        RequestHelper2 helper = new RequestHelper2(ChangeRetailerSequenceActivity.this, sequenceListener);
        helper.sendRequest(AppConstants.updateOutletsPage, sendMap);
    }

    private final ResponseListener sequenceListener = new ResponseListener()
    {
        @Override
        public void onResponse(String screenCode, HashMap dataMap)
        {
            try
            {
                if (screenCode.equalsIgnoreCase(AppConstants.updateOutletsPage))
                {
                    // If the reply has no "listout", retailerData is null and size() throws; the
                    // catch below then shows the exception message in an alert and no list is
                    // built.
                    retailerData = (ArrayList<HashMap<String, Object>>) dataMap.get("listout");
                    if(retailerData.size()>0)
                    {
                        for(int i=0;i<retailerData.size();i++)
                        {
                            if (retailerData != null && retailerData.size() > 0)
                            {
                                SessionInfo sessionInfo=new SessionInfo();
                                // A missing key makes get() return null and toString() throw, so
                                // parsing stops there; rows already added stay in retailerItems,
                                // but setupRecycler is not reached.
                                sessionInfo.setUserId(retailerData.get(i).get("outid").toString());
                                sessionInfo.setSessionKey(retailerData.get(i).get("out").toString());
                                sessionInfo.setDeviceId(retailerData.get(i).get("outindex").toString());
                                retailerItems.add(sessionInfo);
                            }
                        }
                        // Only reached for a non-empty list, so a route with no outlets leaves the
                        // RecyclerView without an adapter.
                        setupRecycler();
                    }

                }

            }
            catch(Exception ex)
            {
                DialogUtil.showAlert(ChangeRetailerSequenceActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

        }
    };


    private void setupRecycler()
    {
        recyclerView = findViewById(R.id.recyclerSubmitList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The adapter is given the retailerItems reference, not a copy, so whatever order that
        // list holds at submit time is the order that gets sent.
        adapter = new RetailerSequenceAdapter(this,  retailerItems);
        recyclerView.setLayoutManager(manager);
        SwipeTouchCallback swipeCallback = new SwipeTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(swipeCallback);
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends each row's outid with a 1-based index taken from its current position in the list, not
     * the loaded outindex. Example: rows ordered C, A, B go out as C with "1", A with "2", B with
     * "3".
     */
    private void submitSequence()
    {
        ArrayList<Object> listRetailer = new ArrayList<Object>();
        ArrayList<HashMap<String, String>> routeItems = new ArrayList<HashMap<String, String>>();

        if (retailerItems != null)
        {
            for (int i = 0; i < retailerItems.size(); i++)
            {
                HashMap<String, String> mapRoute = new HashMap<String, String>();

                String retailerId = retailerItems.get(i).getUserId();
                String seqPosition = retailerItems.get(i).getDeviceId();

                mapRoute.put("outid", retailerId);
                mapRoute.put("outindex", String.valueOf(i+1));
                listRetailer.add(mapRoute);
            }
        }

        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        // Request "117" carries the username, the route id and the ordered list; the reply is
        // handled by submitListener.
        sendMap.put("req", "117");
        sendMap.put("un", SessionPreferences.getUserName());
        sendMap.put("rtid", routeId);
        sendMap.put("listRetailer", listRetailer);

        RequestHelper2 helper = new RequestHelper2(ChangeRetailerSequenceActivity.this, submitListener);
        helper.sendRequest(AppConstants.changeRetailerSequencePage, sendMap);

    }

    private final ResponseListener submitListener = new ResponseListener()
    {
        @Override
        public void onResponse(String screenCode, HashMap dataMap)
        {
            try
            {
                if (screenCode.equalsIgnoreCase(AppConstants.changeRetailerSequencePage))
                {
                    // A reply without "msg" throws here and falls to the catch alert. Action 1 is
                    // neither closeCode nor -1, so any button finishes the screen without setting
                    // a result.
                    DialogUtil.showAlert(ChangeRetailerSequenceActivity.this, AppConstants.appDisplayName, dataMap.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, new FinishClickListener(1));
                }

            }
            catch(Exception ex)
            {
                DialogUtil.showAlert(ChangeRetailerSequenceActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

        }
    };

    /**
     * Action value for which FinishClickListener sets RESULT_OK and finishes only on the positive
     * button.
     */
    private int closeCode = 22;

    /**
     * Dialog listener whose action decides what a click does: closeCode ignores every button
     * except positive, which sets RESULT_OK and finishes; -1 keeps the screen open; any other
     * value finishes without setting a result.
     */
    private class FinishClickListener implements android.content.DialogInterface.OnClickListener {
        int action = 0;

        public FinishClickListener(int act) {
            action = act;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (action == closeCode) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        break;
                    default:
                        return;
                }
            } else if (action == -1) {
                return;
            }

            finish();
        }

    }

}
