/*
 * Shows a distributor secondary-sales report for a date range and a chosen set of distributors,
 * grouped in an expandable list. onCreate sets the range to yesterday through today, wires the
 * controls and calls loadDistributorsForSales. That method fetches the user's distributors, marks
 * as selected those found in DispatchMaterialActivity.distList, and then always calls
 * loadSecondarySales. The report request carries the dates read from the two buttons and the
 * selected distributor ids, and the list adapter is rebuilt from the reply. Changing either date,
 * pressing Go, or confirming the selection dialog (request code 5, handled by onSelectionChanged)
 * fetches the report again. distributorOptions holds every choice and selectedDistributors the
 * current picks; both lists feed the dialog and the request.
 */
package com.jalsalio.navneet.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.ProductExpandableAdapter;
import com.jalsalio.navneet.dialog.OnSelectionListener;
import com.jalsalio.navneet.dialog.SpinnerDialogFragment;
import com.jalsalio.navneet.model.DistributorResponse;
import com.jalsalio.navneet.model.DistributorSectionResponse;
import com.jalsalio.navneet.model.NamedValue;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DistributorSecondarySells extends FragmentActivity implements OnSelectionListener {

    /**
     * Shared by both loaders: each puts a new dialog here before its request and cancels it in its
     * callbacks, so the field refers to the dialog of the latest request.
     */
    private LoadingDialog progressDialog = null;
    TextView distributorText;
    ExpandableListView expandableList;
    ProductExpandableAdapter adapter;
    ArrayList<DistributorResponse.DistributorItem> distributorEntries = new ArrayList<>();
    Button goButton;
    TextView expandAllText;
    Button fromDateButton, toDateButton;
    DistributorResponse distributorResponse;
    DistributorSectionResponse salesResponse;
    /**
     * Rebuilt on every report request as one {"did": id} map per selected distributor.
     */
    private ArrayList<HashMap<String, Object>> selectedDistributorParams = new ArrayList<HashMap<String, Object>>();
    private ArrayList<NamedValue> distributorOptions = new ArrayList<>();
    private ArrayList<NamedValue> selectedDistributors = new ArrayList<>();
    ArrayList<DistributorSectionResponse.DistributorSection> salesItems = new ArrayList<>();
    /**
     * Set in onCreate to today and yesterday and copied into the date buttons; being public and
     * static, they keep the last values across instances.
     */
    public static String defaultToDate = "";
    public static String defaultFromDate = "";

    /**
     * Picking a date replaces the button text, which is the value later sent as "dtfrm", and
     * reloads the report at once; cancelling changes nothing.
     */
    private void pickFromDate(){
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String formattedDate) {
                fromDateButton.setText(formattedDate);
                loadSecondarySales();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Works like pickFromDate, but for the end date sent as "dtto".
     */
    private void pickToDate(){
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String formattedDate) {
                toDateButton.setText(formattedDate);
                loadSecondarySales();
            }
            @Override
            public void onCancel() {
            }
        });
    }

    public void loadDistributorsForSales() {

        // Starts from an empty option list, an empty selection and a blank label, so a reload does
        // not keep earlier entries.
        distributorOptions.clear();
        selectedDistributors.clear();
        distributorText.setText("");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("req", AppConstants.REQUEST_NAME);
        params.put("un", SessionPreferences.getUserName());


        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        progressDialog = new LoadingDialog(DistributorSecondarySells.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...please wait.");
        progressDialog.show();

        Call<DistributorResponse> updateDistSrCall = apiService.updateDistributorSr(params);

        updateDistSrCall.enqueue(new Callback<DistributorResponse>() {
            @Override
            public void onResponse(Call<DistributorResponse> call, Response<DistributorResponse> response) {

                distributorResponse = response.body();

                // Options are built only when the body exists and its response is "1"; otherwise
                // the lists stay empty and the report below is fetched with no distributors.
                if (distributorResponse != null && distributorResponse.getResponse().equals("1")) {
                    distributorEntries = (ArrayList<DistributorResponse.DistributorItem>) distributorResponse.getDistributors();
                    // Entries whose id is saved in distList are added preselected, the others
                    // unselected.
                    for(int i = 0; i<distributorEntries.size(); i++){
                        // contains() compares whole maps, so an entry counts as saved only when a
                        // distList map equals exactly {"did": id} with no other keys. For example,
                        // {"did": "7"} matches id "7", while {"did": "7", "x": 1} does not.
                        if(DispatchMaterialActivity.distList.contains(Collections.singletonMap("did", distributorEntries.get(i).getDistributorId()))) {
                                for(int j = 0; j<DispatchMaterialActivity.distList.size(); j++) {
                                    // The inner pass adds the distributor once for each distList
                                    // map holding its id as any value, so an id listed twice
                                    // yields two identical options and two picks.
                                    if (DispatchMaterialActivity.distList.get(j).containsValue(distributorEntries.get(i).getDistributorId())) {
                                        distributorOptions.add(new NamedValue(distributorEntries.get(i).getDistributorId(), distributorEntries.get(i).getDistributorName(), true));
                                        selectedDistributors.add(new NamedValue(distributorEntries.get(i).getDistributorId(), distributorEntries.get(i).getDistributorName(), true));
                                    }
                                }
                        }
                        else{
                            distributorOptions.add(new NamedValue(distributorEntries.get(i).getDistributorId(), distributorEntries.get(i).getDistributorName(), false));
                        }
                    }
                    showSelectedDistributors();
                }

                    // Cancelled before loadSecondarySales, which stores a new dialog in
                    // progressDialog; reversing the order would cancel the new dialog and leave
                    // this one showing. This runs for any reply, so the report always loads.
                    progressDialog.cancel();
                    loadSecondarySales();
            }

            @Override
            public void onFailure(Call<DistributorResponse> call, Throwable t) {

                if (NavneetApp.isNetworkConnected())
                    Toast.makeText(DistributorSecondarySells.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else
                    DialogUtil.showAlert(DistributorSecondarySells.this, "Alert !",
                            "No internet connection available.",
                            AppConstants.ALERT_BUTTON,
                            null, null, null);

                // A failed distributor request still loads the report, with the selection left
                // empty by the clears at the start.
                progressDialog.cancel();
                loadSecondarySales();
            }
        });
    }

    /**
     * Reads the dates from the button text, not from the static defaults, so a picked date is what
     * gets sent.
     */
    public void loadSecondarySales() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("req", AppConstants.screenCode153);
        params.put("un", SessionPreferences.getUserNameValue());
        params.put("dtfrm", fromDateButton.getText());
        params.put("dtto", toDateButton.getText());

        selectedDistributorParams.clear();
        if (selectedDistributors.size() > 0) {

            // getName() of each pick goes out as "did". loadDistributorsForSales builds entries
            // with the distributor id as the first constructor argument, and the dialog copies
            // keep it in the same place.
            for (int i = 0; i < selectedDistributors.size(); i++) {
                HashMap<String, Object> distListParams = new HashMap<>();
                distListParams.put("did", selectedDistributors.get(i).getName());
                selectedDistributorParams.add(distListParams);
            }
        }
        // With no selection this is an empty list; the key is still sent.
        params.put("listdist", selectedDistributorParams);

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        progressDialog = new LoadingDialog(DistributorSecondarySells.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...please wait.");
        progressDialog.show();

        Call<DistributorSectionResponse> distSecSales = apiService.getDistSecSales(params);

        distSecSales.enqueue(new Callback<DistributorSectionResponse>() {
            @Override
            public void onResponse(Call<DistributorSectionResponse> call, Response<DistributorSectionResponse> response) {

                salesResponse = response.body();

                // A null body leaves the previous adapter on screen and only cancels the dialog.
                if (salesResponse != null) {

                    if (salesResponse.getResponse().equals("1")) {

                        salesItems = (ArrayList<DistributorSectionResponse.DistributorSection>) salesResponse.getDistributorSections();

                        adapter = new ProductExpandableAdapter(DistributorSecondarySells.this, salesItems);

                    } else {

                        // Any response other than "1" shows the server's message and sets an empty
                        // adapter, so the old report does not stay visible.
                        DialogUtil.showAlert(DistributorSecondarySells.this, "Alert !",
                                salesResponse.getMessage(),
                                AppConstants.ALERT_BUTTON,
                                null, null, null);

                        salesItems.clear();

                        adapter = new ProductExpandableAdapter(DistributorSecondarySells.this, salesItems);

                    }

                    expandableList.setAdapter(adapter);
                }
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Call<DistributorSectionResponse> call, Throwable t) {

                if (NavneetApp.isNetworkConnected())
                    Toast.makeText(DistributorSecondarySells.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else
                    DialogUtil.showAlert(DistributorSecondarySells.this, "Alert !",
                            "No internet connection available.",
                            AppConstants.ALERT_BUTTON,
                            null, null, null);

                progressDialog.cancel();
            }
        });
    }

    boolean expanded = false;

    /**
     * The flag flips once per click, and then every group is expanded or collapsed and the label
     * set to the opposite action. With no adapter nothing changes; with zero groups the flag still
     * flips while the label keeps its text.
     */
    public void btnExpandClicked(View view) {
        TextView btnExpand = (TextView) view;
        if (adapter != null) {
            expanded = !expanded;
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (expanded)
                {
                    expandableList.expandGroup(i);;
                    btnExpand.setText("Collapse All");
                }

                else
                {
                    expandableList.collapseGroup(i);
                    btnExpand.setText("Expand All");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distributor_secondary);
        CommonUtils.applyStatusBarColor(this);
        Header header = findViewById(R.id.headerDSecodary); // The value of "id" should be same as the header's "id"

        header.setButtonsVisibility(View.VISIBLE, View.GONE);

        header.attachActivity(this, // Binding activity
                null, AppConstants.backLabel, AppConstants.menuLabel,
                // Header Title for this screen
                "Distributor Secondary Sales");

        distributorText = findViewById(R.id.txtDistributor);
        fromDateButton = findViewById(R.id.btnFromDate);
        toDateButton = findViewById(R.id.btnToDate);
        expandAllText = findViewById(R.id.txtExpandAll);
        expandableList = findViewById(R.id.disecondSale);
        // Passing null removes the default expand arrow from group rows.
        expandableList.setGroupIndicator(null);
        goButton = findViewById(R.id.btnGO);

        // These strings become the button text that loadSecondarySales sends.
        defaultToDate = NavneetApp.getCurrentDate();
        defaultFromDate = NavneetApp.getYesterdayDate();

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

        distributorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listing distributors in a selection dialog
                ArrayList<NamedValue> filteredList = new ArrayList<NamedValue>();

                // Builds the dialog list with a flag for each option that marks the current picks.
                if (!distributorOptions.isEmpty() && distributorOptions != null) {
                    // With no current selection, the two-argument constructor is used, so the flag
                    // is left to NamedValue's own default.
                    if (selectedDistributors == null || selectedDistributors.isEmpty()) {
                        for (int i = 0; i < distributorOptions.size(); i++) {
                            filteredList.add(new NamedValue(distributorOptions.get(i).getName(),
                                    distributorOptions.get(i).getValue()));
                        }
                    } else {
                            for (NamedValue values : distributorOptions) {
                                filteredList.add(new NamedValue(values.getName(), values.getValue(), false));
                            }

                        // Each copied option is flagged when its getName() equals a selected
                        // entry's. For example, options 1, 2 and 3 with 2 selected give flags
                        // false, true, false.
                        for (int i = 0; i < selectedDistributors.size(); i++) {
                            for (int j = 0; j < filteredList.size(); j++) {
                                if (filteredList.get(j).getName().equals(selectedDistributors.get(i).getName())) {
                                    filteredList.get(j).setFlag(true);
                                }
                            }
                        }
                    }
                }

                // No options means no dialog; the label shows the lbl_no_category text instead.
                if (!filteredList.isEmpty()) {
                    // Request code 5 is the value onSelectionChanged checks before applying the
                    // result.
                    SpinnerDialogFragment.newInstance(getString(R.string.distributor_list),
                            filteredList, true, 5).show(getSupportFragmentManager(), "");
                } else {
                    distributorText.setText(getString(R.string.lbl_no_category));
                }

            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSecondarySales();
            }
        });

        expandAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnExpandClicked(view);
            }
        });

        // Called last so the views and dates are set, since its callbacks reach them through
        // loadSecondarySales.
        loadDistributorsForSales();
    }

    /**
     * An empty selection blanks the label; otherwise the label is rebuilt from the picks.
     */
    private void showSelectedDistributors() {
        if(!selectedDistributors.isEmpty()){
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < selectedDistributors.size(); i++){
                // Joins getValue() values, the names, with commas and no trailing comma: items
                // A, B and C give "A,B,C".
                builder.append(i == selectedDistributors.size() - 1 ? selectedDistributors.get(i).getValue() : selectedDistributors.get(i).getValue() + ",");
                distributorText.setText(builder.toString());
            }
        }
        else
            distributorText.setText("");
    }

    @Override
    public void onSelectionChanged(List<NamedValue> selectedItems, int requestCode) {
        // Other request codes are ignored. For code 5 the selection is replaced, not merged, and
        // then the label and the report are refreshed.
        if(requestCode == 5) {
            selectedDistributors.clear();
            selectedDistributors.addAll(selectedItems);
            showSelectedDistributors();
            loadSecondarySales();
        }
    }



}
