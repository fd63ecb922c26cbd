/*
 * Shows the user's distributors in a list fetched through RequestHelper2 and, when that reply
 * arrives while a network is available, posts visits stored in the local Room database to the
 * server. Tapping a row saves the distributor id and name in SessionPreferences and opens
 * DistributorDetailActivity. The offline sync runs as a chain of steps. OfflineSyncTask loads
 * every stored CheckIn into offlineVisits, submitCurrentVisit posts the entry at visitIndex, and a
 * successful post starts a Delete task for that row. When the Delete task finishes it advances
 * visitIndex and posts the next entry. offlineVisits, visitIndex and progressDialog are shared by
 * these steps, and each step starts from the completion of the one before it.
 */
package com.jalsalio.navneet.layout;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.Room.CheckIn;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.model.MessageResponse;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.LoadingDialog;
import com.jalsalio.navneet.util.MapListAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class DistributorListActivity extends DrawerBaseActivity {
    private ListView listView = null;
    private ArrayList<HashMap<String, Object>> distributors = null;
    /**
     * Filled by the GetListOff task with the stored CheckIn rows; visitIndex points at the entry
     * currently being posted, so the two must stay in step with the database rows until the chain
     * ends.
     */
    private ArrayList<CheckIn> offlineVisits = new ArrayList<CheckIn>();
    private int visitIndex = 0;
    private LoadingDialog progressDialog = null;

    SEDatabase database;
    /**
     * The "listdist" entry is cast unchecked, so a reply with a different shape surfaces as an
     * exception that the catch turns into an error dialog.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String action, HashMap container) {
            try {
                if (action.equalsIgnoreCase(AppConstants.ACTION_DISTRIBUTORS)) {
                    distributors = (ArrayList<HashMap<String, Object>>) container.get("listdist");
                    // The adapter is handed the "dnm" key and the same map list that
                    // itemClickListener indexes by position, so both must refer to one list.
                    MapListAdapter listAdapter = new MapListAdapter(DistributorListActivity.this, "dnm", distributors);
                    listView.setAdapter(listAdapter);

                    // Handling click for event "itemClickListener"
                    listView.setOnItemClickListener(itemClickListener);
                }
            } catch (Exception e) {
                // After this dialog the method still goes on to the offline sync below, because
                // that step sits outside the try.
                DialogUtil.showErrorDialog(DistributorListActivity.this, e.getMessage());
            }

            // When online, push any visits stored offline
            if (NavneetApp.isNetworkConnected())
                new OfflineSyncTask().execute("GetListOff");
        }
    };
    /**
     * position indexes distributors directly; a row without "did" or "dnm" throws on toString(),
     * which lands in the catch as an alert instead of opening the detail screen.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Both values are written before startActivity, so they are in place by the time
                // the next screen is created.
                SessionPreferences.setPreference(AppConstants.preDistributorIdKey,
                        distributors.get(position).get("did").toString());
                SessionPreferences.setPreference(AppConstants.preDistributorNameKey,
                        distributors.get(position).get("dnm").toString());
                Intent distDetailIntent = new Intent(DistributorListActivity.this, DistributorDetailActivity.class);
                startActivity(distDetailIntent);
            } catch (Exception e) {
                Log.e("DistributorListActivity", "listItemClickListener > Exception: " + e);
                DialogUtil.showAlert(DistributorListActivity.this, AppConstants.appDisplayName,
                        e.getMessage(), AppConstants.ALERT_BUTTON,
                        null, null, null);
            }
        }
    };
    boolean syncing;
    MessageResponse submitResponse;

    /**
     * The reply comes back through responseListener, which only acts when the action string
     * matches ACTION_DISTRIBUTORS.
     */
    public void loadDistributorList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("req", AppConstants.REQUEST_NAME);
        params.put("un", SessionPreferences.getUserName());

        RequestHelper2 requestHelper = new RequestHelper2(DistributorListActivity.this, responseListener);
        requestHelper.sendRequest(AppConstants.ACTION_DISTRIBUTORS, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list); // Inflates the layout of "activity_simple_list"

        // fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
        // version changes with no migration, which would discard any visits still waiting to be
        // posted.
        RoomDatabase.Builder builder = Room.databaseBuilder(this, SEDatabase.class, "eSenseSFAS-db");

        builder.fallbackToDestructiveMigration();

        // Built for each activity instance and closed in onDestroy; OfflineSyncTask reaches the
        // DAO through this field.
        database = (SEDatabase) builder.build();

        // Initializing header section
        header = (Header) findViewById(R.id.header);

        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this,     // Binding activity
                null,
                AppConstants.backLabel, // Left button label
                AppConstants.menuLabel, // Right button label ~ (Menu)
                "Distributors");        // Header Title for this screen

        listView = (ListView) findViewById(R.id.simpleListView);    // Initializing "ListView"

        // Loading Distributor's List via API call; loads directly on this page
        loadDistributorList();
    }

    @Override
    protected void onDestroy() {
        if (database != null)
            database.close();
        super.onDestroy();
    }

    // Loads the visits stored offline from the local database and posts
    // them to the server one by one
    @SuppressLint("StaticFieldLeak")
    class OfflineSyncTask extends AsyncTask<String, String, Void> {
        /**
         * Kept from doInBackground so onPostExecute knows which step ran: "GetListOff" reloads the
         * list, "Delete" removes the posted row, and any other string does nothing in either
         * method.
         */
        String action;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each run puts a fresh non-cancelable dialog into the shared progressDialog field,
            // and onPostExecute cancels it for both known actions.
            progressDialog = new LoadingDialog(DistributorListActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...please wait.");
            progressDialog.show();  // Initializing progress dialog
        }

        @Override
        protected Void doInBackground(String... args) {
            action = args[0];

            // Fetch Not-Posted rows and initialize list
            if (action.equalsIgnoreCase("GetListOff")) {
                // Replaces the whole list with the DAO result; visitIndex is left as it is.
                offlineVisits = (ArrayList<CheckIn>) database.getCheckInDao().getAll();
            }
            // Delete currently posted row from database
            else if (action.equalsIgnoreCase("Delete")) {
                // Deletes by the posted entry's getChInNo(), so the row removed is the one
                // submitCurrentVisit just sent for the same visitIndex.
                CheckIn sale = offlineVisits.get(visitIndex);
                database.getCheckInDao().deleteById(sale.getChInNo());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            if (action.equalsIgnoreCase("GetListOff")) {
                if (progressDialog != null)
                    progressDialog.cancel();

                // With no stored visits, or when offline, the chain stops here and nothing is
                // posted.
                if (offlineVisits.size() > 0) {
                    // Code to send Any Offline Remaining Visits to Server
                    if (NavneetApp.isNetworkConnected()) {
                        syncing = true;
                        submitCurrentVisit();
                    }
                }
            }
            // Posted visit was deleted from the local db; continue with the next one
            else if (action.equalsIgnoreCase("Delete")) {
                if(progressDialog != null)
                    progressDialog.cancel();

                // Advanced before the size check so the next post picks the following entry. For
                // example, with 3 stored visits the indices go 0, 1, 2, and after the third delete
                // visitIndex is 3. That equals the size, so the completion alert is shown.
                visitIndex += 1;

                // When we're still online
                if (NavneetApp.isNetworkConnected()) {
                    // Being offline at this point means no further post and no alert; the rows not
                    // yet posted stay in the database.
                    syncing = true;

                    if (visitIndex < offlineVisits.size()) {
                        submitCurrentVisit();
                    } else {
                        syncing = false;

                        DialogUtil.showAlert(DistributorListActivity.this, AppConstants.appDisplayName,
                                "Offline Retailer Visit Submitted to Server!", "Ok",
                                null, null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Posts offlineVisits[visitIndex] and expects visitIndex to be a valid index into that list.
     */
    public void submitCurrentVisit() {
        CheckIn checkIn = offlineVisits.get(visitIndex);

        // Creating params to create a dynamic request body for posting data
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Each key is filled from the stored CheckIn's own getters, so the request is rebuilt from
        // what was saved offline rather than from current session values.
        params.put("req", checkIn.getRequest2());
        params.put("un", checkIn.getUserName2());
        params.put("outid", checkIn.getOutId());
        params.put("lat", checkIn.getLatitude());
        params.put("log", checkIn.getLongitude());
        params.put("in_out_flag", checkIn.getRequest());
        params.put("isoffline_flag", checkIn.getUserName());
        params.put("mob_time", checkIn.getMobileTime());

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        // This dialog is local to the call and is cancelled in both callbacks, separate from the
        // shared progressDialog.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...please wait.");
        dialog.show();

        Call<MessageResponse> submitCall = apiService.getRetailerVisitLocation(params);

        submitCall.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                // Only a successful reply with visitIndex still in range starts the Delete step;
                // on an error status the row stays stored and the chain stops.
                submitResponse = response.body();
                if (response.isSuccessful() && visitIndex < offlineVisits.size())
                    new OfflineSyncTask().execute("Delete");

                dialog.cancel();
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                // A network failure also ends the chain, and the visit stays in the database.
                if (NavneetApp.isNetworkConnected())
                    Toast.makeText(DistributorListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else
                    DialogUtil.showAlert(DistributorListActivity.this, "Alert !",
                            "No internet connection available.",
                            AppConstants.ALERT_BUTTON,
                            null, null, null);

                dialog.cancel();
            }
        });
    }

}
