/*
 * Runs the settings screen: it opens the two profile screens, shows the update dialog or a toast
 * depending on a stored flag, and asks for a category update through RequestHelper2, whose reply
 * updateListener stores in the application object. It also refreshes the local Room copy of routes
 * and their retailers: loadCategories fetches routes, flattens them into categoryList and
 * subItemList, and starts CategorySyncTask with "CheckList". Each task step starts the next from
 * onPostExecute, running CheckList, then Delete if rows exist, then Insert for routes, and then
 * the same steps for retailers. The database is opened in onCreate and closed in onDestroy.
 */
package com.jalsalio.navneet.layout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.Room.Item;
import com.jalsalio.navneet.Room.RouteResponse;
import com.jalsalio.navneet.Room.Retailer;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class NewSettingActivity extends DrawerBaseActivity{

    private TextView newVersionText,updateText,changeText,viewProfileText,updateRetailText;
    /**
     * Shared by the update button and both sync tasks; each one assigns a new dialog here, and
     * updateListener dismisses whichever dialog was assigned last.
     */
    private LoadingDialog progressDialog=null;
    /**
     * Filled by the retailer CheckList step; only its size is read, to choose between Delete and
     * Insert.
     */
    private ArrayList<Retailer> subItems=new ArrayList<>();
    /**
     * Filled by the route CheckList step; only its size is read, to choose between Delete and
     * Insert.
     */
    private ArrayList<Item> categories=new ArrayList<>();
    /**
     * Rows to write, rebuilt by loadCategories before the sync chain starts; the Insert steps read
     * these two lists.
     */
    ArrayList<Item> categoryList=new ArrayList<>();
    ArrayList<Retailer> subItemList=new ArrayList<>();
    SEDatabase database;
    RouteResponse categoryResponse;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_settings);
        // The database is built once per activity instance, and both sync tasks reach it through
        // this field.
        RoomDatabase.Builder<SEDatabase> builder = Room.databaseBuilder(this, SEDatabase.class, "eSenseSFAS-db");
        // When the schema version changes and no migration is given, Room drops and recreates the
        // tables, so the stored routes and retailers are lost until the next sync.
        builder.fallbackToDestructiveMigration();
        database = (SEDatabase) builder.build();
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(this, null, "Back", "", "Settings");
        changeText = (TextView) findViewById(R.id.txtChange);
        updateText = (TextView) findViewById(R.id.txtUpdate);
        newVersionText = (TextView) findViewById(R.id.txtNewVersion);
        updateRetailText = (TextView) findViewById(R.id.txtUpdateRetail);
        viewProfileText = (TextView) findViewById(R.id.txtViewProfile);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnChangePass = new Intent(NewSettingActivity.this, UserProfileActivity.class);
                // CLEAR_TOP makes Android reuse an existing instance of the target in the task and
                // drop the activities above it, instead of stacking a second copy.
                intnChangePass.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intnChangePass);
            }
        });

        viewProfileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnProfile = new Intent(NewSettingActivity.this, ProfileActivity.class);
                intnProfile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intnProfile);
            }
        });
        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the request and closed only by updateListener, both
                // on success and when an exception is caught.
                progressDialog = new LoadingDialog(NewSettingActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Updating Please Wait...!");
                progressDialog.show();
                checkForUpdate();
            }
        });
        newVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A "yes" value in the stored update flag, in any letter case, opens the update
                // dialog; any other value gives the no-update toast.
                if (SessionPreferences.getUpdated().equalsIgnoreCase("yes")) {
                    CommonUtils.showUpdateDialog(NewSettingActivity.this, SessionPreferences.getUpdated(), false);
                } else {
                    Toast.makeText(NewSettingActivity.this, R.string.no_update_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
        updateRetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });
    }

    // Runs CheckList, then Delete (when rows exist) and Insert on the stored routes,
    // then starts the same sequence for the retailers.
    @SuppressLint("StaticFieldLeak")
    class CategorySyncTask extends AsyncTask<String, String, Void> {

        /**
         * Set in doInBackground so that onPostExecute, running on the main thread, knows which
         * step just finished and which one to start next.
         */
        String lastAction;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each step opens its own dialog and closes it in onPostExecute before the next task
            // is created, so a dialog stays up across the whole chain.
            progressDialog = new LoadingDialog(NewSettingActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...please wait.");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // One action string is expected; a value matching none of the three runs no query, and
            // onPostExecute then starts nothing, which ends the chain.
            lastAction = strings[0];
            if (strings[0].equalsIgnoreCase("CheckList")) {
                // Reads every stored route only so that onPostExecute can tell whether a Delete is
                // needed before the Insert.
                categories = (ArrayList<Item>) database.getRouteDao().getAll();
            } else if (strings[0].equalsIgnoreCase("Delete")) {
                database.getRouteDao().deleteAll();
            } else if (strings[0].equalsIgnoreCase("Insert")) {
                // Writes the routes flattened by loadCategories; the list must be filled before
                // the chain starts.
                database.getRouteDao().insert(categoryList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (lastAction.equalsIgnoreCase("Delete")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // An AsyncTask instance can run only once, so every step creates a fresh task.
                CategorySyncTask task = new CategorySyncTask();
                task.execute("Insert");
            } else if (lastAction.equalsIgnoreCase("Insert")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // Route rows are written at this point, so the retailer sync starts.
                SubItemSyncTask task = new SubItemSyncTask();
                task.execute("CheckList");
            } else if (lastAction.equalsIgnoreCase("CheckList")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // With 5 stored routes the chain runs Delete and then Insert; with 0 stored routes
                // it goes straight to Insert, skipping a Delete that has nothing to remove.
                if (categories.size() > 0) {
                    CategorySyncTask task = new CategorySyncTask();
                    task.execute("Delete");
                } else {
                    CategorySyncTask task = new CategorySyncTask();
                    task.execute("Insert");
                }
            }
        }
    }

    // Same CheckList, Delete and Insert sequence for the stored retailers.
    @SuppressLint("StaticFieldLeak")
    class SubItemSyncTask extends AsyncTask<String, String, Void> {

        /**
         * Same role as in CategorySyncTask: it tells onPostExecute which step ended.
         */
        String lastAction;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(NewSettingActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...please wait.");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            lastAction = strings[0];
            if (strings[0].equalsIgnoreCase("CheckList")) {
                subItems = (ArrayList<Retailer>) database.getRetailerDao().getAll();
            } else if (strings[0].equalsIgnoreCase("Delete")) {
                database.getRetailerDao().deleteAll();
            } else if (strings[0].equalsIgnoreCase("Insert")) {
                // Writes the retailers built by loadCategories, each one tagged with its route id.
                database.getRetailerDao().insert(subItemList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (lastAction.equalsIgnoreCase("Delete")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                SubItemSyncTask task = new SubItemSyncTask();
                task.execute("Insert");
            } else if (lastAction.equalsIgnoreCase("Insert")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }

            } else if (lastAction.equalsIgnoreCase("CheckList")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                if (subItems.size() > 0) {
                    SubItemSyncTask task = new SubItemSyncTask();
                    task.execute("Delete");
                } else {
                    SubItemSyncTask task = new SubItemSyncTask();
                    task.execute("Insert");
                }
            }
        }
    }

    /**
     * Posts screenCode125 and the user name, and shows its own local dialog, separate from
     * progressDialog, which is closed in both callbacks.
     */
    private void loadCategories()
    {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("req",  AppConstants.screenCode125);
        params.put("un", SessionPreferences.getUserName());
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...please wait.");
        dialog.show();
        Call<RouteResponse> call = apiService.viewRouteToRetailerList(params);
        call.enqueue(new Callback<RouteResponse>() {
            @Override
            public void onResponse(Call<RouteResponse> call, Response<RouteResponse> response) {

                // The body is null on an HTTP error, which leads to the "No Record Found!" alert
                // below.
                categoryResponse = response.body();

                // Only a reply whose response field is exactly "1" is flattened and synced;
                // anything else leaves the database untouched.
                if (categoryResponse != null && categoryResponse.getResponse().equals("1")) {
                    // Flattens the reply: each route becomes one Item whose code is the route id,
                    // and each of its retailers one Retailer carrying that route id. Two routes
                    // with 3 and 4 retailers give 2 entries in categoryList and 7 in subItemList;
                    // these fields are refilled on each reply.
                    categoryList.clear();
                    subItemList.clear();
                    for (int i=0;i<categoryResponse.getRoutes().size();i++)
                    {
                        Item item=new Item();
                        // The route id becomes the Item code, which is the same value every
                        // retailer of this route gets as its root id below.
                        item.setCode(categoryResponse.getRoutes().get(i).getRouteId());
                        item.setName(categoryResponse.getRoutes().get(i).getRouteName());

                        for(int j=0;j<categoryResponse.getRoutes().get(i).getRetailers().size();j++)
                        {
                            Retailer retailer=new Retailer();
                            retailer.setRootId(categoryResponse.getRoutes().get(i).getRouteId());
                            retailer.setOutId(categoryResponse.getRoutes().get(i).getRetailers().get(j).getOutId());
                            retailer.setOut(categoryResponse.getRoutes().get(i).getRetailers().get(j).getOut());
                            retailer.setOutIndex(categoryResponse.getRoutes().get(i).getRetailers().get(j).getOutIndex());
                            retailer.setCustomerLocationApprovalFlag(categoryResponse.getRoutes().get(i).getRetailers().get(j).getCustomerLocationApprovalFlag());
                            retailer.setCustomerLocationFlag(categoryResponse.getRoutes().get(i).getRetailers().get(j).getCustomerLocationFlag());
                            subItemList.add(retailer);
                        }
                        categoryList.add(item);
                    }
                    // Starts the chain only after both lists are complete, because the Insert
                    // steps read them.
                    CategorySyncTask task = new CategorySyncTask();
                    task.execute("CheckList");
                }
                else
                    {
                    DialogUtil.showAlert(NewSettingActivity.this, "Alert !", "No Record Found!", AppConstants.ALERT_BUTTON, null, null, null);
                    }
                // Closed on both branches; if a sync started, its task has already queued its own
                // dialog.
                dialog.cancel();
            }

            @Override
            public void onFailure(Call<RouteResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(NewSettingActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(NewSettingActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);}
                dialog.cancel();
            }
        });
    }


    /**
     * Handles replies for updateCategoryProductAltPage by storing the "listcat" list in the
     * application object; a failed cast or a missing map is caught, logged and the dialog is
     * dismissed.
     */
    private final ResponseListener updateListener = new ResponseListener() {
        @Override
        public void onResponse(String httpTransaction, HashMap genericDs) {
            try {
                if (httpTransaction.equalsIgnoreCase(AppConstants.updateCategoryProductAltPage)) {
                    ArrayList list = (ArrayList) genericDs.get("listcat");
                    ((NavneetApp) getApplication()).setItems(list);
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("UserProfileActivity", "Exception: " + e);
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Sends request "16" with the user name, and the reply comes back to updateListener under the
     * same transaction name.
     */
    void checkForUpdate() {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("req", "16");
        params.put("un", SessionPreferences.getUserName());
        RequestHelper2 helper2 = new RequestHelper2(this, updateListener);
        helper2.sendRequest(AppConstants.updateCategoryProductAltPage, params);
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate, which ends the connection used by the sync
        // tasks.
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

}
