/*
 * Fetches one route's list for a chosen date, lets the user submit the ids of the entries marked
 * active, and shows the server's reply. onCreate reads the route id and then calls initViews,
 * which puts today's date into the date view and starts the first loadSellList. Picking another
 * date rewrites that view and reloads. The date view's text is the shared state: both the list
 * request and the submit request read it. onClick collects active records from the current adapter
 * into selectedIds, and submitSelection sends them through RequestHelper2, whose reply is handled
 * by responseListener.
 */
package com.jalsalio.navneet.layout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.SellSelectionAdapter;
import com.jalsalio.navneet.model.OutListResponse;
import com.jalsalio.navneet.model.StatusRecord;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SellSelectionActivity extends AppCompatActivity implements View.OnClickListener {


    private Header header = null;
    private RecyclerView recyclerView;
    /**
     * Replaced with a new instance on every list response or failure; it stays null until the
     * first callback, and onClick treats null as "nothing to select".
     */
    SellSelectionAdapter adapter;
    /**
     * Holds the body of the latest list response and is overwritten on each response.
     */
    OutListResponse response;

    /**
     * The same list object is cleared at the start of each load, refilled, sorted, and handed to
     * each new adapter.
     */
    private List<StatusRecord> sellList = new ArrayList<>();
    /**
     * Rebuilt from scratch on each submit tap, so ids from an earlier selection never carry over.
     */
    List<String> selectedIds = new ArrayList<>();
    private TextView dateView, submitView;
    /**
     * routeId stays "0" when the launching intent has no "routeID" extra. selectedDate is only
     * written by the picker; both requests read dateView's text instead.
     */
    private String routeId = "0", selectedDate = "";


    /**
     * DatePicker reports the month zero-based, and it is passed to formatDate unchanged; the
     * formatted text replaces the date view, and the list is reloaded for that date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Log.e("", "mDateSetListener > year : " + year + ", month : " + month + ", day : " + day);

            selectedDate = NavneetApp.formatDate(day, month, year);
            Log.e("", "mDateSetListener > selectedDate : " + selectedDate);
            dateView.setText(selectedDate);
            loadSellList();

        }
    };


    private void initViews() {
        dateView = findViewById(R.id.fromDateView);
        submitView = findViewById(R.id.tv_submit_sell);
        recyclerView = findViewById(R.id.recyclerSellList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        try {
            // The pattern yields day/month/year with two-digit day and month. This text is sent as
            // "odate" on the first load and as "dto" on submit. Any exception here is swallowed,
            // so the list just stays empty.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String currentDate = dateFormat.format(new Date());
            dateView.setText(currentDate);
            loadSellList();
        } catch (Exception e) {

        }


    }


    /**
     * The picker always opens on today's date from the NavneetApp getters, not on the date
     * currently shown in the view.
     */
    private Dialog createDatePickerDialog() {
        return new DatePickerDialog(SellSelectionActivity.this, R.style.AppDialogTheme, dateSetListener,
                NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(),
                NavneetApp.getCurrentDay());
    }

    private void bindClickListeners() {
        dateView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    /**
     * Expects onClick to have filled selectedIds. Each id becomes a one-entry map under "outid",
     * so ids "12" and "15" produce listRetailer [{outid=12}, {outid=15}]. The request uses code
     * "110", the session credentials, and the date view's text.
     */
    private void submitSelection() {
        if (selectedIds != null && selectedIds.size() > 0) {
            ArrayList arrayList = new ArrayList<>();
            if (selectedIds != null && selectedIds.size() > 0) {
                for (int i = 0; i < selectedIds.size(); i++) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("outid", selectedIds.get(i).toString());
                    arrayList.add(hashMap);
                }
            }
            HashMap<String, Object> input = new HashMap<>();
            input.put("req", "110");
            input.put("un", SessionPreferences.getUserName());
            input.put("pwd", SessionPreferences.getPassword());
            input.put("dto", dateView.getText().toString());
            input.put("msg", "");

            input.put("listRetailer", arrayList);

            RequestHelper2 requestHelper2 = new RequestHelper2(SellSelectionActivity.this, responseListener);
            requestHelper2.sendRequest(AppConstants.submitOrderVisitNoSalePage, input);
        } else {
            DialogUtil.showAlert(SellSelectionActivity.this, AppConstants.appDisplayName,
                    AppConstants.selectItemMessage, AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    /**
     * Only replies tagged with the submit page are handled; it shows a confirmation and does not
     * reload the list, so the marked entries stay as they are.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String tag, HashMap response) {

            try {
                if (tag.equalsIgnoreCase(AppConstants.submitOrderVisitNoSalePage)) {
                    Log.e("RESPONSE URL ==", "=> " + AppConstants.submitOrderVisitNoSalePage);
                    DialogUtil.showAlert(SellSelectionActivity.this, AppConstants.appDisplayName,
                            AppConstants.sellSubmittedMessage, AppConstants.ALERT_BUTTON, null, null, null);
                }

            } catch (Exception ex) {
                Log.e("SellSelectionActivity", "Exception: " + ex);
                DialogUtil.showAlert(SellSelectionActivity.this, AppConstants.appDisplayName, ex.getMessage(),
                        AppConstants.ALERT_BUTTON, null, null, null);

            }
        }
    };

    /**
     * Clears the shared list at once and then enqueues an asynchronous Retrofit call. The list
     * request uses screenCode141, the route id, and the date view's text. A non-cancelable loading
     * dialog stays up until one of the two callbacks cancels it.
     */
    public void loadSellList() {
        sellList.clear();
        HashMap<String, Object> params = new HashMap<>();
        params.put("req", AppConstants.screenCode141);
        params.put("un", SessionPreferences.getUserNameValue());
        params.put("rtid", routeId);
        params.put("odate", dateView.getText());

        ApiService apiService =
                RetrofitClient.getClient().create(ApiService.class);

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();

        apiService.viewVisitButNotSellList(params).enqueue(new Callback<OutListResponse>() {
            @Override
            public void onResponse(Call<OutListResponse> call, Response<OutListResponse> response1) {
                response = response1.body();
                // A null body skips the adapter update entirely, so the list stays cleared but the
                // old adapter remains shown; only the dialog is closed.
                if (response != null) {

                    // "1" is the success code. Any other code shows the server's message, but the
                    // adapter is still rebuilt, this time over the emptied list.
                    if (response.getResponseCode().equals("1")) {
                        for (int i = 0; i < response.getOutList().size(); i++) {
                            StatusRecord statusRecord = new StatusRecord();
                            // outValue becomes the title, outId the name, and outIndex the code.
                            // The name is what onClick later submits as the id.
                            statusRecord.setTitle(response.getOutList().get(i).getOutValue());
                            statusRecord.setName(response.getOutList().get(i).getOutId());
                            statusRecord.setCode(response.getOutList().get(i).getOutIndex());
                            sellList.add(statusRecord);
                        }

                        // Sorts by numeric code, so codes "10", "2", "3" become 2, 3, 10 rather
                        // than string order. Every outIndex must parse as an int.
                        Collections.sort(sellList, new Comparator<StatusRecord>() {
                            @Override
                            public int compare(final StatusRecord object1, final StatusRecord object2) {
                                return Integer.parseInt(object1.getCode()) - Integer.parseInt(object2.getCode());
                            }
                        });
                    } else {
                        DialogUtil.showAlert(SellSelectionActivity.this, "Alert !", response.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                    }


                    adapter = new SellSelectionAdapter(SellSelectionActivity.this, sellList);

                    recyclerView.setAdapter(adapter);

                }
                loadingDialog.cancel();
            }

            @Override
            public void onFailure(Call<OutListResponse> call, Throwable t) {
                // The message depends on connectivity: with a network it shows the failure text in
                // a toast, otherwise an alert. The list still has its adapter set, so it appears
                // cleared.
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(SellSelectionActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(SellSelectionActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                adapter = new SellSelectionAdapter(SellSelectionActivity.this, sellList);
                recyclerView.setAdapter(adapter);
                loadingDialog.cancel();

            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_submit_sell) {
            // No adapter yet, or an empty list, shows the same alert as a selection with nothing
            // marked.
            if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()) {

                selectedIds = new ArrayList<>();
                for (StatusRecord retailer : adapter.getItems()) {
                    // Only records flagged active contribute, and what is collected is the name
                    // field, which holds the entry's outId.
                    if (retailer.isActive()) {
                        selectedIds.add(retailer.getName());
                    }
                }

                if (selectedIds != null && !selectedIds.isEmpty()) {
                    submitSelection();
                } else {
                    DialogUtil.showAlert(SellSelectionActivity.this, AppConstants.appDisplayName, AppConstants.selectItemMessage, AppConstants.ALERT_BUTTON, null, null, null);
                }

            } else {
                DialogUtil.showAlert(SellSelectionActivity.this, AppConstants.appDisplayName, AppConstants.selectItemMessage, AppConstants.ALERT_BUTTON, null, null, null);
            }
        } else if (id == R.id.fromDateView) {
            // A new dialog is built on each tap of the date view.
            createDatePickerDialog().show();
        }

    }

    /**
     * routeID must be read before initViews, because initViews starts the first load using
     * routeId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_selection);

        header = (Header) findViewById(R.id.headerRetailerList);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(SellSelectionActivity.this, null, "Back", "", "Visit but not sell");

        try {
            // This must run before initViews, because the first load sends routeId; if the extra
            // is missing, it stays "0".
            if (getIntent().hasExtra("routeID")) {
                routeId = getIntent().getExtras().getString("routeID");
            }
        } catch (Exception e) {
            Log.e("SellSelectionActivity", "onCreate > Exception : " + e);
        }

        initViews();
        bindClickListeners();
    }
}
