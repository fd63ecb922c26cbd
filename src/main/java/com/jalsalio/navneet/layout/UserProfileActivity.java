/*
 * Lets the signed-in user change their password. onCreate binds the three password fields and
 * shows the stored full name. btnChangePasswordClicked checks the input and sends the old, new and
 * confirm values, with the session user name, to AppConstants.changePasswordPage through
 * RequestHelper2. The reply arrives in responseListener, which clears the fields and reports
 * success.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.HashMap;

public class UserProfileActivity extends Activity {

    private TextView fullNameText = null;
    private EditText oldPasswordField = null;
    private EditText newPasswordField = null;
    private EditText confirmPasswordField = null;


    /**
     * Needs onCreate to have bound the fields. Blank fields or a mismatch show a message and send
     * nothing; any exception thrown in this method is caught and dropped.
     */
    public void btnChangePasswordClicked(View view) {

        try {

            if(oldPasswordField.getText().length() > 0 && newPasswordField.getText().length() > 0 && confirmPasswordField.getText().length() > 0) {

                // The comparison is case-sensitive, so "Abc" and "abc" do not count as matching here.
                if(newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {

                    // All values go in as plain strings: the fixed req value, the user name from
                    // SessionPreferences and the three typed passwords.
                    HashMap<String, Object> requestParams = new HashMap<>();
                    requestParams.put("req", "84");
                    requestParams.put("un", SessionPreferences.getUserName());
                    requestParams.put("oldpassword", oldPasswordField.getText().toString());
                    requestParams.put("newpassword", newPasswordField.getText().toString());
                    requestParams.put("confirmpassword", confirmPasswordField.getText().toString());

                    RequestHelper2 profileRequest = new RequestHelper2(UserProfileActivity.this, responseListener);
                    profileRequest.sendRequest(AppConstants.changePasswordPage, requestParams);

                } else {
                    DialogUtil.showMessage(UserProfileActivity.this, "New Password and Confirm Password does not match!");
                }

            } else {
                DialogUtil.showMessage(UserProfileActivity.this, "Please enter old and new password!");
            }

        } catch (Exception e) {

        }


    }


    /**
     * Matches the reply by request id, compared ignoring case. The response map is not read, so
     * any reply delivered for that id clears the fields and shows the success message. Exceptions
     * are logged and shown as an alert with their message.
     */
    private final ResponseListener responseListener = new ResponseListener() {

        @Override
        public void onResponse(String requestId, HashMap response) {

            try {

                if (requestId.equalsIgnoreCase(AppConstants.changePasswordPage)) {

                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");

                    DialogUtil.showMessage(UserProfileActivity.this, "Password updated successfully.");
                }

            } catch (Exception e) {
                Log.e("UserProfileActivity", "Exception: " + e);
                DialogUtil.showAlert(UserProfileActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.userprofileactivity);

        Header header = findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this, headerClickListener, "Back", "", "Change Password");

        fullNameText = findViewById(R.id.txtUserFullname);
        oldPasswordField = findViewById(R.id.editOldPassword);
        newPasswordField = findViewById(R.id.editNewPassword);
        confirmPasswordField = findViewById(R.id.editConfirmPassword);

        // The name is shown only when the preference is non-null and non-empty; otherwise the text
        // view keeps the text from the layout.
        if(SessionPreferences.getPreference(AppConstants.fullNameKey) != null && SessionPreferences.getPreference(AppConstants.fullNameKey).length() > 0) {
            fullNameText.setText(SessionPreferences.getPreference(AppConstants.fullNameKey));
        }

    }


    /**
     * Passed to the header; it only writes a log line.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.e("UserProfileActivity", "btnHeaderClickListener...");
        }
    };


}
