/*
 * Lets the user pick a start and end date, see the day count including both ends and send a leave
 * request with a reason. Both dates begin as today; picking a start moves the end to the next day,
 * and each change recomputes the count shown on the days button. The submit reply is handled by
 * responseCallback, which confirms and finishes the activity. onResult parses a colon-delimited
 * reply text into a message or a leave ID.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class LeaveApplyActivity extends Activity implements ResponseCallback<String> {

    private Header header = null;

    private Button startDateButton = null;

    private Button endDateButton = null;

    private Button submitButton = null;

    private Button daysButton = null;

    private EditText reasonEditText = null;

    /**
     * Which date the open picker sets: 1 for start, 2 for end, 0 for none; reset to 0 after each
     * pick.
     */
    private int pickerTarget = 0;

    @Override
    public void onCreate(Bundle bun) {
        super.onCreate(bun);

        setContentView(R.layout.leaveapplyactivity);
        header = (Header) findViewById(R.id.headerLeaveApply);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(LeaveApplyActivity.this, headerClickListener,
                "Back", "", "Apply Leave");

        startDateButton = (Button) findViewById(R.id.btnLeaveStartDate);
        endDateButton = (Button) findViewById(R.id.btnLeaveEndDate);
        submitButton = (Button) findViewById(R.id.btnSubmitLeave);
        daysButton = (Button) findViewById(R.id.btnDays);

        startDateButton.setOnClickListener(buttonClickListener);
        endDateButton.setOnClickListener(buttonClickListener);
        submitButton.setOnClickListener(buttonClickListener);

        // Both dates start as today, so the first count is 0 days apart plus one, shown as 1 Day.
        startDateButton.setText(NavneetApp.getCurrentDate());
        endDateButton.setText(NavneetApp.getCurrentDate());
        reasonEditText = (EditText) findViewById(R.id.editLeaveReson);
        // Must run after both date buttons are found, since it reads their text.
        daysButton.setText(calculateDaysText());
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("LeaveApplyActivity", "btnClickListener...");
            if (view.getId() == R.id.btnLeaveStartDate) {
                pickerTarget = 1;
                // onCreateDialog is called directly, so each tap builds a fresh picker that opens
                // at today (start) or at today's day plus one (end), not at the date already
                // shown.
                onCreateDialog(pickerTarget).show();
            } else if (view.getId() == R.id.btnLeaveEndDate) {
                pickerTarget = 2;
                onCreateDialog(pickerTarget).show();
            } else if (view.getId() == R.id.btnSubmitLeave) {

                String url = AppConstants.baseUrl + AppConstants.leavePage;
                HashMap<String, Object> hashmap = new HashMap<String, Object>();
                hashmap.put("req", "14");
                hashmap.put("un", SessionPreferences.getUserName());
                // Dates are sent as the button text, in the form NavneetApp.formatDate produces.
                hashmap.put("dtfrm", startDateButton.getText().toString());
                hashmap.put("dtto", endDateButton.getText().toString());
                hashmap.put("msg", reasonEditText.getText().toString());

                // The reply goes to responseCallback, not onResult.
                new RequestHelper2(LeaveApplyActivity.this, responseCallback).sendRequest(AppConstants.leavePage, hashmap);


            }
        }
    };

    /**
     * Handles the response of the leave request.
     */
    private final ResponseListener responseCallback = new ResponseListener() {
        @Override
        public void onResponse(String url, HashMap response) {
            try {
                if (url.equalsIgnoreCase(AppConstants.leavePage)) {
                    Log.e("Response URL ==>", "==" + AppConstants.leavePage);
                    Log.e("Response DATA ==> ", "" + response);
                    try {
                        // Any reply from leavePage counts as success, since its content is logged
                        // but not checked. finish() runs when the dialog's button is pressed.
                        DialogUtil.showAlert(LeaveApplyActivity.this, "Leave Apply", "Leave Applied Succesfully", "OK", null, null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LeaveApplyActivity.this.finish();
                            }
                        });


                    } catch (Exception e) {
                        Log.e("LeaveApplyActivity", "Exception: " + e);
                    }
                }


            } catch (Exception ex) {
                // An unexpected reply, such as a null url, lands here and shows the exception
                // message.
                Log.e("LeaveApplyActivity", "Exception: " + ex);
                DialogUtil.showAlert(LeaveApplyActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Header taps only write a log line.
            Log.e("LeaveApplyActivity", "btnHeaderClickListener...");
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear from DatePicker is zero-based and is passed to formatDate unchanged.
            String strdate = NavneetApp.formatDate(dayOfMonth, monthOfYear, year);

            if (pickerTarget == 1) {
                startDateButton.setText(strdate);
                // The end date moves to the day after the new start, and the days text is
                // recomputed.
                String endDate = NavneetApp.addDaysToDate(strdate, 1);
                endDateButton.setText(endDate);
                daysButton.setText(calculateDaysText());
            } else if (pickerTarget == 2) {
                endDateButton.setText(strdate);
                daysButton.setText(calculateDaysText());
            }

            // With the target back at 0, a repeated date-set callback changes neither button.
            pickerTarget = 0;
        }
    };

    @Override
    public void onResult(String result, String webserviceCb) {
        Log.e("LeaveApplyActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);
        int startIndex = result.indexOf(":") + 1;
        int endIndex = result.indexOf(":") + 2;
        String temp = result.substring(startIndex, endIndex);
        Log.e("LeaveApplyActivity", "onTaskComplete > temp: " + temp);
        if (temp.equals("0")) {
            Log.e("LeaveApplyActivity", "onTaskComplete > if...");
            int strtIndex = result.indexOf("^msg:") + 5;
            int lastIndex = result.length() - 1;

            String strMessage = result.substring(strtIndex, lastIndex);
            DialogUtil.showAlert(this, "Leave Apply", strMessage, "OK", null, null, null);
        } else {
            Log.e("LeaveApplyActivity", "onTaskComplete > else...");
            reasonEditText.setText("");
            String strID = result.substring(result.lastIndexOf(":") + 1, result.length() - 2);
            Log.e("LeaveApplyActivity", "strID : " + strID);
            DialogUtil.showAlert(this, "Leave Apply", "Your leave ID: " + strID, "OK", null, null, new NoOpClickListener(1));
        }

    }

    /**
     * Does nothing on click; its action argument is not kept.
     */
    private class NoOpClickListener implements DialogInterface.OnClickListener {
        public NoOpClickListener(int action) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public String calculateDaysText() {
        // Returned unchanged when either date fails to parse.
        String numOfDays = "1 Day";

        String dateFrom = startDateButton.getText().toString();
        String dateTo = endDateButton.getText().toString();
        // Parses with dd/M/yyyy, so the button text must use that day/month/year order with slash
        // separators.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/M/yyyy");
        Date startDate = null, endDate = null;
        try {

            startDate = myFormat.parse(dateFrom);
            endDate = myFormat.parse(dateTo);
            numOfDays = daysBetween(startDate, endDate);
            if (numOfDays.equalsIgnoreCase("1")) {
                numOfDays = numOfDays + " Day";
            } else {
                numOfDays = numOfDays + " Days";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return numOfDays;
    }

    public String daysBetween(Date d1, Date d2) {
        // Milliseconds between the two dates; negative when the end comes before the start.
        long diff = d2.getTime() - d1.getTime();
        System.out.println("startDate : " + d1);
        System.out.println("endDate : " + d2);
        System.out.println("different : " + diff);
        // A day is 24*60*60*1000 = 86,400,000 ms, which fits in an int. The +1 counts both ends:
        // start day 5 and end day 7 of one month are 2 days apart, shown as "3 Days". Rounding
        // absorbs daylight-saving hour shifts, and an end one day before the start gives "0 Days".
        String diffle = String.valueOf(Math.round(diff / (24 * 60 * 60 * 1000.0)) + 1);
        return diffle;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(),
                        NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
            case 2:
                return new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(),
                        NavneetApp.getCurrentMonth(), (NavneetApp.getCurrentDay() + 1));
        }
        return new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(),
                NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
    }
}
