/*
 * Serves as a menu for MTP and DSR actions and also uploads check-ins that were stored offline.
 * onCreate opens the Room database and, when the network is up, runs OfflineSyncTask to read every
 * stored CheckIn row. The upload then alternates: uploadVisit posts the visit at offlineIndex
 * through Retrofit, and a "Delete" task removes that row locally and advances the index, until the
 * last row is sent and an alert confirms it. Buttons route through btnActionClicked; some open a
 * date picker or a month-year picker, and the choice, together with mode and pendingAction,
 * decides the next screen and its extras.
 */
package com.jalsalio.navneet.layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.room.RoomDatabase;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.Room.CheckIn;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.model.MessageResponse;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MTPActivity extends DrawerBaseActivity {

    /**
     * Either "MTP" or "DSR"; both date listeners use it to choose between MTPExpListActivity and
     * DSRExpListActivity.
     */
    private String mode = "";

    String month = "", year = "";
    /**
     * Holds the id of the button that opened the month-year dialog; monthYearListener acts only
     * for btnViewMTP and btnMTP_TO_MANAGER and returns for any other value, including the initial
     * 0.
     */
    int pendingAction = 0;
    SEDatabase database;
    /**
     * offlineVisits and offlineIndex are the cursor shared by uploadVisit and OfflineSyncTask. The
     * Delete step removes the row at offlineIndex, so the index advances only in onPostExecute,
     * after that delete has run.
     */
    private ArrayList<CheckIn> offlineVisits = new ArrayList<>();
    private int offlineIndex = 0;
    MessageResponse lastResponse;
    boolean offlineSyncing;
    String yearMonth;
    String previousYearMonth;
    private LoadingDialog progressDialog = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.mtpactivity);

        // With destructive migration, Room drops and recreates the tables when the schema version
        // changes without a migration, which also discards any check-ins still stored.
        RoomDatabase.Builder databaseBuilder = androidx.room.Room.databaseBuilder(this, SEDatabase.class, "eSenseSFAS-db");
        databaseBuilder.fallbackToDestructiveMigration();
        database = (SEDatabase) databaseBuilder.build();

        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this, null, "Back", "Submit", "MTP");

        if (NavneetApp.isNetworkConnected()) {
            new OfflineSyncTask().execute("GetListOff");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    /**
     * Called by the standard date picker with a zero-based month; the formatted date goes to the
     * chosen list screen as "Date".
     */
    private DatePickerDialog.OnDateSetListener selectDateListener = (view, year, monthOfYear, dayOfMonth) -> {
        String strDate = NavneetApp.formatDate(dayOfMonth, monthOfYear, year);

        Intent nextActivity;
        if (mode.equalsIgnoreCase("MTP"))
            nextActivity = new Intent(MTPActivity.this, MTPExpListActivity.class);
        else
            nextActivity = new Intent(MTPActivity.this, DSRExpListActivity.class);

        nextActivity.putExtra("Date", strDate);
        startActivity(nextActivity);
    };

    /**
     * Invoked by the month-year dialog, not a real DatePicker, with a one-based month from 1 to 12
     * and a day of 0. The month is padded to two digits: month 3 in year 2024 gives "202403", and
     * the previous year gives "202303".
     */
    private DatePickerDialog.OnDateSetListener monthYearListener = (view, year, month, dayOfMonth) -> {
        Log.d("MTPActivity", "mDateSetListener > year : " + year + ", month : " + month + ", day : " + dayOfMonth);

        String strMonth = String.valueOf(month);
        String strYear = String.valueOf(year);
        String strYearMonth = String.valueOf(year) + ((strMonth.length() < 2) ? ("0" + strMonth) : strMonth);
        String strDate = ((strMonth.length() < 2) ? ("0" + strMonth) : strMonth) + "/" + String.valueOf(year);

        Intent nextActivity;

        // Only the view-MTP path records yearMonth and previousYearMonth; the manager path sets
        // just month and year.
        if (pendingAction == R.id.btnViewMTP) {
            this.month = strMonth;
            this.year = strYear;

            yearMonth = strYearMonth;
            previousYearMonth = String.valueOf(year - 1) + ((strMonth.length() < 2) ? ("0" + strMonth) : strMonth);

            if (mode.equalsIgnoreCase("MTP"))
                nextActivity = new Intent(MTPActivity.this, MTPExpListActivity.class);
            else
                nextActivity = new Intent(MTPActivity.this, DSRExpListActivity.class);
        } else if (pendingAction == R.id.btnMTP_TO_MANAGER) {
            this.month = strMonth;
            this.year = strYear;

            nextActivity = new Intent(MTPActivity.this, SubmitMTPToManagerActivity.class);
        } else {
            return;
        }

        // The extras carry the unpadded strings, so March is sent as "3", not "03".
        nextActivity.putExtra("Month", this.month);
        nextActivity.putExtra("Year", this.year);
        startActivity(nextActivity);
    };

    /**
     * The id is ignored, and a date picker opening on today's date always results, sending its
     * choice to selectDateListener. btnActionClicked also calls this directly to get a dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = new DatePickerDialog(this, R.style.AppDialogTheme, selectDateListener,
                NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
        return dialog;
    }

    /**
     * Calendar months start at 0, so 1 is added to match the 1-to-12 picker; years are limited to
     * 2000 through 2099. Ok forwards the picked values to monthYearListener, and Cancel only
     * closes the dialog.
     */
    private Dialog createMonthYearDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        Calendar c = Calendar.getInstance();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.date_picker_dialog, null);
        final NumberPicker monthPicker = (NumberPicker) v.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = (NumberPicker) v.findViewById(R.id.picker_year);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(c.get(Calendar.MONTH) + 1);

        int year = c.get(Calendar.YEAR);
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(2099);
        yearPicker.setValue(year);

        builder.setView(v).setTitle("Select").setPositiveButton("Ok", (dialog, id) -> {
            monthYearListener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
        }).setNegativeButton("Cancel", (dialog, id) -> {

        });
        return builder.create();

    }

    /**
     * Dispatches on the clicked view's id. The manager branch does not set mode, because its path
     * in monthYearListener never reads it.
     */
    public void btnActionClicked(View v) {
        int id = v.getId();
        Log.e("MTPActivity", "btnClicked...");
        Intent nextActivity;
        if (id == R.id.btnSubmitMTP) {
            nextActivity = new Intent(MTPActivity.this, MTPSumbitActivity.class);
            nextActivity.putExtra("From", "Submit");
            startActivity(nextActivity);
        } else if (id == R.id.btnViewMTP) {
            // Both fields are set before the dialog is shown, so the listener sees them when Ok is
            // pressed.
            mode = "MTP";
            pendingAction = R.id.btnViewMTP;
            Dialog dialog = createMonthYearDialog();
            dialog.show();

        } else if (id == R.id.btnViewActualDSR) {
            // pendingAction is not set here, because selectDateListener reads only mode.
            mode = "DSR";
            Dialog dialog = onCreateDialog(1);
            dialog.show();
        } else if (id == R.id.btnMTP_HISTORY) {
            nextActivity = new Intent(this, ViewMTPHistoryActivity.class);
            startActivity(nextActivity);
        } else if (id == R.id.btnMTP_TO_MANAGER) {
            pendingAction = R.id.btnMTP_TO_MANAGER;
            Dialog dialog = createMonthYearDialog();
            dialog.show();
        }

    }

    /**
     * Room queries run in doInBackground, off the main thread, and onPostExecute continues the
     * upload chain on the main thread. The action string selects the work: "GetListOff" loads
     * every row, and "Delete" removes the current row.
     */
    @SuppressLint("StaticFieldLeak")
    class OfflineSyncTask extends AsyncTask<String, String, Void> {
        String action;

        @Override
        protected Void doInBackground(String... params) {
            action = params[0];
            if (action.equalsIgnoreCase("GetListOff")) {
                // offlineIndex is not reset here, so uploading starts from its current value,
                // which is 0 in a new activity.
                offlineVisits = (ArrayList<CheckIn>) database.getCheckInDao().getAll();
            } else if (action.equalsIgnoreCase("Delete")) {
                database.getCheckInDao().deleteById(offlineVisits.get(offlineIndex).getChInNo());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (action.equalsIgnoreCase("Delete")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // The index advances past the row just deleted. Without a network, the chain
                // stops, and the remaining rows stay stored for a later sync.
                offlineIndex++;
                if (NavneetApp.isNetworkConnected()) {
                    offlineSyncing = true;

                    // Once the index passes the last row, syncing ends with a confirmation alert
                    // instead of another upload.
                    if (offlineIndex >= offlineVisits.size()) {
                        offlineSyncing = false;
                        DialogUtil.showAlert(MTPActivity.this, AppConstants.appDisplayName, "Offline Retailer Visit Submitted to Server!",
                                "Ok", null, null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }

                                });
                        return;
                    }
                } else {
                    return;
                }
                uploadVisit();
            } else if (action.equalsIgnoreCase("GetListOff")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // With no stored rows, nothing is uploaded.
                if (!(offlineVisits.size() > 0)) return;
                if (NavneetApp.isNetworkConnected()) {
                    offlineSyncing = true;
                    uploadVisit();
                } else return;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task replaces the shared progressDialog, and onPostExecute cancels it.
            progressDialog = new LoadingDialog(MTPActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...please wait.");
            progressDialog.show();
        }

    }

    /**
     * Posts the visit at offlineIndex, so callers must keep the index below offlineVisits.size().
     * The in/out and offline flags are read from the getRequest and getUserName columns, while
     * "req" and "un" come from getRequest2 and getUserName2.
     */
    public void uploadVisit() {
        CheckIn visit = offlineVisits.get(offlineIndex);

        HashMap<String, Object> params = new HashMap<>();
        params.put("req", visit.getRequest2());
        params.put("un", visit.getUserName2());
        params.put("outid", visit.getOutId());
        params.put("lat", visit.getLatitude());
        params.put("log", visit.getLongitude());
        params.put("in_out_flag", visit.getRequest());
        params.put("isoffline_flag", visit.getUserName());
        params.put("mob_time", visit.getMobileTime());

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...please wait.");
        dialog.show();

        // The call is queued asynchronously, and on Android its callbacks run on the main thread,
        // where they can start the next task and close the dialog.
        apiService.getRetailerVisitLocation(params).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                // Retrofit calls this for any HTTP status, with a null body for non-success codes.
                // The local delete follows only for a success code.
                lastResponse = response.body();
                // After a non-success code nothing further is scheduled, so this row and the rest
                // wait for the next sync from onCreate.
                if (response.isSuccessful() && offlineIndex < offlineVisits.size())
                    new OfflineSyncTask().execute("Delete");
                dialog.cancel();
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                // A failure also ends the chain with the row still stored. The message shown
                // depends on whether the network is currently connected.
                if (NavneetApp.isNetworkConnected())
                    Toast.makeText(MTPActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else
                    DialogUtil.showAlert(MTPActivity.this, "Alert !", "No internet connection available.",
                            AppConstants.ALERT_BUTTON, null, null, null);
                dialog.cancel();
            }
        });
    }
}
