/*
 * Lists the user's expense transactions between two dates held as text on two buttons, which start
 * at the month's first day and today. Tapping either button opens a date picker; the chosen date
 * is written back to that button and triggers loadExpenses. onResume also reloads, so returning
 * from AddExpenseActivity refreshes the list. loadExpenses reads both button labels as the range
 * and calls the Retrofit ApiService. On a "1" response it stores the transactions in the shared
 * CommonUtils.productItems before binding a new ExpenseListAdapter, and a blocking LoadingDialog
 * covers the request until a callback cancels it.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.ExpenseListAdapter;
import com.jalsalio.navneet.model.TransactionDetailsResponse;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class ListExpenseActivity extends Activity {

    Header header;
    FloatingActionButton addButton;
    Button fromDateButton, toDateButton;
    ListView expenseList;
    LoadingDialog progressDialog;
    /**
     * Replaced by a new adapter on every successful load instead of being updated in place.
     */
    ExpenseListAdapter adapter;

    /**
     * Picking a date reloads at once with the new range; cancelling keeps the old date and the
     * list on screen.
     */
    private void pickFromDate() {

        DatePickerHelper.showDatePicker(ListExpenseActivity.this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String date) {
                fromDateButton.setText(date);
                loadExpenses();
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Same flow as pickFromDate but for the end of the range.
     */
    private void pickToDate() {

        DatePickerHelper.showDatePicker(ListExpenseActivity.this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String date) {
                toDateButton.setText(date);
                loadExpenses();
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        header = (Header) findViewById(R.id.header_exp);
        // The second header button is hidden, and null is passed as its click listener.
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(ListExpenseActivity.this, null, AppConstants.backLabel, AppConstants.menuLabel, "Expense");

        expenseList = (ListView) findViewById(R.id.listExpense);
        fromDateButton = (Button) findViewById(R.id.btnFrmDateExp);
        toDateButton = (Button) findViewById(R.id.btnToDateExp);

        // These defaults are the range used by the first load in onResume, because loadExpenses
        // reads its dates only from the button labels.
        fromDateButton.setText(NavneetApp.getMonthStartDate());
        toDateButton.setText(NavneetApp.getCurrentDate());

        addButton = (FloatingActionButton) findViewById(R.id.btnAddExp);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ListExpenseActivity.this, AddExpenseActivity.class);
                startActivity(intent);
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickToDate();
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromDate();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, such as after adding an
        // expense, so the list matches the current button dates.
        loadExpenses();
    }

    void loadExpenses() {
        // Any earlier dialog is cancelled before a new one is made, so a date pick during a load
        // does not leave a second spinner behind.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new LoadingDialog(ListExpenseActivity.this);
        // Not cancelable, so the user cannot close it before a callback does.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...please wait.");
        progressDialog.show();
        HashMap<String, Object> loginParams = new HashMap<String, Object>();
        loginParams.put("req", AppConstants.screenCode147);
        loginParams.put("un", SessionPreferences.getUserName());
        // The button labels are sent exactly as shown, in whatever date format they were set with.
        loginParams.put("dtfrm", fromDateButton.getText());
        loginParams.put("dtto", toDateButton.getText());
        // A new ApiService proxy is created from the shared Retrofit client on each load.
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<TransactionDetailsResponse> getExpenseReportResponseCall = service.viewExpenseTransactionDetails(loginParams);
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so the views and
        // dialog are touched directly inside them.
        getExpenseReportResponseCall.enqueue(new Callback<TransactionDetailsResponse>() {
            @Override
            public void onResponse(Call<TransactionDetailsResponse> call, Response<TransactionDetailsResponse> response) {
                TransactionDetailsResponse transactionDetailsResponse = response.body();
                // A null body comes from an HTTP error status or an empty reply; the dialog still
                // has to be cancelled before the early return.
                if (transactionDetailsResponse == null) {
                    Toast.makeText(ListExpenseActivity.this, "Unable to load expenses.", Toast.LENGTH_LONG).show();
                    progressDialog.cancel();
                    return;
                }

                // "1" is the only success value. Any other value shows the server's message in an
                // alert and leaves the earlier list on screen.
                if (transactionDetailsResponse.getResponse().equals("1")) {
                    // Kept in the static CommonUtils.productItems, so any other code that reads
                    // that field sees this list.
                    CommonUtils.productItems = (ArrayList) transactionDetailsResponse.getTransactionDetails();
                    adapter = new ExpenseListAdapter(ListExpenseActivity.this, CommonUtils.productItems);
                    expenseList.setAdapter(adapter);

                } else {
                    DialogUtil.showAlert(ListExpenseActivity.this, "Alert !", transactionDetailsResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);

                }
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Call<TransactionDetailsResponse> call, Throwable t) {
                // Separates an offline device, which gets a fixed alert, from other failures such
                // as timeouts, which show the exception's own message.
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(ListExpenseActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(ListExpenseActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                progressDialog.cancel();
            }
        });
    }
}
