/*
 * Shows a date-ranged list of MCC actual entries for the signed-in user. onCreate fills both date
 * buttons with defaults, wires them to date pickers and fetches once, and each picked date fetches
 * again through loadSummary. loadSummary sends the button texts as the range and blocks the screen
 * with a loading dialog. When Retrofit's callback arrives it swaps a new adapter into the list and
 * closes the dialog. The buttons' text is the only holder of the chosen range, so the pickers and
 * the request share state through it.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.MccSummaryAdapter;
import com.jalsalio.navneet.model.RetailerRouteResponse;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MCCActualSummaryActivity extends Activity {
    /**
     * Static, so the defaults computed in the latest onCreate of any instance are visible
     * class-wide; here they only seed the button text and are not read again.
     */
    public static String defaultToDate = "";
    public static String defaultFromDate = "";

    /**
     * Their visible text is the date range sent as dtfrm and dtto; no separate date field exists.
     */
    Button fromDateButton;
    Button toDateButton;

    ListView deviationList;

    /**
     * Replaced on every response; null when Retrofit returns no body, for example on an
     * unsuccessful HTTP status.
     */
    RetailerRouteResponse summaryResponse;

    MccSummaryAdapter adapter;

    /**
     * Starts empty and is replaced by the server's list on success; on a non-success code it is
     * cleared so the new adapter shows nothing.
     */
    List<RetailerRouteResponse.RetailerRouteInfo> summaryItems = new ArrayList<RetailerRouteResponse.RetailerRouteInfo>();

    /**
     * Recreated on each loadSummary call; the callbacks cancel whichever dialog the field holds
     * when they run.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Cancelling leaves the button and list unchanged; a picked date is written to the button
     * first so that the following loadSummary sends it as the start of the range.
     */
    private void pickFromDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onCancel() {}

            @Override
            public void onDateSelected(String date) {
                fromDateButton.setText(date);
                loadSummary();
            }
        });
    }

    /**
     * Same flow as the start date: the button text is updated before the refetch, so the new end
     * date is the one sent.
     */
    private void pickToDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onCancel() {}

            @Override
            public void onDateSelected(String date) {
                toDateButton.setText(date);
                loadSummary();
            }
        });
    }

    /**
     * Builds the form map from the request type, user name and both button texts, then fetches
     * asynchronously. It reads and writes the views, so it must run only after onCreate has found
     * the buttons and the list.
     */
    public void loadSummary() {
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("req", AppConstants.mccActualSummaryRequest);
            paramsMap.put("un", SessionPreferences.getUserNameValue());
            paramsMap.put("dtfrm", fromDateButton.getText());
            paramsMap.put("dtto", toDateButton.getText());

            ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

            // Not cancelable, so the user cannot interact until a callback closes it; every exit
            // path of both callbacks calls cancel.
            loadingDialog = new LoadingDialog(MCCActualSummaryActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("Loading...please wait.");
            loadingDialog.show();

            apiService.getMccActualSummary(paramsMap).enqueue(new Callback<RetailerRouteResponse>() {
                @Override
                public void onResponse(Call<RetailerRouteResponse> call, Response<RetailerRouteResponse> response) {
                    summaryResponse = response.body();
                    // A missing body ends the call without touching the adapter, so the list keeps
                    // showing the previous result.
                    if (summaryResponse == null) {
                        Toast.makeText(MCCActualSummaryActivity.this, "Unable to load summary.", Toast.LENGTH_LONG).show();
                        loadingDialog.cancel();
                        return;
                    }
                    // Only the response code "1" counts as success; any other code shows the
                    // server's message and empties the list.
                    if (summaryResponse.getResponseCode().equals("1")) {
                        summaryItems = summaryResponse.getRouteList();
                        adapter = new MccSummaryAdapter(MCCActualSummaryActivity.this, summaryItems);
                   }
                   else {
                       DialogUtil.showAlert(MCCActualSummaryActivity.this, "Alert !", summaryResponse.getMessage(), AppConstants.ALERT_BUTTON, null,null,null );
                       summaryItems.clear();
                       adapter = new MccSummaryAdapter(MCCActualSummaryActivity.this, summaryItems);
                    }

                    // A fresh adapter is attached each time instead of notifying the old one, so
                    // the list reflects summaryItems as it stands at this point.
                    deviationList.setAdapter(adapter);
                    loadingDialog.cancel();

                }
                @Override
                public void onFailure(Call<RetailerRouteResponse> call, Throwable t) {

                    // The connectivity check picks the message: if the device is connected, the
                    // throwable's own message is shown; if not, a fixed no-internet alert.
                    if (NavneetApp.isNetworkConnected()) {
                        Toast.makeText(MCCActualSummaryActivity.this, t.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    }
                    else {
                        DialogUtil.showAlert(MCCActualSummaryActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                    }
                    loadingDialog.cancel();
                }
            });
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcc_summery);
        CommonUtils.applyStatusBarColor(MCCActualSummaryActivity.this);

        Header header = (Header)this.findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(MCCActualSummaryActivity.this, null, AppConstants.backLabel, AppConstants.menuLabel, "MCC Actual Summary");

        fromDateButton = findViewById(R.id.btnFromDate);
        toDateButton = findViewById(R.id.btnToDate);
        deviationList = findViewById(R.id.listDeviation);

        // Both defaults come from NavneetApp and are written to the buttons before the first fetch
        // reads them.
        defaultToDate = NavneetApp.getCurrentDate();
        defaultFromDate = NavneetApp.getMonthStartDate();
        toDateButton.setText(defaultToDate);
        fromDateButton.setText(defaultFromDate);

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromDate();
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickToDate();
            }
        });


        // Runs last so the first request carries the default dates already placed in the buttons.
        loadSummary();

    }
}
