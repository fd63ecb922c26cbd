/*
 * Sends the month plan for a year and month to the manager: on tapping submit it posts request
 * "111" with the user name and the "Year" and "Month" intent extras, then shows the server's "msg"
 * text in an alert.
 */
package com.jalsalio.navneet.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.HashMap;

public class SubmitMTPToManagerActivity extends AppCompatActivity {
    private Header header = null;
    /**
     * Both stay null when the intent has no extras, and they are then sent as null values.
     */
    String mtpYear, mtpMonth;
    Button submitButton;


    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String tag, HashMap response) {

            try {
                if (tag.equalsIgnoreCase(AppConstants.submitMtpToManagerPage)) {
                    // If the reply has no "msg" entry, toString throws, and the catch below shows
                    // the exception message instead.
                    DialogUtil.showAlert(SubmitMTPToManagerActivity.this, AppConstants.appDisplayName, response.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            } catch (Exception ex) {
                DialogUtil.showAlert(SubmitMTPToManagerActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);

            }
        }
    };


    /**
     * Reads mtpYear and mtpMonth as set in onCreate; the button listener is only attached after
     * they are read.
     */
    private void submitToManager() {
        HashMap<String, Object> input = new HashMap<>();
        input.put("req", "111");
        input.put("un", SessionPreferences.getUserName());
        input.put("mtpyear", mtpYear);
        input.put("mtpmonth", mtpMonth);

        RequestHelper2 requestHelper2 = new RequestHelper2(SubmitMTPToManagerActivity.this, responseListener);
        requestHelper2.sendRequest(AppConstants.submitMtpToManagerPage, input);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_mtpto_manager);

        header = (Header) findViewById(R.id.header);
        submitButton = (Button) findViewById(R.id.btnSubmitMTP);

        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(SubmitMTPToManagerActivity.this, null, "Back", null, "MTP To Manager");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mtpYear = extras.getString("Year");
            mtpMonth = extras.getString("Month");
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitToManager();
            }
        });

    }
}
