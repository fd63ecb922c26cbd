/*
 * Lists the earlier display requests for one retailer and leads to adding a new one. onCreate
 * posts request 56 with the user and retailer id. The reply's lstdate list fills a vertical
 * RecyclerView through MccRetailerAdapter, or the no-data text is shown when that list is absent
 * or empty. Taps on images in that list come back through onImageClick and open
 * MccImageDetailActivity, and the header's click listener opens MCCActualActivity for the same
 * retailer. onResult instead parses a delimited text reply into dates and image names for a
 * ListView.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.MccRetailerAdapter;
import com.jalsalio.navneet.adapter.RetailerImageAdapter;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.ActivityCallback;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ResponseCallback for onResult and ActivityCallback for onImageClick.
 */
public class MCCActualListActivity extends Activity implements ResponseCallback<String>, ActivityCallback {

    private Header header = null;
    private ListView listView = null;
    String[] dates = null;
    String[] imageNames = null;
    String imageBasePath = null;
    String retailerId = "";
    String retailerName = "";
    /**
     * Replaced as a whole by each lstdate reply and handed to MccRetailerAdapter.
     */
    private ArrayList<HashMap<String,Object>> dateRecords = new ArrayList<>();
    private String displayMode = "";
    private HttpPostTask webTask = null;
    private RecyclerView recyclerView;
    private MccRetailerAdapter dateAdapter;
    private TextView noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mccactuallistactivity);

        // If the intent has no extras, the exception is only logged and both fields stay empty, so
        // the request below is sent with an empty outid.
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            retailerId = extras.getString("RetailerId");
            retailerName = extras.getString("RetailerName");
        } catch (Exception e) {
            Log.e("MCCActualListActivity", "onCreate > Exception : " + e);
        }

        // INIT BUTTONS
        header = (Header) findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
        header.attachActivity(this, addClickListener, "Back", "Add", "View Display Request");

        noDataView = (TextView) findViewById(R.id.tv_no_data);

        HashMap<String, Object> data = new HashMap<>();
        data.put("req","56");
        data.put("un",SessionPreferences.getUserName());
        data.put("outid",retailerId);
        RequestHelper2 helper=new RequestHelper2(this,responseCallback);
        helper.sendRequest(AppConstants.viewMccActualPage,data);
    }

    private final ResponseListener responseCallback = new ResponseListener() {
        public void onResponse(String url, HashMap response) {
            try {
                if (url.equalsIgnoreCase(AppConstants.viewMccActualPage)) {
                    Log.e("Response URL ==>", "==" + AppConstants.viewMccActualPage);
                    Log.e("Response DATA ==> ", "" + response);
                    try {

                        // An unchecked cast: a lstdate value of another type throws here, is only
                        // logged, and leaves the no-data view as it was.
                        dateRecords = (ArrayList<HashMap<String,Object>>)response.get("lstdate");
                        if(dateRecords!=null && dateRecords.size()>0){
                            noDataView.setVisibility(View.GONE);
                            setupRecycler();
                        }else{
                            noDataView.setVisibility(View.VISIBLE);
                        }

                    }catch (Exception e){
                        Log.e("MCCActualListActivity", "Exception: " + e);
                    }
                }
            } catch (Exception e) {
                Log.e("MCCActualListActivity", "Exception: " + e);
                DialogUtil.showAlert(MCCActualListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    private void setupRecycler() {
        // "0" is the mode handed to MccRetailerAdapter. The recycler is set up only once there are
        // records.
        displayMode = "0";
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        dateAdapter = new MccRetailerAdapter(this,dateRecords,displayMode,this);
        recyclerView.setAdapter(dateAdapter);
    }

    /**
     * HTTP POST TASK CALLBACK
     */
    @Override
    public void onResult(String result, String webserviceCb) {
        Log.d("MCCActualListActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);
        // A cancel marker finishes the activity.
        if (result.equalsIgnoreCase(HttpPostTask.CANCEL_TEXT)) {
            finish();

        } else {
            // Takes the single character right after the first colon as a flag; for a reply
            // starting with x:0 it is 0 and the no-request row is shown.
            String temp = result.substring(result.indexOf(":") + 1, result.indexOf(":") + 2);
            Log.d("MCCActualListActivity", "onTaskComplete > temp: " + temp);
            if (temp.equals("0")) {
                String rpt_temp[] = {"No Request to Display" + "\uFFFD"};
                ArrayAdapter<String> adptr = new ArrayAdapter<String>(this, R.layout.simplelistitem, rpt_temp);
                listView.setAdapter(adptr);

            } else {
                // The offsets 12 and 10 are the lengths of displaydate: and imagename: or
                // imagepath:, so each substring starts right after its label and ends at the next
                // ^ label; the base path drops the reply's last two characters.
                String strDates = result.substring(result.indexOf("displaydate:") + 12, result.indexOf("^imagename"));
                String strImageNames = result.substring(result.indexOf("imagename:") + 10, result.indexOf("^imagepath"));
                imageBasePath = result.substring(result.indexOf("imagepath:") + 10, result.length() - 2);

                Log.d("MCCActualListActivity", "onTaskComplete > else > strDates: " + strDates);

                // Dates are separated by #, and image groups by ~, one group for each date
                // position.
                dates = strDates.split("#");
                imageNames = strImageNames.split("~");

                @SuppressWarnings({"rawtypes", "unchecked"})
                ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simplelistitem, dates);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);

            }
        }
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only RetailerId and RetailerName are passed, so MCCActualActivity reads null for
            // RequestId.
            Intent intent=new Intent(MCCActualListActivity.this,MCCActualActivity.class);
            intent.putExtra("RetailerId", retailerId);
            intent.putExtra("RetailerName", retailerName);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        /**
         * ITEM CLICK LISTENER
         */
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            Log.e("MCCActualListActivity", "onTaskComplete > position : " + position);

            // Each group splits on # into file names; NA entries are skipped and the rest are
            // prefixed with imageBasePath, so a group a.jpg#NA#b.jpg yields two URLs.
            if (imageNames.length > position) {
                String[] parts = imageNames[position].split("#");

                if (parts.length > 0) {

                    ArrayList<String> imageUrlList = new ArrayList<String>();

                    for (int index = 0; index < parts.length; index++) {

                        if (!parts[index].equalsIgnoreCase("NA")) {
                            imageUrlList.add(imageBasePath + parts[index]);
                        }
                    }

                    if (imageUrlList != null && imageUrlList.size() > 0) {
                        Intent intent = new Intent(MCCActualListActivity.this, ImageViewActivity.class);
                        // The viewer opens on the first URL.
                        intent.putExtra("pos", 0);
                        intent.putStringArrayListExtra("imgUrls", imageUrlList);

                        MCCActualListActivity.this.startActivity(intent);

                    } else {
                        Toast.makeText(MCCActualListActivity.this, "No Image available.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {

        // webTask is cancelled with cancel(false) only when it is set, and the activity finishes
        // either way.
        if (webTask != null) {
            Log.i("MCCActualListActivity", "onBackPressed canceling task...");

            webTask.cancel(false);
        }

        finish();

    }

    @Override
    public void onImageClick(RetailerImageAdapter.RetailerImageHolder holder, int position, ArrayList<HashMap<String, Object>> dateRecords) {
        // Forwards the adapter's list and the tapped position; the ArrayList of HashMaps goes into
        // the intent as a Serializable extra.
        Intent intent = new Intent(this, MccImageDetailActivity.class);
        intent.putExtra("imageList", dateRecords);
        intent.putExtra("imagePosition", position);
        startActivity(intent);
    }
}
