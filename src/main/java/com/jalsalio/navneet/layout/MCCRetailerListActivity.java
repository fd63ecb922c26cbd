/*
 * Shows the MCC records for one retailer. onCreate reads the retailer id and name from the
 * launching intent, and each onResume posts request "54" with the session user name and that id.
 * The response listener takes the "lstdate" list and either binds it to a vertical RecyclerView or
 * shows the no-data text. The header's Add button opens MCCRetailerActivity for the same retailer,
 * and image taps reported by the adapter open MccImageDetailActivity. A second path, onResult,
 * parses a delimited text result into parallel arrays for a ListView whose row clicks open that
 * row's images.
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
import com.jalsalio.navneet.util.MccListAdapter;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class MCCRetailerListActivity extends Activity implements ResponseCallback<String>, ActivityCallback {
    private Header header = null;
    private ListView listView = null;
    /**
     * Parallel arrays filled by onResult, where index i of each describes the same row; imageNames
     * holds one entry per row, and each entry is split again on "#" by the row click listener.
     */
    String[] requestIds = null;
    String[] dates = null;
    String[] noOfPersons = null;
    String[] qtyPurchases = null;
    String[] noOfPurchases = null;
    String[] remarks = null;
    String[] imageNames = null;
    String imagePath = null;

    /**
     * Both start empty and are overwritten in onCreate from the intent extras; Bundle.getString
     * returns null when a key is absent.
     */
    String retailerId = "", retailerName = "";
    private HttpPostTask loadTask = null;
    private ArrayList<HashMap<String, Object>> retailerList = new ArrayList<>();
    private RecyclerView recyclerView;
    private MccRetailerAdapter adapter;
    private String status = "";
    private TextView noDataView;

    /**
     * The request only goes out here; the reply reaches responseListener, which checks the URL
     * before using it.
     */
    private void loadRetailers() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("req", "54");
        params.put("un", SessionPreferences.getUserName());
        params.put("outid", retailerId);

        new RequestHelper2(this, responseListener).sendRequest(AppConstants.viewMccRetailerPage, params);
    }

    /**
     * Replies for any other URL are ignored. The "lstdate" value replaces retailerList wholesale
     * through an unchecked cast; a value of another type throws inside the inner try and is only
     * logged, so the screen stays as it was.
     */
    private final ResponseListener responseListener = (url, response) -> {
        try {
            if (url.equalsIgnoreCase(AppConstants.viewMccRetailerPage)) {
                Log.e("Response URL ==>", "==" + AppConstants.viewMccRetailerPage);
                Log.e("Response DATA ==> ", "" + response);

                try {
                    retailerList = (ArrayList<HashMap<String, Object>>) response.get("lstdate");
                    if (retailerList != null && retailerList.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        showRetailers();
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    Log.e("MCCRetailerListActivity", "Exception: " + ex);
                }

            }
        } catch (Exception e) {
            Log.e("MCCRetailerListActivity", "Exception: " + e);
            // Any other failure while handling the reply is shown to the user as an alert carrying
            // the exception message.
            DialogUtil.showAlert(MCCRetailerListActivity.this, AppConstants.appDisplayName, e.getMessage(),
                    AppConstants.ALERT_BUTTON, null, null, null);
        }
    };

    /**
     * A new adapter is built on every successful reply, so the list always shows the latest data.
     * Status "1" goes to the adapter, and the activity is passed as its ActivityCallback so that
     * image taps come back to onImageClick.
     */
    private void showRetailers() {
        status = "1";
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MccRetailerAdapter(this, retailerList, status, this);
        recyclerView.setAdapter(adapter);
    }

    // Add Button
    private View.OnClickListener addClickListener = v -> {
        // The same id and name are forwarded so the add screen targets this retailer; on return,
        // onResume reloads the list and shows the new entry.
        Intent nextActivity = new Intent(MCCRetailerListActivity.this, MCCRetailerActivity.class);
        nextActivity.putExtra("RetailerId", retailerId);
        nextActivity.putExtra("RetailerName", retailerName);
        startActivity(nextActivity);
    };

    @Override
    public void onImageClick(RetailerImageAdapter.RetailerImageHolder holder, int position,
                             ArrayList<HashMap<String, Object>> imageJArray) {
        // Both the whole image list and the tapped position are passed, so the detail screen has
        // every image and knows which one was tapped.
        Intent intent = new Intent(MCCRetailerListActivity.this, MccImageDetailActivity.class);
        intent.putExtra("imageList", imageJArray);
        intent.putExtra("imagePosition", position);
        startActivity(intent);
    }

    @Override
    public void onResult(String result, String webserviceCb) {
        Log.d("MCCRetailerListActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);

        // If user clicks on cancel button
        if (result.equalsIgnoreCase(HttpPostTask.CANCEL_TEXT)) {
            finish();
            return;
        }

        // Takes the single character right after the first colon. For "count:0" the colon is at
        // index 5, so substring(6, 7) gives "0". With no colon, indexOf returns -1 and the first
        // character is taken instead.
        String temp = result.substring(result.indexOf(":") + 1, result.indexOf(":") + 2);
        Log.d("MCCRetailerListActivity", "onTaskComplete > temp: " + temp);
        if (temp.equals("0")) {

            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, R.layout.simplelistitem,
                    new String[]{"No Request to Display\ufffd"});
            listView.setAdapter(itemsAdapter);
        } else {
            // Each field sits between "key:" and the next "^key" marker, so the offset added is
            // the key length plus its colon, for example 6 for "mccid:". The markers must appear
            // in this order; if one is missing, indexOf returns -1 and substring throws.
            String strRequestIds = result.substring((result.indexOf("mccid:") + 6), result.indexOf("^mccdate"));
            String strDate = result.substring((result.indexOf("mccdate:") + 8), result.indexOf("^noofperson"));
            String strNoOfPerson = result.substring((result.indexOf("noofperson:") + 11), result.indexOf("^noofpurchase"));
            String strNoOfPurchase = result.substring((result.indexOf("noofpurchase:") + 13), result.indexOf("^qtypurchase"));
            String strQtyPurchase = result.substring((result.indexOf("qtypurchase:") + 12), result.indexOf("^remark"));
            String strRemarks = result.substring((result.indexOf("remark:") + 7), result.indexOf("^imagename"));
            String strImgName = result.substring((result.indexOf("imagename:") + 10), result.indexOf("^imagepath"));
            // The image path runs from after "imagepath:" to two characters before the end, so the
            // last two characters of the result are dropped.
            imagePath = result.substring((result.indexOf("imagepath:") + 10), result.length() - 2);

            Log.d("MCCRetailerListActivity", "onTaskComplete > else > strRequestIds: " + strRequestIds);
            Log.d("MCCRetailerListActivity", "onTaskComplete > else > strDate: " + strDate);
            Log.d("MCCRetailerListActivity", "onTaskComplete > else > strNoOfPerson: " + strNoOfPerson);
            Log.d("MCCRetailerListActivity", "onTaskComplete > else > strNoOfPurchase: " + strNoOfPurchase);
            Log.d("MCCRetailerListActivity", "onTaskComplete > else > strQtyPurchase: " + strQtyPurchase);
            Log.d("MCCRetailerListActivity", "onTaskComplete > else > strRemarks: " + strRemarks);
            Log.d("MCCRetailerListActivity", "onTaskComplete > else > strImgName: " + strImgName);

            // Rows are separated by "#", but imageNames is split on "~" because each row's part
            // holds its own "#"-separated file names. For example, "a.jpg#b.jpg~NA" gives two
            // rows, and the first has two files.
            requestIds = strRequestIds.split("#");
            dates = strDate.split("#");
            noOfPersons = strNoOfPerson.split("#");
            noOfPurchases = strNoOfPurchase.split("#");
            qtyPurchases = strQtyPurchase.split("#");
            remarks = strRemarks.split("#");
            imageNames = strImgName.split("~");

            Log.d("MCCRetailerListActivity", "onTaskComplete > else > strRemarks: " + requestIds.length + ", " + dates.length + ", "
                    + noOfPersons.length + ", " + noOfPurchases.length + ", " + qtyPurchases.length + ", " + remarks.length + ", "
                    + imageNames.length);

            // The adapter receives only the six text arrays; image names are read later, by the
            // click listener.
            MccListAdapter itemsAdapter = new MccListAdapter(this, requestIds, dates, noOfPersons, noOfPurchases, qtyPurchases, remarks);
            listView.setAdapter(itemsAdapter);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    // Click on any visit row displays image of the selected MCC
    private AdapterView.OnItemClickListener itemClickListener = (adapterView, view, position, id) -> {
        Log.e("MCCRetailerListActivity", "onTaskComplete > position : " + position);

        // Guards against fewer image entries than rows; a click on a row without an entry does
        // nothing.
        if (imageNames.length > position) {
            String imgFiles[] = imageNames[position].split("#");
            if (imgFiles.length > 0) {
                ArrayList<String> imgUrls = new ArrayList<String>();
                for (int i = 0; i < imgFiles.length; i++) {
                    // "NA" marks a missing file and is skipped. Each kept name is prefixed with
                    // imagePath, so "img/" plus "a.jpg" gives "img/a.jpg". The viewer opens at
                    // index 0, and a toast appears when every name was "NA".
                    if (!imgFiles[i].equalsIgnoreCase("NA"))
                        imgUrls.add(imagePath + imgFiles[i]);
                }

                if (imgUrls.size() > 0) {
                    Intent intent = new Intent(MCCRetailerListActivity.this, ImageViewActivity.class);
                    intent.putExtra("pos", 0);
                    intent.putStringArrayListExtra("imgUrls", imgUrls);
                    startActivity(intent);
                } else {
                    Toast.makeText(MCCRetailerListActivity.this, "No Image available.", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Cancels any pending load before closing, so its result does not arrive after the screen
        // has finished.
        if (loadTask != null) {
            Log.i("MCCRetailerListActivity", "onBackPressed caceling task...");
            loadTask.cancel(false);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.mccretailerlistactivity);

        // If the intent has no extras, getExtras returns null; the exception is logged, and the id
        // and name stay empty.
        try {
            Bundle extras = getIntent().getExtras();
            retailerId = extras.getString("RetailerId");
            retailerName = extras.getString("RetailerName");
        } catch (Exception e) {
            Log.e("MCCRetailerListActivity", "onCreate > Exception : " + e);
        }


        header = findViewById(R.id.header);
        // The Add button gets addClickListener. The list is not loaded here, because onResume runs
        // after onCreate and loads it.
        header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
        header.attachActivity(this, addClickListener, "Back", "Add", "View MCC Retailer");
        noDataView = findViewById(R.id.tv_no_data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume also refreshes the list after returning from the add screen.
        loadRetailers();
    }
}
