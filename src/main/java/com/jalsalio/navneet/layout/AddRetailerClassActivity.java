/*
 * Shows the retailer class of one outlet in a spinner and lets the user save a different one,
 * using Retrofit calls through ApiService. onCreate reads the outlet id and calls loadDetail,
 * which fetches the outlet's current class. Whether that succeeds or fails, it then calls
 * loadClasses, so the two requests run one after the other. loadClasses fills the spinner with a
 * "Select" placeholder followed by the server's classes and preselects the current class when the
 * detail reply allows it. The spinner listener keeps selectedClass in step with the choice, and
 * the add button sends it through saveClass.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.CityGridAdapter;
import com.jalsalio.navneet.model.ClassIdResponse;
import com.jalsalio.navneet.model.MessageResponse;
import com.jalsalio.navneet.model.RetailerClassResponse;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddRetailerClassActivity extends Activity {
    Spinner classSpinner;
    Button addButton;
    RetailerClassResponse classResponse;
    /**
     * Backs the spinner, so spinner positions and list indexes match; index 0 is the placeholder
     * once loadClasses has run.
     */
    List<RetailerClassResponse.RetailerClassItem> classes = new ArrayList<>();
    CityGridAdapter adapter;
    /**
     * Each request builds a new dialog and stores it here, so a callback must cancel its dialog
     * before the next request replaces the reference.
     */
    private LoadingDialog loadingDialog = null;
    String outletId = "";
    /**
     * Retailer class id sent by saveClass; it stays "" until a selection happens and is "" again
     * whenever the placeholder is chosen.
     */
    String selectedClass = "";
    /**
     * Null when the detail call failed or returned no body; loadClasses checks for that before
     * preselecting.
     */
    ClassIdResponse detailResponse;
    MessageResponse saveResponse;

    /**
     * Fetches the outlet's current class (request screenCode151) before the class list, so that
     * list can be preselected when it arrives.
     */
    public void loadDetail() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("req", AppConstants.screenCode151);
        param.put("un", SessionPreferences.getUserNameValue());
        param.put("outid", outletId);


        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();

        Call<ClassIdResponse> call = apiService.viewRetailerClass(param);
        call.enqueue(new Callback<ClassIdResponse>() {
            @Override
            public void onResponse(Call<ClassIdResponse> call, Response<ClassIdResponse> response) {
                detailResponse = response.body();
                // The dialog is cancelled before loadClasses, because loadClasses stores its own
                // dialog in the same field and this one could no longer be reached afterwards.
                loadingDialog.cancel();
                loadClasses();
            }

            @Override
            public void onFailure(Call<ClassIdResponse> call, Throwable t) {
                // A toast with the exception text when the device is online, otherwise a
                // no-connection alert; the same split appears in all three failure callbacks.
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(AddRetailerClassActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(AddRetailerClassActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }

                loadingDialog.cancel();
                // The class list is still loaded after a failed detail call, only without a
                // preselection.
                loadClasses();
            }
        });
    }

    /**
     * Requests all retailer classes (screenCode152) and rebuilds the spinner adapter from the
     * reply.
     */
    public void loadClasses() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("req", AppConstants.screenCode152);
        param.put("un", SessionPreferences.getUserNameValue());

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();

        Call<RetailerClassResponse> call = apiService.getRetailerClass(param);
        call.enqueue(new Callback<RetailerClassResponse>() {
            @Override
            public void onResponse(Call<RetailerClassResponse> call, Response<RetailerClassResponse> response) {
                classResponse = response.body();
                // Retrofit leaves the body null for a reply it could not turn into a
                // RetailerClassResponse, such as a non-success HTTP status; the spinner then keeps
                // whatever adapter it had.
                if (classResponse == null) {
                    DialogUtil.showAlert(AddRetailerClassActivity.this, "Alert !", "Unable to load retailer classes.", AppConstants.ALERT_BUTTON, null, null, null);
                    loadingDialog.cancel();
                    return;
                }
                if (classResponse.getResponse().equals("1")) {
                    // The server list becomes the spinner's backing list and gets the placeholder
                    // inserted at index 0, so server item n appears at spinner position n+1.
                    classes = classResponse.getRetailerClasses();
                    RetailerClassResponse.RetailerClassItem c = new RetailerClassResponse.RetailerClassItem();
                    c.setRetailerClassId("");
                    c.setRetailerClassName("Select");
                    classes.add(0, c);
                    adapter = new CityGridAdapter(AddRetailerClassActivity.this, classes);
                    classSpinner.setAdapter(adapter);

                    // The detail request may have failed, in which case nothing is preselected.
                    if(detailResponse != null && detailResponse.getResponseCode().equals("1")) {
                        // The first class whose id matches the detail's class id, ignoring case,
                        // is selected; with no match the spinner stays on the placeholder at
                        // position 0.
                        for (int i = 0; i < classes.size(); i++) {
                            if (classes.get(i).getRetailerClassId().equalsIgnoreCase(detailResponse.getClassId())) {
                                classSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    DialogUtil.showAlert(AddRetailerClassActivity.this, "Alert !", classResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                    // The list is emptied first so the spinner shows only the placeholder after a
                    // rejected request.
                    classes.clear();
                    RetailerClassResponse.RetailerClassItem c = new RetailerClassResponse.RetailerClassItem();
                    c.setRetailerClassId("");
                    c.setRetailerClassName("Select");
                    classes.add(0, c);
                    adapter = new CityGridAdapter(AddRetailerClassActivity.this, classes);
                    classSpinner.setAdapter(adapter);
                }

                loadingDialog.cancel();
            }

            @Override
            public void onFailure(Call<RetailerClassResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(AddRetailerClassActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(AddRetailerClassActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }

                loadingDialog.cancel();
            }
        });
    }

    /**
     * Sends the selected class for this outlet (screenCode140); the reply's message is shown
     * either way, under a "Retailer Class !" title on success and "Alert !" otherwise.
     */
    public void saveClass() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("req", AppConstants.screenCode140);
        param.put("un", SessionPreferences.getUserNameValue());
        param.put("outid", outletId);
        param.put("retclass", selectedClass);

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();

        Call<MessageResponse> call = apiService.addRetailerClass(param);
        call.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                saveResponse = response.body();
                if (saveResponse == null) {
                    DialogUtil.showAlert(AddRetailerClassActivity.this, "Alert !", "Unable to save retailer class.", AppConstants.ALERT_BUTTON, null, null, null);
                } else if (saveResponse.getResponse().equals("1")) {
                    DialogUtil.showAlert(AddRetailerClassActivity.this, "Retailer Class !", saveResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                } else {
                    DialogUtil.showAlert(AddRetailerClassActivity.this, "Alert !", saveResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }

                loadingDialog.cancel();
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(AddRetailerClassActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(AddRetailerClassActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }

                loadingDialog.cancel();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_retailer_class);
        CommonUtils.applyStatusBarColor(this);

        Header headerView = (Header) findViewById(R.id.header);
        headerView.setButtonsVisibility(View.VISIBLE, View.GONE);
        headerView.attachActivity(AddRetailerClassActivity.this, null, AppConstants.backLabel, AppConstants.menuLabel, "Retailer Class");

        // Unlike readOutletId in AddPotentialActivity, this requires the starting intent to carry
        // extras; without them getExtras() returns null and onCreate throws.
        outletId = this.getIntent().getExtras().getString("OutLetId");
        classSpinner = findViewById(R.id.spinnerClass);

        addButton = findViewById(R.id.btnAddClass);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveClass();
            }
        });

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into classes, which is the adapter's list. The
                // spinner also reports its initial selection, so selectedClass is set once an
                // adapter is attached.
                selectedClass = classes.get(position).getRetailerClassId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts the detail-then-classes chain; the listeners above are in place before any reply
        // can arrive.
        loadDetail();
    }
}
