/*
 * Lists actual display entries for the signed-in user over a date range chosen with two buttons.
 * onCreate seeds both buttons with default dates, attaches date pickers and runs a first fetch;
 * choosing a date on either button fetches again. loadSummary posts the request type, user name
 * and both button texts through Retrofit and shows a blocking loading dialog. On reply it installs
 * a new SummaryAdapter2 over the returned entries, or over an emptied list when the server reports
 * failure.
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
import com.jalsalio.navneet.adapter.SummaryAdapter2;
import com.jalsalio.navneet.model.DisplayRouteResponse;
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

public class MCCDisplaySummeryActivity  extends Activity {

    /**
     * Static fields, overwritten by every onCreate; they only seed the initial button text.
     */
    public static String defaultToDate = "";
    public static String defaultFromDate = "";

    /**
     * The text on these buttons is the range that loadSummary sends; picking a date changes the
     * text and triggers a new request.
     */
    Button fromDateButton;
    Button toDateButton;

    ListView deviationList;

    /**
     * Last reply body, replaced per response and null when Retrofit delivers no body.
     */
    DisplayRouteResponse displaySummaryResponse;

    SummaryAdapter2 adapter;

    /**
     * Replaced by the server's route list on success and cleared on a non-success code before the
     * adapter is rebuilt.
     */
    List<DisplayRouteResponse.DisplayRouteInfo> summaryItems = new ArrayList<DisplayRouteResponse.DisplayRouteInfo>();

    /**
     * A new dialog is stored on each loadSummary; the callbacks close the one held when they fire.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * A cancelled picker changes nothing; a chosen date becomes the range start and refreshes the
     * list immediately.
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
     * A chosen date becomes the range end; the list is refetched with it.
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
     * Sends req, un, dtfrm and dtto as form values; depends on the views found in onCreate, so it
     * cannot run before them.
     */
    public void loadSummary() {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // This request type together with getDisplayActualSummary returns a DisplayRouteResponse
        // whose entries are DisplayRouteInfo items.
        paramsMap.put("req", AppConstants.mccDisplaySummaryRequest);
        paramsMap.put("un", SessionPreferences.getUserNameValue());
        paramsMap.put("dtfrm", fromDateButton.getText());
        paramsMap.put("dtto", toDateButton.getText());

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        // Non-cancelable, so input waits until onResponse or onFailure cancels it on each of their
        // paths.
        loadingDialog = new LoadingDialog(MCCDisplaySummeryActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();

        apiService.getDisplayActualSummary(paramsMap).enqueue(new Callback<DisplayRouteResponse>() {
            @Override
            public void onResponse(Call<DisplayRouteResponse> call, Response<DisplayRouteResponse> response) {
                displaySummaryResponse = response.body();
                // No body: a toast is shown and the list keeps its previous adapter and entries.
                if (displaySummaryResponse == null) {
                    Toast.makeText(MCCDisplaySummeryActivity.this, "Unable to load summary.", Toast.LENGTH_LONG).show();
                    loadingDialog.cancel();
                    return;
                }
                // Success is signalled only by response code "1"; anything else shows the server
                // message as an alert.
                if (displaySummaryResponse.getResponseCode().equals("1")) {
                    summaryItems = displaySummaryResponse.getRouteList();
                    adapter = new SummaryAdapter2(MCCDisplaySummeryActivity.this, summaryItems);
                }
                else {
                    DialogUtil.showAlert(MCCDisplaySummeryActivity.this, "Alert !", displaySummaryResponse.getMessage(), AppConstants.ALERT_BUTTON, null,null,null );
                    // Clearing before rebuilding the adapter makes a failed query show an empty
                    // list instead of stale rows.
                    summaryItems.clear();
                    adapter = new SummaryAdapter2(MCCDisplaySummeryActivity.this, summaryItems);
                }

                // Attaching a newly built adapter every time replaces whatever the list showed
                // before.
                deviationList.setAdapter(adapter);
                loadingDialog.cancel();

            }
            @Override
            public void onFailure(Call<DisplayRouteResponse> call, Throwable t) {

                // With a connection the raw failure message is shown; without one, a fixed
                // no-internet alert.
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(MCCDisplaySummeryActivity.this, t.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }
                else {
                    DialogUtil.showAlert(MCCDisplaySummeryActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                loadingDialog.cancel();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcc_summery);
        CommonUtils.applyStatusBarColor(MCCDisplaySummeryActivity.this);

        Header header = (Header)this.findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(MCCDisplaySummeryActivity.this, null, AppConstants.backLabel, AppConstants.menuLabel, "Actual Display Summary");

        fromDateButton = findViewById(R.id.btnFromDate);
        toDateButton = findViewById(R.id.btnToDate);
        deviationList = findViewById(R.id.listDeviation);

        // Defaults from NavneetApp are set before the first request so it has a range to send.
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

        // First fetch, placed after the buttons have their text and listeners.
        loadSummary();

    }

}
