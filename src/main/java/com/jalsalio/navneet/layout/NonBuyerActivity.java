/*
 * Shows a non-buyer report for a date range that starts at the first of the month and ends today.
 * A spinner is filled with routes behind a "Select" placeholder, and loadReport sends the chosen
 * route id and the dates. With "Select" chosen, the reply's routes appear as per-route summary
 * rows with summed totals. With a route chosen, the first route's retailers appear in a detail
 * list. Tapping a summary row selects that route in the spinner and reloads in detail mode, so
 * selectedSubName and selectedSubId decide both the request and which adapter the list uses.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.NonBuyerSummaryAdapter;
import com.jalsalio.navneet.adapter.PurchaseListAdapter;
import com.jalsalio.navneet.model.RouteSummaryResponse;
import com.jalsalio.navneet.model.RouteTypeResponse;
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

public class NonBuyerActivity extends Activity {
    Spinner subSpinner;
    Button fromDateButton, toDateButton, goButton;
    RouteTypeResponse summaryResponse;
    TextView retailText, countText;
    /**
     * Reset in every onCreate to today's date and the month's start, then copied into the date
     * buttons.
     */
    public static String defaultToDate = "";
    public static String defaultFromDate = "";
    ListView deviationList;
    RouteSummaryResponse detailResponse;
    NonBuyerSummaryAdapter retailerAdapter;
    PurchaseListAdapter detailAdapter;

    /**
     * Detail-mode rows: the retailers of the single route requested.
     */
    List<RouteSummaryResponse.AmountEntry> detailRows = new ArrayList<>();
    /**
     * Summary-mode rows: one entry per route, whose route id links a tapped row to subList.
     */
    List<RouteSummaryResponse.RetailerEntry> retailerRows = new ArrayList<>();

    /**
     * Starting at "Select" means the first report is in summary mode, with an empty route id.
     */
    String selectedSubId = "", selectedSubName = "Select";
    /**
     * Position 0 holds "Select" and position i+1 holds subList entry i; both lists are rebuilt
     * together in loadSubCategories.
     */
    List spinnerLabels = new ArrayList();
    private LoadingDialog progressDialog = null;
    List<RouteTypeResponse.RouteType> subList = new ArrayList<>();


    /**
     * The chosen date string goes into the button text, which is the value loadReport sends;
     * cancelling leaves the previous date.
     */
    private void pickFromDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String selectedDate) {
                String dateStr = selectedDate;
                fromDateButton.setText(dateStr);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void pickToDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String selectedDate) {
                String dateStr = selectedDate;
                toDateButton.setText(dateStr);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nonbuyer);
        CommonUtils.applyStatusBarColor(this);
        Header header = (Header) findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Non Buyer Summary");
        fromDateButton = (Button) findViewById(R.id.btnFromDate);
        toDateButton = (Button) findViewById(R.id.btnToDate);
        deviationList = (ListView) findViewById(R.id.listDeviation);
        subSpinner = (Spinner) findViewById(R.id.spinner_sub);
        retailText = (TextView) findViewById(R.id.txt_detail_retail);
        countText = (TextView) findViewById(R.id.txt_detail_count);
        goButton = (Button) findViewById(R.id.btnGo);
        defaultToDate = NavneetApp.getCurrentDate();
        defaultFromDate = NavneetApp.getMonthStartDate();
        toDateButton.setText(defaultToDate);
        fromDateButton.setText(defaultFromDate);
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromDate();
            }
        });
        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickToDate();
            }
        });
        subSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedSubName = spinnerLabels.get(i).toString();
                // Position 0 is the "Select" placeholder, so route entries are shifted by one
                selectedSubId = selectedSubName.equalsIgnoreCase("Select") ? "" : subList.get(i - 1).getRouteId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        deviationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Only summary rows stand for routes, so taps in detail mode do nothing.
                if (selectedSubName.equalsIgnoreCase("Select")) {
                    for (int j = 0; j < subList.size(); j++) {
                        // Finds the tapped row's route in subList and selects spinner position j+1
                        // because of the placeholder. A match at j=2 selects position 3.
                        // selectedSubId is set directly here so the request carries the route id.
                        if (subList.get(j).getRouteId().equalsIgnoreCase(retailerRows.get(i).getRouteId())) {
                            subSpinner.setSelection(j + 1);
                            selectedSubId = subList.get(j).getRouteId();
                            loadReport();
                        }
                    }
                }
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReport();
            }
        });
        // Called last, after every view and listener is set, because the response fills the
        // spinner.
        loadSubCategories();
    }

    /**
     * Sends request "2" with the user name; the spinner is rebuilt only for a "1" reply with a
     * non-null route list, and a failure shows a toast, or an alert when offline.
     */
    private void loadSubCategories() {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("req", "2");
        params.put("un", SessionPreferences.getUserName());
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        Call<RouteTypeResponse> call = apiService.updateRoutes(params);
        call.enqueue(new Callback<RouteTypeResponse>() {
            @Override
            public void onResponse(Call<RouteTypeResponse> call, Response<RouteTypeResponse> response) {
                summaryResponse = response.body();
                if (summaryResponse != null && summaryResponse.getResponse().equalsIgnoreCase("1")) {

                    // Replaces the route list that the spinner position mapping and the row-tap
                    // lookup both depend on.
                    subList = summaryResponse.getRoutes();
                    if (subList != null) {
                        spinnerLabels.clear();
                        spinnerLabels.add("Select");
                        for (int i = 0; i < subList.size(); i++) {
                            spinnerLabels.add(subList.get(i).getRouteType());
                        }
                        ArrayAdapter<String> subAdapter = new ArrayAdapter<String>(NonBuyerActivity.this, android.R.layout.simple_spinner_item, spinnerLabels);
                        subAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subSpinner.setAdapter(subAdapter);
                        // Selecting the placeholder puts the screen back in summary mode.
                        subSpinner.setSelection(0);
                    }
                }
            }

            @Override
            public void onFailure(Call<RouteTypeResponse> call, Throwable t) {

                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(NonBuyerActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(NonBuyerActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        });
    }

    /**
     * Sends screenCode133 with the user name, the selected route id (empty in summary mode) and
     * the two button dates, and shows a dialog that every reply path closes.
     */
    public void loadReport() {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("req", AppConstants.screenCode133);
        params.put("un", SessionPreferences.getUserNameValue());
        params.put("rtid", selectedSubId);
        params.put("dtfrm", fromDateButton.getText());
        params.put("dtto", toDateButton.getText());
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...please wait.");
        progressDialog.show();
        Call<RouteSummaryResponse> call = apiService.getNonBuyerSummaryReport(params);
        call.enqueue(new Callback<RouteSummaryResponse>() {
            @Override
            public void onResponse(Call<RouteSummaryResponse> call, Response<RouteSummaryResponse> response) {
                detailResponse = response.body();
                // With no body, the dialog closes and the list keeps its current rows.
                if (detailResponse == null) {
                    progressDialog.cancel();
                    return;
                }
                if (detailResponse.getResponse().equals("1")) {
                    // The mode is chosen by the selected name, not the id, matching the row-tap
                    // check.
                    if (selectedSubName.equalsIgnoreCase("Select")) {
                        retailerRows = detailResponse.getRoutes();
                        if (retailerRows != null) {
                            int totalRetailer = 0;
                            int totalCount = 0;
                            retailerAdapter = new NonBuyerSummaryAdapter(NonBuyerActivity.this, retailerRows);
                            deviationList.setAdapter(retailerAdapter);
                            for (int i = 0; i < retailerRows.size(); i++) {
                                // Counts arrive as strings and are summed; rows with totals "10"
                                // and "15" and non-buyers "3" and "4" show "Total Retailer :- 25"
                                // and "Non Buyer :- 7".
                                totalRetailer += Integer.parseInt(retailerRows.get(i).getTotalRetailers());
                                totalCount += Integer.parseInt(retailerRows.get(i).getNonBuyer());
                            }
                            retailText.setText(String.format("Total Retailer :- %s", totalRetailer));
                            countText.setText(String.format("Non Buyer :- %s", totalCount));
                        }
                    } else {
                        // Detail mode reads only the first route entry of the reply; an empty or
                        // missing route list closes the dialog and keeps the current rows.
                        if (detailResponse.getRoutes() == null || detailResponse.getRoutes().isEmpty()) {
                            progressDialog.cancel();
                            return;
                        }
                        detailRows = detailResponse.getRoutes().get(0).getRetailers();
                        retailText.setText(String.format("Total Retailer :- %s", detailResponse.getRoutes().get(0).getTotalRetailers()));
                        countText.setText(String.format("Non Buyer :- %s", detailResponse.getRoutes().get(0).getNonBuyer()));
                        if (detailRows != null) {
                            detailAdapter = new PurchaseListAdapter(NonBuyerActivity.this, detailRows);
                            deviationList.setAdapter(detailAdapter);
                        }
                    }
                } else {
                    // A reply other than "1" shows the server's message and empties the list for
                    // the current mode, creating an empty list when the field is null, so no
                    // earlier rows stay on screen.
                    DialogUtil.showAlert(NonBuyerActivity.this, "Alert !", detailResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                    if (selectedSubName.equalsIgnoreCase("Select")) {
                        if (retailerRows == null) {
                            retailerRows = new ArrayList<>();
                        }
                        retailerRows.clear();
                        retailerAdapter = new NonBuyerSummaryAdapter(NonBuyerActivity.this, retailerRows);
                        deviationList.setAdapter(retailerAdapter);
                    } else {
                        if (detailRows == null) {
                            detailRows = new ArrayList<>();
                        }
                        detailRows.clear();
                        detailAdapter = new PurchaseListAdapter(NonBuyerActivity.this, detailRows);
                        deviationList.setAdapter(detailAdapter);
                    }
                }
                // Closed after both the success branch and the error branch.
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Call<RouteSummaryResponse> call, Throwable t) {

                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(NonBuyerActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(NonBuyerActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                progressDialog.cancel();
            }
        });
    }
}
