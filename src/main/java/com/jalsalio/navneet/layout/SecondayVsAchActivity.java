/*
 * Fetches the signed-in user's target-vs-achievement report and lists it. onCreate builds the
 * screen, finds the list view and then calls loadReport, which posts the report code and user name
 * and shows a loading dialog until the asynchronous reply comes back. The callbacks fill
 * reportRows and set a new SummaryAdapter on the list, or report the error. Because the callbacks
 * write to reportList, loadReport has to run after that field is set.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.SummaryAdapter;
import com.jalsalio.navneet.model.ReportResponse;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Target vs Achievement report (Report menu): the signed-in user's targets against the secondary
 * sales achieved, one row per period, from MTPtargetVsSecondary_SE.aspx.
 */
public class SecondayVsAchActivity extends Activity {

    ListView reportList;

    ReportResponse reportResponse;

    SummaryAdapter adapter;

    /**
     * Starts as an empty list so that clear() has a list to work on when the first reply carries a
     * non-"1" status.
     */
    List<ReportResponse.ReportRow> reportRows = new ArrayList<ReportResponse.ReportRow>();

    public void loadReport() {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("req", AppConstants.screenCode134);
        paramsMap.put("un", SessionPreferences.getUserNameValue());

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        // The dialog cannot be cancelled, so the screen stays blocked until a callback runs; every
        // callback path closes it, including the null-body return.
        final LoadingDialog loadingDialog = new LoadingDialog(SecondayVsAchActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();

        // enqueue returns at once. On Android, Retrofit delivers these callbacks on the main
        // thread, so they can touch views directly.
        apiService.getMtpTargetVsSecondary(paramsMap).enqueue(new Callback<ReportResponse>() {
            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                // Retrofit gives a null body for non-2xx replies and for empty bodies, so this
                // check covers both.
                reportResponse = response.body();
                if (reportResponse == null) {
                    loadingDialog.cancel();
                    Toast.makeText(SecondayVsAchActivity.this, "Unable to load report.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Status "1" lists the rows; any other status shows the server's message and an empty list.
                if (reportResponse.getResponseCode().equals("1")) {
                    // Keeps the response's own list rather than a copy, so a later clear() on a
                    // failed reload empties that list too.
                    reportRows = reportResponse.getReports();
                } else {
                    DialogUtil.showAlert(SecondayVsAchActivity.this, "Alert !", reportResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                    reportRows.clear();
                }
                adapter = new SummaryAdapter(SecondayVsAchActivity.this, reportRows);
                reportList.setAdapter(adapter);
                loadingDialog.cancel();
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                // A failed call while a network is up shows the exception's message; with no
                // network, a fixed alert is shown instead.
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(SecondayVsAchActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(SecondayVsAchActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                loadingDialog.cancel();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        CommonUtils.applyStatusBarColor(SecondayVsAchActivity.this);

        Header header = (Header) this.findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(SecondayVsAchActivity.this, null, AppConstants.backLabel, AppConstants.menuLabel, "Target vs Achievement");

        // This line has to stay before loadReport, because the callbacks set the adapter on this
        // view.
        reportList = findViewById(R.id.simpleListView);

        loadReport();
    }
}
