/*
 * Shows a filter form for three list screens and copies the chosen dates, sub-employee id,
 * material id, distributors and channels into static fields that those screens hold. On create it
 * reads the "Screen" code (MT, DP or PO) and a channel list from the intent, and pre-fills the
 * form from the matching screen's static values. It then asks the server for the distributor list
 * and marks the distributors already in that screen's filter as selected. The channel and
 * distributor pickers open a SpinnerDialogFragment, and their results come back through
 * onSelectionChanged, which replaces the selection lists and the comma-joined labels. Apply writes
 * the selections back as one-entry maps keyed "did" or "dchannel", Clear empties the shared lists
 * and ids, and Apply, Clear and Cancel each finish the activity.
 */
package com.jalsalio.navneet.layout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.dialog.OnSelectionListener;
import com.jalsalio.navneet.dialog.SpinnerDialogFragment;
import com.jalsalio.navneet.model.NamedValue;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DatePickerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * onSelectionChanged treats type 4 as channels and type 5 as distributors, the same codes the two
 * pickers pass to SpinnerDialogFragment.newInstance.
 */
public class DispatchFilterActivity extends FragmentActivity implements OnSelectionListener {
    TextView distributorView;
    TextView channelView;
    TextView materialLabel;

    /**
     * Replaced by the "listdist" list in the distributor response; each map is read for its "did"
     * id and "dnm" name.
     */
    private ArrayList<HashMap> distributorMaps = new ArrayList<HashMap>();
    /**
     * Comes from the intent bundle, and each map is read only for its "channel" entry.
     */
    private ArrayList<HashMap> channelMaps = new ArrayList<HashMap>();
    /**
     * Copied from the calling screen during pre-fill, sent as "subempid" in the distributor
     * request, and written back on Apply. It stays "" when the screen code matches none of the
     * three branches.
     */
    String subEmployeeId = "";

    /**
     * Every distributor from the response, flagged true when it was already selected. Name holds
     * the "did" id and value holds the "dnm" name.
     */
    private ArrayList<NamedValue> distributorOptions = new ArrayList<>();
    /**
     * The current distributor choice. Apply turns it into the shared "did" maps, and the picker
     * uses it to decide which options start checked.
     */
    private ArrayList<NamedValue> selectedDistributors = new ArrayList<>();

    /**
     * Channel options use the channel string as both name and value, so the labels and the stored
     * "dchannel" values are the same text.
     */
    private ArrayList<NamedValue> channelOptions = new ArrayList<>();
    private ArrayList<NamedValue> selectedChannels = new ArrayList<>();

    /**
     * The button text doubles as storage: Apply reads each date straight back from getText, in
     * whatever format DatePickerHelper produced.
     */
    Button fromDateButton, toDateButton;
    EditText materialInput;

    TextView cancelButton, clearButton, applyButton;
    /**
     * Screen code from the intent, compared case-insensitively against "MT", "DP" and "PO" in
     * pre-fill, Apply and Clear.
     */
    String screenType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The caller must supply a Bundle extra "BUNDLE" holding the channel maps under
        // "ARRAYLIST", plus a "Screen" string, because both are dereferenced directly below.
        setContentView(R.layout.dispatch_filter_dialog);
        CommonUtils.applyStatusBarColor(this);
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("BUNDLE");
        channelMaps = (ArrayList<HashMap>) args.getSerializable("ARRAYLIST");
        screenType = intent.getStringExtra("Screen");

        toDateButton = (Button) findViewById(R.id.btnToDate_filter);
        fromDateButton = (Button) findViewById(R.id.btnFrmDate_filter);
        materialInput = (EditText) findViewById(R.id.editMatrial);
        materialLabel = (TextView) findViewById(R.id.txt_material);

        applyButton = findViewById(R.id.txt_apply_filter);
        cancelButton = findViewById(R.id.txt_cancel_filter);
        clearButton = findViewById(R.id.txt_clear_filter);

        distributorView = findViewById(R.id.txtDistributor);
        channelView = findViewById(R.id.txtChannel);

        // MT pre-fills from DispatchMaterialActivity's static dates, sub-employee id, channel list
        // and material id.
        if (screenType.equalsIgnoreCase("MT")) {
            toDateButton.setText(DispatchMaterialActivity.toDate);
            subEmployeeId = DispatchMaterialActivity.subEmpId;
            fromDateButton.setText(DispatchMaterialActivity.fromDate);
            for(int i=0;i<channelMaps.size();i++) {
                // Map equality compares entries, so this matches only a stored map whose sole
                // entry is "dchannel" mapped to this channel. For example, channel maps A and B
                // with a stored list of [{dchannel=A}] give options A (true) and B (false), and
                // selected [A].
                if (DispatchMaterialActivity.channelList.contains(Collections.singletonMap("dchannel", channelMaps.get(i).get("channel")))) {
                    // Adds one option and one selection for each stored map that holds the channel
                    // value anywhere among its values.
                    for(int j=0;j<DispatchMaterialActivity.channelList.size();j++) {
                        if(DispatchMaterialActivity.channelList.get(j).containsValue(channelMaps.get(i).get("channel"))) {
                            channelOptions.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), true));
                            selectedChannels.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), true));
                        }
                    }
                }else {
                    channelOptions.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), false));
                }
            }

            // Only a material id longer than one character is restored. "A12" is shown again,
            // while a single-character id such as "7" leaves the input empty.
            if (DispatchMaterialActivity.materialId.length()>1) {
                materialInput.setText(DispatchMaterialActivity.materialId);
            }
            // Fills the channel label from selectedChannels. If nothing is selected, the label
            // keeps its layout text.
            showChannels();
        } else if (screenType.equalsIgnoreCase("DP")) {
            toDateButton.setText(DispatchActivity.toDate);
            subEmployeeId = DispatchActivity.subEmployeeId;
            fromDateButton.setText(DispatchActivity.fromDate);
            // Material is hidden for DP, and Apply for DP never writes a material id.
            materialLabel.setVisibility(View.GONE);
            materialInput.setVisibility(View.GONE);
            for(int i=0;i<channelMaps.size();i++) {
                if (DispatchActivity.channelFilter.contains(Collections.singletonMap("dchannel", channelMaps.get(i).get("channel")))) {
                    for(int j=0;j<DispatchActivity.channelFilter.size();j++) {
                        if(DispatchActivity.channelFilter.get(j).containsValue(channelMaps.get(i).get("channel"))) {
                            channelOptions.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), true));
                            selectedChannels.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), true));
                        }
                    }
                }else {
                    channelOptions.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), false));
                }
            }
            showChannels();
        } else if (screenType.equalsIgnoreCase("PO")) {
            toDateButton.setText(PendingOrderActivity.toDate);
            subEmployeeId = PendingOrderActivity.subEmployeeId;
            fromDateButton.setText(PendingOrderActivity.fromDate);
            for(int i=0;i<channelMaps.size();i++) {
                if (PendingOrderActivity.channelList.contains(Collections.singletonMap("dchannel", channelMaps.get(i).get("channel")))) {
                    for(int j=0;j<PendingOrderActivity.channelList.size();j++) {
                        if(PendingOrderActivity.channelList.get(j).containsValue(channelMaps.get(i).get("channel"))) {
                            channelOptions.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), true));
                            selectedChannels.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), true));
                        }
                    }
                }else {
                    channelOptions.add(new NamedValue(channelMaps.get(i).get("channel").toString(),channelMaps.get(i).get("channel").toString(), false));
                }
            }

            if (PendingOrderActivity.materialId.length()>1) {
                materialInput.setText(PendingOrderActivity.materialId);
            }
            showChannels();
        }


        // Apply copies the form into the calling screen's static fields and then closes. Dates
        // come from the button text and ids from the selection lists.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (screenType.equalsIgnoreCase("MT")) {
                    DispatchMaterialActivity.toDate = toDateButton.getText().toString();
                    DispatchMaterialActivity.fromDate = fromDateButton.getText().toString();
                    DispatchMaterialActivity.subEmpId = subEmployeeId;
                    DispatchMaterialActivity.materialId = materialInput.getText().toString();
                    // The shared lists are cleared first, so they end up holding exactly the
                    // current selection and nothing left over from an earlier filter.
                    DispatchMaterialActivity.distList.clear();
                    DispatchMaterialActivity.channelList.clear();
                    for (int j = 0; j < selectedDistributors.size(); j++) {
                        HashMap<String, Object> map = new HashMap<>();
                        // Stores the id (getName) under "did". This is the same single-entry shape
                        // that the response listener matches the next time the filter opens.
                        map.put("did", selectedDistributors.get(j).getName());
                        DispatchMaterialActivity.distList.add(map);
                    }

                    for (int j = 0; j < selectedChannels.size(); j++) {
                        HashMap<String, Object> map = new HashMap<>();
                        // Channels are stored under "dchannel", the key that the pre-fill loops
                        // match with singletonMap.
                        map.put("dchannel", selectedChannels.get(j).getName());
                        DispatchMaterialActivity.channelList.add(map);
                    }
                } else if (screenType.equalsIgnoreCase("DP")) {
                    // DP writes dates, the sub-employee id and both filter lists, and no material
                    // id.
                    DispatchActivity.toDate = toDateButton.getText().toString();
                    DispatchActivity.fromDate = fromDateButton.getText().toString();
                    DispatchActivity.subEmployeeId = subEmployeeId;
                    DispatchActivity.distributorFilter.clear();
                    DispatchActivity.channelFilter.clear();
                    for (int j = 0; j < selectedDistributors.size(); j++) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("did", selectedDistributors.get(j).getName());
                        DispatchActivity.distributorFilter.add(map);
                    }

                    for (int j = 0; j < selectedChannels.size(); j++) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("dchannel", selectedChannels.get(j).getName());
                        DispatchActivity.channelFilter.add(map);
                    }
                } else if (screenType.equalsIgnoreCase("PO")) {
                    // PO writes the same fields as MT, into PendingOrderActivity.
                    PendingOrderActivity.toDate = toDateButton.getText().toString();
                    PendingOrderActivity.fromDate = fromDateButton.getText().toString();
                    PendingOrderActivity.subEmployeeId = subEmployeeId;
                    PendingOrderActivity.materialId = materialInput.getText().toString();
                    PendingOrderActivity.distList.clear();
                    PendingOrderActivity.channelList.clear();
                    for (int j = 0; j < selectedDistributors.size(); j++) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("did", selectedDistributors.get(j).getName());
                        PendingOrderActivity.distList.add(map);
                    }

                    for (int j = 0; j < selectedChannels.size(); j++) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("dchannel", selectedChannels.get(j).getName());
                        PendingOrderActivity.channelList.add(map);
                    }
                }

                // The calling screen reads the updated static fields after this activity finishes.
                finish();
            }
        });

        // Clear empties the labels, the shared lists and the ids, then closes. It leaves the
        // shared dates unchanged, so the calling screen keeps its date range.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (screenType.equalsIgnoreCase("MT")) {
                    channelView.setText("");
                    distributorView.setText("");
                    materialInput.setText("");
                    DispatchMaterialActivity.distList.clear();
                    DispatchMaterialActivity.channelList.clear();
                    DispatchMaterialActivity.materialId = "";
                    DispatchMaterialActivity.subEmpId = "";
                } else if (screenType.equalsIgnoreCase("DP")) {
                    channelView.setText("");
                    distributorView.setText("");
                    materialInput.setText("");
                    DispatchActivity.distributorFilter.clear();
                    DispatchActivity.channelFilter.clear();
                    // DP has no material id, so only the lists and the sub-employee id are reset.
                    DispatchActivity.subEmployeeId = "";
                } else if (screenType.equalsIgnoreCase("PO")) {
                    channelView.setText("");
                    distributorView.setText("");
                    materialInput.setText("");
                    PendingOrderActivity.distList.clear();
                    PendingOrderActivity.channelList.clear();
                    PendingOrderActivity.materialId = "";
                    PendingOrderActivity.subEmployeeId = "";
                }
                finish();
            }
        });

        // Cancel closes without writing anything, so the calling screen keeps its earlier filter.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Builds a fresh option list for the distributor picker, with checks taken from
        // selectedDistributors.
        distributorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NamedValue> shopTypeOptions = new ArrayList<>();

                if (!distributorOptions.isEmpty() && distributorOptions != null) {
                    if (selectedDistributors != null && !selectedDistributors.isEmpty()) {
                        // New NamedValue objects are created, so flag changes made in the dialog
                        // do not touch distributorOptions itself.
                        for (NamedValue item : distributorOptions) {
                            shopTypeOptions.add(new NamedValue(item.getName(), item.getValue(), false));
                        }

                        // Marks an option as checked when its id matches a selected id. For
                        // example, options [d1, d2, d3] with selection [d3] open with only d3
                        // checked.
                        for (int i = 0; i < selectedDistributors.size(); i++) {
                            for (int j = 0; j < shopTypeOptions.size(); j++) {
                                if (shopTypeOptions.get(j).getName().equals(selectedDistributors.get(i).getName())) {
                                    shopTypeOptions.get(j).setFlag(true);
                                }
                            }
                        }
                    } else {
                        // With no current selection, options are built with the two-argument
                        // constructor and no explicit flag.
                        for (int i = 0; i < distributorOptions.size(); i++) {
                            shopTypeOptions.add(new NamedValue(distributorOptions.get(i).getName(), distributorOptions.get(i).getValue()));
                        }
                    }
                }

                // An empty list, either because the distributor response has not arrived or
                // because it was empty, shows the no-category text instead of opening a dialog.
                if (!shopTypeOptions.isEmpty()) {
                    // Type code 5 routes the dialog result to the distributor case of
                    // onSelectionChanged.
                    SpinnerDialogFragment dialog = SpinnerDialogFragment.newInstance(getString(R.string.shop_type_title), shopTypeOptions, true, 5);
                    dialog.show(getSupportFragmentManager(), "");
                } else {
                    distributorView.setText(getString(R.string.lbl_no_category));
                }
            }
        });

        // Same steps as the distributor picker, but applied to the channel options and selections.
        channelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NamedValue> shopTypeOptions = new ArrayList<>();

                if (!channelOptions.isEmpty() && channelOptions != null) {
                    if (selectedChannels != null && !selectedChannels.isEmpty()) {
                        for (NamedValue item : channelOptions) {
                            shopTypeOptions.add(new NamedValue(item.getName(),item.getValue(), false));
                        }

                        for (int i = 0; i < selectedChannels.size(); i++) {
                            for (int j = 0; j < shopTypeOptions.size(); j++) {
                                if (shopTypeOptions.get(j).getName().equals(selectedChannels.get(i).getName())) {
                                    shopTypeOptions.get(j).setFlag(true);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < channelOptions.size(); i++) {
                            shopTypeOptions.add(new NamedValue(channelOptions.get(i).getName(),channelOptions.get(i).getValue()));
                        }
                    }
                }

                if (!shopTypeOptions.isEmpty()) {
                    // Type code 4 routes the dialog result to the channel case of
                    // onSelectionChanged.
                    SpinnerDialogFragment dialog = SpinnerDialogFragment.newInstance(getString(R.string.shop_type_title), shopTypeOptions, true, 4);
                    dialog.show(getSupportFragmentManager(), "");
                } else {
                    channelView.setText(getString(R.string.lbl_no_category));
                }
            }
        });

        // Both date buttons open DatePickerHelper, and only a confirmed pick changes their text.
        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickToDate();
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromDate();
            }
        });

        // Runs last because the request sends subEmployeeId, which the pre-fill branches above
        // have just set.
        loadDistributors();
    }

    /**
     * Shows the date picker and puts the formatted date on the from button. Cancelling leaves the
     * current text as it is.
     */
    private void pickFromDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDateSelected(String formattedDate) {
                fromDateButton.setText(formattedDate);
            }
        });
    }

    /**
     * Same as pickFromDate, but it writes to the to-date button.
     */
    private void pickToDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDateSelected(String formattedDate) {
                toDateButton.setText(formattedDate);
            }
        });
    }


    /**
     * Receives the dialog's checked items, replaces the matching selection list, and rebuilds its
     * label. Unknown type codes are ignored.
     */
    @Override
    public void onSelectionChanged(List<NamedValue> selected, int type) {
        switch (type) {

            case 4:
                // The list is cleared and refilled in place, so the field keeps the same list
                // object that Apply later reads.
                selectedChannels.clear();
                selectedChannels.addAll(selected);

                if (!selected.isEmpty() && selected != null) {
                    StringBuilder selections = new StringBuilder();

                    for (int i = 0; i < selected.size(); i++) {
                        // Joins the values with commas and no trailing comma. For example, values
                        // A and B give "A," and then "A,B", and the label ends up showing the full
                        // join.
                        selections.append(i == (selected.size()) - 1 ? selected.get(i).getValue() : selected.get(i).getValue() + ",");
                        channelView.setText(selections.toString());
                    }
                } else {
                    // An empty selection blanks the label, and Apply then writes an empty channel
                    // list.
                    channelView.setText("");
                }

                break;

            case 5:
                selectedDistributors.clear();
                // The distributor selection now holds whatever the dialog returned, including each
                // item's "did" name and "dnm" value.
                selectedDistributors.addAll(selected);

                if (!selected.isEmpty() && selected != null) {
                    StringBuilder selections = new StringBuilder();

                    for (int i = 0; i < selected.size(); i++) {
                        // Distributor labels are built from getValue, the "dnm" name, not getName,
                        // which holds the "did" id.
                        selections.append(i == (selected.size()) - 1 ? selected.get(i).getValue() : selected.get(i).getValue() + ",");
                        distributorView.setText(selections.toString());
                    }
                } else {
                    // Blanks the distributor label when nothing was returned, so Apply writes an
                    // empty distributor list.
                    distributorView.setText("");
                }
                break;
        }
    }

    /**
     * Writes the comma-joined values of the pre-filled channel selection to the label. It is
     * called once, from the pre-fill branch in onCreate.
     */
    private void showChannels( ) {
        StringBuilder selections = new StringBuilder();

        if (!selectedChannels.isEmpty() && selectedChannels != null) {
            for (int i = 0; i < selectedChannels.size(); i++) {
                selections.append(i == (selectedChannels.size()) - 1 ? selectedChannels.get(i).getValue() : selectedChannels.get(i).getValue() + ",");
                channelView.setText(selections.toString());
            }

        }

    }

    /**
     * Same join as showChannels, applied to selectedDistributors. It is called once the response
     * has filled the distributor lists.
     */
    private void showDistributors() {
        if (!selectedDistributors.isEmpty() && selectedDistributors != null) {
            StringBuilder selections = new StringBuilder();

            for (int i = 0; i < selectedDistributors.size(); i++) {
                selections.append(i == (selectedDistributors.size()) - 1 ? selectedDistributors.get(i).getValue() : selectedDistributors.get(i).getValue() + ",");
                distributorView.setText(selections.toString());
            }
        }
    }

    /**
     * Sends the distributor request with the logged-in user name and the current subEmployeeId.
     * The result arrives asynchronously in responseListener.
     */
    public void loadDistributors() {
        // Prepare the request
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("req", AppConstants.REQUEST_NAME);
        requestMap.put("un", SessionPreferences.getUserNameValue());
        requestMap.put("subempid", subEmployeeId);

        // Create RequestHelper2 instance and send the request
        RequestHelper2 requestHelper = new RequestHelper2(this, responseListener);
        requestHelper.sendRequest(AppConstants.ACTION_DISTRIBUTORS, requestMap);
    }

    /**
     * This field is initialized while the activity is constructed, before onCreate runs, so it is
     * already set when loadDistributors passes it to RequestHelper2.
     */
    private final ResponseListener responseListener = new ResponseListener() {

        @Override
        public void onResponse(String action, HashMap map) {
            try {
            // Only the distributor action is handled, and responses for any other action are
            // ignored.
            if (action.equalsIgnoreCase(AppConstants.ACTION_DISTRIBUTORS)) {
                // Expects "listdist" to be a list of maps, each holding "did" and "dnm". A missing
                // list or key throws and is handled by the catch below.
                distributorMaps = (ArrayList<HashMap>) map.get("listdist");

                 if (screenType.equalsIgnoreCase("MT")) {
                    for (int i = 0; i < distributorMaps.size(); i++) {
                        // Uses the same single-entry map match as the channel pre-fill, here keyed
                        // "did" against the calling screen's distributor list.
                        if (DispatchMaterialActivity.distList.contains(Collections.singletonMap("did", distributorMaps.get(i).get("did")))) {
                            for(int j=0;j<DispatchMaterialActivity.distList.size();j++) {
                                if(DispatchMaterialActivity.distList.get(j).containsValue(distributorMaps.get(i).get("did"))) {
                                    // Options keep the id as name and the display name as value,
                                    // so the label shows names while Apply stores ids.
                                    distributorOptions.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), true));
                                    selectedDistributors.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), true));
                                }
                            }
                        }else {
                            distributorOptions.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), false));
                        }
                    } } else if (screenType.equalsIgnoreCase("DP")) {
                    for (int i = 0; i < distributorMaps.size(); i++) {
                        // DP checks DispatchActivity.distributorFilter; everything else works as
                        // in the MT branch.
                        if (DispatchActivity.distributorFilter.contains(Collections.singletonMap("did", distributorMaps.get(i).get("did")))) {
                            for(int j=0;j<DispatchActivity.distributorFilter.size();j++) {
                                if(DispatchActivity.distributorFilter.get(j).containsValue(distributorMaps.get(i).get("did"))) {
                                    distributorOptions.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), true));
                                    selectedDistributors.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), true));
                                }
                            }
                        }else {
                            distributorOptions.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), false));
                        }
                    } } else if (screenType.equalsIgnoreCase("PO")) {
                    for (int i = 0; i < distributorMaps.size(); i++) {
                        // PO checks PendingOrderActivity.distList.
                        if (PendingOrderActivity.distList.contains(Collections.singletonMap("did", distributorMaps.get(i).get("did")))) {
                            for(int j=0;j<PendingOrderActivity.distList.size();j++) {
                                if(PendingOrderActivity.distList.get(j).containsValue(distributorMaps.get(i).get("did"))) {
                                    distributorOptions.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), true));
                                    selectedDistributors.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), true));
                                }
                            }
                        }else {
                            distributorOptions.add(new NamedValue(distributorMaps.get(i).get("did").toString(), distributorMaps.get(i).get("dnm").toString(), false));
                        }
                    } }

                // Shows the restored distributor selection in the label once the options exist.
                showDistributors();

            }

            } catch (Exception e) {
                // Handle exceptions and show error alert
                Log.e("DispatchFilterActivity", "Exception: " + e);
                // Any exception while reading the response is logged and shown in an alert built
                // from the exception message. The distributor lists keep whatever was added before
                // the failure.
                DialogUtil.showAlert(DispatchFilterActivity.this, AppConstants.ALERT_TITLE, AppConstants.ERROR_PREFIX + " " + e.getMessage(),
                        AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

}
