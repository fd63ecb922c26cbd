/*
 * Shows the productive-call report by category for a date range, defaulting to the month start
 * through today. Each time either date is picked, the new value goes onto its button and the
 * report is fetched again using both button texts as the range. The Retrofit call runs
 * asynchronously behind a modal loading dialog. Its callback replaces the list adapter with the
 * returned categories, or with an emptied list when the server reports failure.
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
import com.jalsalio.navneet.adapter.ProductiveCallAdapter;
import com.jalsalio.navneet.model.CategoryResponse;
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

public class CategoryProductiveCallActivity extends Activity {

    Button fromDateButton, toDateButton;
    /**
     * Static, so the defaults set in onCreate are shared across instances; the request itself
     * reads the button texts, not these fields.
     */
    public static String toDate = "", fromDate = "";

    /**
     * Picks only the start of the range; the end keeps its current button text.
     */
    private void pickFromDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {

            @Override
            public void onDateSelected(String date) {
                fromDateButton.setText(date);
                loadReport();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void pickToDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {

            @Override
            public void onDateSelected(String date) {
                toDateButton.setText(date);
                loadReport();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    CategoryResponse response;
    ListView listView;
    ProductiveCallAdapter adapter;
    List<CategoryResponse.CategoryStat> items = new ArrayList<>();

    /**
     * Sends screen code 130 with the user name and the from and to dates as shown on the buttons.
     * The user cannot cancel the loading dialog, and both callbacks close it.
     */
    public void loadReport() {
        HashMap<String,Object> dataSet = new HashMap<String,Object>();
        dataSet.put("req", AppConstants.screenCode130);
        dataSet.put("un", SessionPreferences.getUserNameValue());
        dataSet.put("dtfrm", fromDateButton.getText());
        dataSet.put("dtto", toDateButton.getText());
        ApiService apiService = RetrofitClient.getClient()
                .create(ApiService.class);
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();
        Call<CategoryResponse> call = apiService.getNonBuyerCategoryReport(dataSet);
        call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                CategoryProductiveCallActivity.this.response = response.body();
                // A null body, such as from a non-success HTTP status, leaves the list untouched
                // and only closes the dialog.
                if (CategoryProductiveCallActivity.this.response != null) {
                    // Only a response code of "1" counts as success; anything else shows the
                    // server's message and empties the list, and items.clear() empties whichever
                    // list the previous success assigned.
                    if (CategoryProductiveCallActivity.this.response.getResponse().equals("1")) {
                        items = CategoryProductiveCallActivity.this.response.getCategories();
                        adapter = new ProductiveCallAdapter(CategoryProductiveCallActivity.this, items);
                    } else {
                        DialogUtil.showAlert(CategoryProductiveCallActivity.this, "Alert !", CategoryProductiveCallActivity.this.response.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                        items.clear();
                        adapter = new ProductiveCallAdapter(CategoryProductiveCallActivity.this, items);
                    }
                    listView.setAdapter(adapter);
                }
                loadingDialog.cancel();
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                // A failure while connected shows the error text as a toast; without a connection
                // a fixed alert is shown instead.
                if(NavneetApp.isNetworkConnected()) {
                    Toast.makeText(CategoryProductiveCallActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                else {
                    DialogUtil.showAlert(CategoryProductiveCallActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                loadingDialog.cancel();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productive);
        CommonUtils.applyStatusBarColor(this);
        Header header = (Header) findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Productive Call Report");

        fromDateButton = (Button) findViewById(R.id.btnFromDate);
        toDateButton = (Button) findViewById(R.id.btnToDate);

        // The defaults are set before the first load, so the opening report covers the current
        // month to date.
        toDate = NavneetApp.getCurrentDate();
        fromDate = NavneetApp.getMonthStartDate();

        toDateButton.setText(toDate);
        fromDateButton.setText(fromDate);

        listView = (ListView) findViewById(R.id.listProductive);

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

        // The first load runs as soon as the screen is built, without waiting for a date pick.
        loadReport();
    }
}
