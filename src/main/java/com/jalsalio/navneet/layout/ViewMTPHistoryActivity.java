/*
 * Shows the current user's MTP history in a list that can be narrowed by employee name, status and
 * month/year. onCreate wires the header and filter button and calls fetchMtpHistory, whose reply
 * reaches mtpResponseListener. That listener turns each row into a FieldDetails, then builds the
 * RecyclerView adapter and the distinct values offered by the filters. showFilterDialog binds
 * three spinners to those values and records the user's picks in the selected fields. On Apply it
 * copies them to the applied fields and passes them to the adapter's filterHistory, and the
 * applied values let a reopened dialog show the previous choices.
 */
package com.jalsalio.navneet.layout;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.HistoryListAdapter;
import com.jalsalio.navneet.model.FieldDetails;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HistoryActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewMTPHistoryActivity extends AppCompatActivity implements HistoryActionListener {

    private HistoryListAdapter historyAdapter;
    private RecyclerView historyRecycler;

    /**
     * Rows from the server in response order. The adapter is built over this same list, and
     * onHistoryItemClick indexes it by position.
     */
    List<FieldDetails> mtpItems = new ArrayList<>();
    ArrayList<HashMap<String, Object>> mtpList;
    private Header header = null;
    private TextView noListText;
    private ImageView filterButton;

    /**
     * Each filter keeps a list of the distinct values seen so far, used for the contains checks,
     * and a spinner list holding the same values after the Select placeholder.
     */
    private List<String> empNameSet = new ArrayList<>();
    private List<String> empSpinnerItems = new ArrayList<>();

    private List<String> statusSet = new ArrayList<>();
    private List<String> statusSpinnerItems = new ArrayList<>();

    private List<String> monthYearSet = new ArrayList<>();
    private List<String> monthYearSpinnerItems = new ArrayList<>();

    ArrayAdapter empAdapter;
    ArrayAdapter statusAdapter;
    ArrayAdapter monthYearAdapter;

    /**
     * selected* follow the spinners as the user changes them. applied* hold what was last applied
     * or cleared and are used to restore spinner positions when the dialog is built again.
     */
    String selectedEmp, selectedStatus, selectedMonthYear;
    String appliedEmp, appliedStatus, appliedMonthYear;

    private final ResponseListener mtpResponseListener = new ResponseListener() {

        @Override
        public void onResponse(String requestId, HashMap response) {

            try {
                if (requestId.equalsIgnoreCase(AppConstants.viewMyMtpHistoryPage)) {

                    mtpList = (ArrayList<HashMap<String, Object>>) response.get("listmtp");

                    // With an empty list, the recycler and filter lists are never set up, so Apply
                    // in the filter dialog just closes it because historyAdapter is still null.
                    if (mtpList.size() > 0) {

                        for (int i = 0; i < mtpList.size(); i++) {

                            if (mtpList != null && mtpList.size() > 0) {

                                // FieldDetails fields are reused under other names: label holds
                                // empcode, value empname, type mtpyear, code mtpmonth, description
                                // submitdt, unit status, category approveddt and note hedtxt. The
                                // other methods read the data through these getters.
                                FieldDetails mtpDetails = new FieldDetails();

                                // A missing key in a row makes toString throw
                                // NullPointerException, which the catch below shows as an alert
                                // with the exception message.
                                mtpDetails.setLabel(mtpList.get(i).get("empcode").toString());
                                mtpDetails.setValue(mtpList.get(i).get("empname").toString());
                                mtpDetails.setType(mtpList.get(i).get("mtpyear").toString());
                                mtpDetails.setCode(mtpList.get(i).get("mtpmonth").toString());
                                mtpDetails.setDescription(mtpList.get(i).get("submitdt").toString());
                                mtpDetails.setUnit(mtpList.get(i).get("status").toString());
                                mtpDetails.setCategory(mtpList.get(i).get("approveddt").toString());
                                mtpDetails.setNote(mtpList.get(i).get("hedtxt").toString());

                                mtpItems.add(mtpDetails);

                            }
                        }

                        // The adapter and the filter lists are built only after every row has been
                        // added to mtpItems.
                        setupRecycler();
                        buildFilterLists();

                    }

                }
            } catch (Exception e) {
                DialogUtil.showAlert(ViewMTPHistoryActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

        }
    };


    /**
     * Builds a new dialog each time. setupFilterSpinners attaches new adapters and restores the
     * applied choices; Cancel only dismisses, leaving the applied values and the adapter
     * untouched.
     */
    private void showFilterDialog() {

        final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
        dialog.setTitle("Title");
        dialog.setContentView(R.layout.filter_dialog);

        TextView txtApply = dialog.findViewById(R.id.txt_apply_filter);
        TextView txtCancel = dialog.findViewById(R.id.txt_cancel_filter);
        TextView txtClear = dialog.findViewById(R.id.txt_clear_filter);

        final Spinner filterEmpSpinner = dialog.findViewById(R.id.spinner_emp);
        final Spinner filterStatusSpinner = dialog.findViewById(R.id.spinner_status);
        final Spinner filterMonthYearSpinner = dialog.findViewById(R.id.spinner_month_year);

        setupFilterSpinners(filterEmpSpinner, filterStatusSpinner, filterMonthYearSpinner);

        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected values stay null until each spinner has reported a selection
                // through its listener, and historyAdapter is null until a non-empty reply has
                // arrived. In either case the dialog closes without filtering.
                if (historyAdapter == null || selectedEmp == null || selectedStatus == null || selectedMonthYear == null) {
                    dialog.dismiss();
                    return;
                }

                // The Select placeholder becomes an empty string, so filterHistory and the applied
                // fields receive "" for a filter left unset, and setupFilterSpinners later skips
                // restoring it.
                if (selectedEmp.equals("Select")) {
                    selectedEmp = "";
                }
                if (selectedStatus.equals("Select")) {
                    selectedStatus = "";
                }
                if (selectedMonthYear.equals("Select")) {
                    selectedMonthYear = "";
                }

                appliedEmp = selectedEmp;
                appliedStatus = selectedStatus;
                appliedMonthYear = selectedMonthYear;

                historyAdapter.filterHistory(selectedEmp, selectedStatus, selectedMonthYear);

                dialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resetting the applied values first means the rebuilt spinners start at position
                // 0, the Select entry, instead of the old choice.
                appliedEmp = "";
                appliedStatus = "";
                appliedMonthYear = "";

                // ArrayAdapter clear() empties the lists the adapters wrap, which are the spinner
                // item lists. buildFilterLists then refills them from mtpItems, starting with a
                // single Select entry.
                empAdapter.clear();
                statusAdapter.clear();
                monthYearAdapter.clear();

                buildFilterLists();
                setupFilterSpinners(filterEmpSpinner, filterStatusSpinner, filterMonthYearSpinner);
            }
        });

        dialog.show();
    }

    /**
     * Each spinner list gets Select, then every distinct value in first-seen order. Month/year is
     * the month, a slash, then the year, so a row with mtpmonth 3 and mtpyear Y becomes "3/Y". The
     * spinner lists are appended to and not cleared here, so callers must empty them first, as
     * Clear does through the adapters.
     */
    private void buildFilterLists() {

        statusSpinnerItems.add("Select");
        empSpinnerItems.add("Select");
        monthYearSpinnerItems.add("Select");

        // Only the distinct-value lists are reset here; without this, a repeated call would treat
        // earlier values as already seen and add nothing after Select.
        empNameSet.clear();
        statusSet.clear();
        monthYearSet.clear();

        for (int i = 0; i < mtpItems.size(); i++) {

            String name = mtpItems.get(i).getValue();
            String status = mtpItems.get(i).getUnit();
            String monthYear = mtpItems.get(i).getCode() + "/" + mtpItems.get(i).getType() ;

            if (!empNameSet.contains(name)) {
                empNameSet.add(name);
                empSpinnerItems.add(name);
            }

            if (!statusSet.contains(status)) {
                statusSet.add(status);
                statusSpinnerItems.add(status);
            }

            if (!monthYearSet.contains(monthYear)) {
                monthYearSet.add(monthYear);
                monthYearSpinnerItems.add(monthYear);
            }
        }

    }


    /**
     * Needs mtpItems filled. The activity is passed as the HistoryActionListener, so item clicks
     * reach onHistoryItemClick.
     */
    private void setupRecycler() {

        historyRecycler = findViewById(R.id.recyclerMTPHistory);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        historyAdapter = new HistoryListAdapter(this, mtpItems, (HistoryActionListener) this);
        historyRecycler.setLayoutManager(layoutManager);
        historyRecycler.setAdapter(historyAdapter);
    }


    /**
     * Each spinner gets a new ArrayAdapter over its item list. If an applied value is non-empty
     * and present in that list, the spinner is moved to its position before the listener is
     * attached. Example: an appliedStatus equal to the second distinct status gives position 2,
     * since Select takes position 0.
     */
    private void setupFilterSpinners(Spinner filterEmpSpinner, Spinner filterStatusSpinner, Spinner filterMonthYearSpinner) {

        empAdapter = new ArrayAdapter(ViewMTPHistoryActivity.this, android.R.layout.simple_spinner_item, empSpinnerItems);
        empAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterEmpSpinner.setAdapter(empAdapter);

        if (appliedEmp != null && !appliedEmp.equals("")) {

            for (int i=0; i< empSpinnerItems.size(); i++){

                if (appliedEmp.equals(empSpinnerItems.get(i))) {
                    filterEmpSpinner.setSelection(empAdapter.getPosition(appliedEmp));
                }
            }
        }


        // Stores the chosen text, including Select, which Apply later turns into an empty string.
        filterEmpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedEmp = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        statusAdapter = new ArrayAdapter(ViewMTPHistoryActivity.this, android.R.layout.simple_spinner_item, statusSpinnerItems);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterStatusSpinner.setAdapter(statusAdapter);

        if (appliedStatus != null && !appliedStatus.equals("")) {

            for (int i=0; i< statusSpinnerItems.size(); i++){

                if (appliedStatus.equals(statusSpinnerItems.get(i))) {
                    filterStatusSpinner.setSelection(statusAdapter.getPosition(appliedStatus));
                }
            }
        }


        filterStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStatus = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        monthYearAdapter = new ArrayAdapter(ViewMTPHistoryActivity.this, android.R.layout.simple_spinner_item, monthYearSpinnerItems);
        monthYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterMonthYearSpinner.setAdapter(monthYearAdapter);

        if (appliedMonthYear != null && !appliedMonthYear.equals("")) {

            for (int i=0; i< monthYearSpinnerItems.size(); i++){

                if (appliedMonthYear.equals(monthYearSpinnerItems.get(i))) {
                    filterMonthYearSpinner.setSelection(monthYearAdapter.getPosition(appliedMonthYear));
                }
            }
        }


        filterMonthYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedMonthYear = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Passed to header.attachActivity; clicks it receives open the same filter dialog as
     * filterButton.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showFilterDialog();
        }
    };


    /**
     * Asks for the session user's history. The reply reaches mtpResponseListener under
     * viewMyMtpHistoryPage, the id that listener checks for.
     */
    private void fetchMtpHistory() {

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("req", "112");
        requestParams.put("un", SessionPreferences.getUserName());

        RequestHelper2 dashboardRequest = new RequestHelper2(ViewMTPHistoryActivity.this, mtpResponseListener);
        dashboardRequest.sendRequest(AppConstants.viewMyMtpHistoryPage, requestParams);
    }



    public void hideEmptyView() {
        noListText.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        noListText.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the row's year (type) and month (code) to MTPExpListActivity under the extras Year and
     * Month, looking the row up in mtpItems by the given position.
     */
    @Override
    public void onHistoryItemClick(HistoryListAdapter.HistoryViewHolder holder, int position) {
        Intent mtpDescIntent = new Intent(this, MTPExpListActivity.class);
        mtpDescIntent.putExtra("Year", mtpItems.get(position).getType());
        mtpDescIntent.putExtra("Month", mtpItems.get(position).getCode());
        startActivity(mtpDescIntent);
    }

    /**
     * Views are bound before fetchMtpHistory, because the reply handler builds the recycler from
     * this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_mtphostory);

        header = findViewById(R.id.headerViewHistory);

        noListText = findViewById(R.id.tv_no_list);
        filterButton = findViewById(R.id.btnfilterItem);

        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.showFilterButton();
        header.attachActivity(this, filterClickListener, "Back", null, "MTP History");

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });


        fetchMtpHistory();


    }


}
