/*
 * Builds a retailer-wise placement report for one material id over a date range, with an optional
 * sub filter picked from a spinner. onCreate seeds the date buttons with month start through today
 * and loads the spinner entries; the report is requested only when a material id is filled, from
 * the Go button or a spinner change. With "Select" the reply is drawn as a per-route summary whose
 * totals are summed on the device; with a specific entry, the first route's retailers are shown
 * with the totals the server sent. Tapping a summary row picks that route in the spinner, which
 * reloads the report in detail mode.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalsalio.navneet.adapter.PlacementAdapter;
import com.jalsalio.navneet.adapter.PlacementSummaryAdapter;
import com.jalsalio.navneet.model.RouteResponse;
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

public class PlacementReportSEActivity extends Activity {
    /**
     * Only seed the date buttons; requests read the button text, so a picked date is sent without
     * changing these fields.
     */
    public static String toDate = "";
    public static String fromDate = "";
    Button fromDateButton, toDateButton,goButton;
    ListView reportListView;
    /**
     * Last report reply; null when the body was empty.
     */
    RouteResponse placementResponse;
    PlacementAdapter reportAdapter;
    PlacementSummaryAdapter placementAdapter;
    Spinner subSpinner;
    EditText materialEdit;
    TextView placementCountView,totalRetailerView;
    RouteTypeResponse subResponse;
    /**
     * Retailer rows of the first route, shown when a specific sub entry is selected.
     */
    List<RouteResponse.RouteAmount> groupList = new ArrayList<RouteResponse.RouteAmount>();
    /**
     * Per-route summary rows shown while the spinner is on "Select"; row taps index into it by
     * list position.
     */
    List<RouteResponse.RouteRetailer> placementList = new ArrayList<RouteResponse.RouteRetailer>();
    /**
     * Route id of the chosen spinner entry, sent as "rtid"; empty while "Select" is chosen.
     */
    String retailerId = "";
    /**
     * Picks which of the two layouts a reply is drawn with; it is read inside the callback, so it
     * reflects the spinner when the reply arrives, not when the request was sent.
     */
    String selectedSub = "Select";
    /**
     * "Select" at index 0, then one label per subList entry, so spinner position p matches subList
     * index p - 1.
     */
    List subNames = new ArrayList<>();
    /**
     * Created anew for each report request and cancelled on every exit path of its callbacks.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * The picked text goes straight into the button, which loadPlacementReport reads as dtfrm.
     */
    private void pickFromDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String value) {
                fromDateButton.setText(value);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Same as pickFromDate but for dtto; cancelling keeps the previous date.
     */
    private void pickToDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String value) {
                toDateButton.setText(value);
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }

    /**
     * Replaced by the server list on a successful reply; empty until then.
     */
    List<RouteTypeResponse.RouteType> subList = new ArrayList<RouteTypeResponse.RouteType>();
    private void loadSubFilters() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("req", "2");
        data.put("un", SessionPreferences.getUserName());
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        Call<RouteTypeResponse> call = apiService.updateRoutes(data);
        call.enqueue(new Callback<RouteTypeResponse>() {
            @Override
            public void onResponse(Call<RouteTypeResponse> call, Response<RouteTypeResponse> response) {
                subResponse = response.body();
                // A null body or a code other than "1" leaves the spinner as it was, with no
                // alert.
                if (subResponse != null && subResponse.getResponse().equalsIgnoreCase("1")){
                    subList = subResponse.getRoutes();
                    if (subList != null) {
                        // Rebuilt from scratch so repeated loads don't duplicate labels; "Select"
                        // stays first to keep the p - 1 mapping.
                        subNames.clear();
                        subNames.add("Select");
                        for (int i = 0; i < subList.size(); i++) {
                            subNames.add(subList.get(i).getRouteType());
                        }

                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(PlacementReportSEActivity.this, android.R.layout.simple_spinner_item, subNames);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subSpinner.setAdapter(spinnerArrayAdapter);
                        // Position 0 is "Select", whose handler clears retailerId and loads only
                        // if a material id is already typed.
                        subSpinner.setSelection(0);
                    }
                }
            }

            @Override
            public void onFailure(Call<RouteTypeResponse> call, Throwable t) {
                // With a connection the failure's own message is shown; without one, a generic
                // no-internet alert.
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(PlacementReportSEActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(PlacementReportSEActivity.this, "Alert !", "No internet connection available.",
                            AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        });
    }

    public void loadPlacementReport() {

        // An empty material box stops here with an alert, before any request or loading dialog.
        if (!materialEdit.getText().toString().equalsIgnoreCase("")) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("req", AppConstants.screenCode129);
            data.put("un", SessionPreferences.getUserNameValue());
            data.put("rtid", retailerId);
            // The button text, not the static fields, supplies the dates, so the last picked
            // values are sent.
            data.put("dtfrm", fromDateButton.getText());
            data.put("dtto", toDateButton.getText());
            data.put("materialid", materialEdit.getText().toString());
            ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

            // Non-cancelable, so the screen waits until one of the callback paths below cancels
            // it.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("Loading...please wait.");
            loadingDialog.show();

            Call<RouteResponse> call = apiService.getRetailerWisePlacementReport(data);
            call.enqueue(new Callback<RouteResponse>() {
                @Override
                public void onResponse(Call<RouteResponse> call, Response<RouteResponse> response) {
                    placementResponse = response.body();
                    // An empty body only dismisses the dialog; the list keeps what it showed
                    // before.
                    if (placementResponse == null) {
                        loadingDialog.cancel();
                        return;
                    }
                    // Any code other than "1" takes the alert path, which also empties the list
                    // for the current mode.
                    if (placementResponse.getResponse().equals("1")) {
                        if (selectedSub.equalsIgnoreCase("Select")) {
                            placementList = placementResponse.getRoutes();
                            if (placementList != null) {
                                placementAdapter = new PlacementSummaryAdapter(PlacementReportSEActivity.this,placementList);
                                reportListView.setAdapter(placementAdapter);

                                // Summed from each route's string counts: routes with 12 and 8
                                // retailers and 5 and 3 placements show 20 and 8.
                                int totalRetailer = 0;
                                int placementCount = 0;
                                for (int i = 0; i < placementList.size(); i++){
                                    totalRetailer += Integer.parseInt(placementList.get(i).getTotalRetailers());
                                    placementCount += Integer.parseInt(placementList.get(i).getPlacementCount());
                                }

                                totalRetailerView.setText(String.format("Total Retailer :- %s", totalRetailer));
                                placementCountView.setText(String.format("Placement Count :- %s", placementCount));
                            }

                            loadingDialog.cancel();
                        } else {
                            // With no route there is nothing to draw in detail mode, so the
                            // previous list stays.
                            if (placementResponse.getRoutes() == null || placementResponse.getRoutes().isEmpty()) {
                                loadingDialog.cancel();
                                return;
                            }
                            // Only the first route of the reply is read; its retailers fill the
                            // list and its own totals are shown as sent.
                            groupList = placementResponse.getRoutes().get(0).getRetailers();
                            totalRetailerView.setText(String.format("Total Retailer :- %s", placementResponse.getRoutes().get(0).getTotalRetailers()));
                            placementCountView.setText(String.format("Placement Count :- %s", placementResponse.getRoutes().get(0).getPlacementCount()));
                            if (groupList != null) {
                                reportAdapter = new PlacementAdapter(PlacementReportSEActivity.this, groupList);
                                reportListView.setAdapter(reportAdapter);
                            }

                            loadingDialog.cancel();
                        }
                    } else {
                        // After the server message, the list for the current mode is replaced with
                        // an empty one so old rows don't remain.
                        DialogUtil.showAlert(PlacementReportSEActivity.this, "Alert !", placementResponse.getMessage(),
                                AppConstants.ALERT_BUTTON, null, null, null);
                        if (selectedSub.equalsIgnoreCase("Select")) {
                            // An earlier reply can leave the list null, so a fresh one is made
                            // before clearing.
                            if (placementList == null) {
                                placementList = new ArrayList<RouteResponse.RouteRetailer>();
                            }
                            placementList.clear();
                            placementAdapter = new PlacementSummaryAdapter(PlacementReportSEActivity.this, placementList);
                            reportListView.setAdapter(placementAdapter);
                            loadingDialog.cancel();
                        } else {
                            if (groupList == null) {
                                groupList = new ArrayList<RouteResponse.RouteAmount>();
                            }
                            groupList.clear();
                            reportAdapter = new PlacementAdapter(PlacementReportSEActivity.this,groupList);
                            reportListView.setAdapter(reportAdapter);
                            loadingDialog.cancel();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RouteResponse> call, Throwable t) {
                    if (NavneetApp.isNetworkConnected()) {
                        Toast.makeText(PlacementReportSEActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        DialogUtil.showAlert(PlacementReportSEActivity.this, "Alert !", "No internet connection available.",
                                AppConstants.ALERT_BUTTON, null, null, null);
                    }

                    // Dismissed on failure too, after the message is shown.
                    loadingDialog.cancel();
                }
            });
        } else {
            DialogUtil.showAlert(PlacementReportSEActivity.this, "Alert !", "Please Enter Material Id.!",
                    AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placemantreport);
        CommonUtils.applyStatusBarColor(this);
        Header header = findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Placement Report");
        fromDateButton = findViewById(R.id.btnFromDate);
        toDateButton = findViewById(R.id.btnToDate);
        reportListView = findViewById(R.id.listDeviation);
        subSpinner = findViewById(R.id.spinner_sub);
        totalRetailerView = findViewById(R.id.txt_detail_retail);
        placementCountView = findViewById(R.id.txt_detail_count);

        toDate = NavneetApp.getCurrentDate();
        fromDate = NavneetApp.getMonthStartDate();

        toDateButton.setText(toDate);
        fromDateButton.setText(fromDate);
        materialEdit = findViewById(R.id.editMaterial);
        goButton = findViewById(R.id.btnGo);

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

        // Every change, including one caused by tapping a summary row, updates selectedSub and
        // retailerId first, then reloads if a material id is present.
        subSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSub = subNames.get(position).toString();

                if (!selectedSub.equalsIgnoreCase("Select")) {
                    // position - 1 skips the leading "Select"; position 2 reads subList index 1.
                    retailerId = subList.get(position-1).getRouteId();
                    if (!materialEdit.getText().toString().equalsIgnoreCase("")) {
                        loadPlacementReport();
                    }
                } else {
                    // Back on "Select", rtid is sent empty and the summary layout is used.
                    retailerId = "";
                    if (!materialEdit.getText().toString().equalsIgnoreCase("")) {
                        loadPlacementReport();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the spinner path, this calls loadPlacementReport even with an empty box,
                // so its alert is shown.
                loadPlacementReport();
            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only summary rows map to routes; in detail mode the rows are retailers and taps
                // do nothing.
                if (selectedSub.equalsIgnoreCase("Select")) {
                    for (int i = 0; i < subList.size(); i++) {
                        if (subList.get(i).getRouteId().equalsIgnoreCase(placementList.get(position).getRouteId())) {
                            // The spinner index is one more than the subList index because of
                            // "Select"; the change fires the spinner listener, which switches to
                            // detail and reloads. If several entries share the id, the last wins.
                            subSpinner.setSelection(i + 1);
                        }
                    }
                }
            }
        });

        loadSubFilters();
    }
}
