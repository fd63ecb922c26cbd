/*
 * Signs the user in and sets up push messaging. onCreate pre-fills saved credentials and logs in
 * at once when the saved "Islogin" flag is set, or when opened from a notification while
 * credentials are saved. It also fetches an FCM token if none is stored for this app version,
 * creates the notification channel and subscribes to a topic. A login tap first walks through the
 * runtime permissions one at a time. attemptLogin then posts the credentials with device, OS and
 * version details through RequestHelper2, and loginResponseListener copies the reply fields into
 * SessionPreferences before showing the update dialog or opening UserHomeActivity. onResult
 * handles a colon-delimited text reply and can download and launch an APK update on a background
 * thread.
 */
package com.jalsalio.navneet.layout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.LoadingDialog;
import com.jalsalio.navneet.util.ResponseCallback;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Login Activity class
 */
public class LoginActivity extends Activity implements ResponseCallback<String> {
    private Header header = null;
    private Button loginButton = null;
    private EditText userNameField = null;
    private EditText passwordField = null;
    private CheckBox rememberCheckBox = null;
    private ImageView logoImage;
    private LoadingDialog loadingDialog = null;


    /**
     * If any permission is missing the login is skipped. The grant handler asks for the next
     * permission but does not log in, so the user taps again once all of them are granted.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!checkPermissions()) return;
            attemptLogin();
        }
    };

    /**
     * The third argument is false only when the stored forced-update flag equals "YES", ignoring
     * case; otherwise it is true.
     */
    private void navigateTo(String s) {
        CommonUtils.showUpdateDialog(LoginActivity.this, s, !SessionPreferences.getForcefullyUpdated().equalsIgnoreCase("YES"));
    }

    private final ResponseListener loginResponseListener = new ResponseListener() {
        @Override
        public void onResponse(String url, HashMap data) {
            try {
                // Re-enabled first, so the button works again whatever the reply holds or throws.
                loginButton.setClickable(true);
                if (url.equalsIgnoreCase(AppConstants.loginPage)) {
                    loadingDialog = new LoadingDialog(LoginActivity.this, R.style.AppDialogTheme);
                    loadingDialog.setCancelable(false);
                    // For each optional field, a present non-null value is stored and an absent or
                    // null one removes the stored preference, so a value from an earlier login
                    // does not carry over. Designation differs: it is only overwritten, never
                    // removed.
                    if (data.containsKey("gallery_enabled") && data.get("gallery_enabled") != null) {
                        SessionPreferences.setPreference(AppConstants.galleryStatusKey, data.get("gallery_enabled").toString());
                    } else {
                        SessionPreferences.removePreference(AppConstants.galleryStatusKey);
                    }
                    if (data.containsKey("imagewidth") && data.get("imagewidth") != null) {
                        SessionPreferences.setPreference(AppConstants.imageDimensionKey, data.get("imagewidth").toString());
                    } else {
                        SessionPreferences.removePreference(AppConstants.imageDimensionKey);
                    }
                    if (data.containsKey("empname") && data.get("empname") != null) {
                        SessionPreferences.setPreference(AppConstants.fullNameKey, data.get("empname").toString());
                    } else {
                        SessionPreferences.removePreference(AppConstants.fullNameKey);
                    }
                    if (data.containsKey("desig") && data.get("desig") != null) {
                        SessionPreferences.setDesignation(data.get("desig").toString());
                    }

                    // The session copies are set on every successful reply; the remembered copies
                    // below depend on the checkbox.
                    SessionPreferences.setUserName(userNameField.getText().toString());
                    SessionPreferences.setPassword(passwordField.getText().toString());

                    // The same file that onCreate reads for pre-fill and auto-login, so the file
                    // name and keys must match there.
                    SharedPreferences pref = getSharedPreferences("Login_prefrence", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    if (rememberCheckBox.isChecked()) {
                        SessionPreferences.setPreference(AppConstants.userNameKey, userNameField.getText().toString());
                        SessionPreferences.setPreference(AppConstants.passwordKey, passwordField.getText().toString());
                        editor.putString("UserName", userNameField.getText().toString());
                        editor.putString("Password", passwordField.getText().toString());
                        // With Islogin true, the next onCreate calls attemptLogin without a tap.
                        editor.putBoolean("Islogin", true);
                        // apply writes to disk in the background, while the else branch's commit
                        // writes synchronously; both leave the values readable at once in memory.
                        editor.apply();
                    } else {
                        SessionPreferences.removePreference(AppConstants.userNameKey);
                        SessionPreferences.removePreference(AppConstants.passwordKey);
                        editor.remove("UserName");
                        editor.remove("Password");
                        editor.putBoolean("Islogin", false);
                        editor.commit();
                    }

                    // Upgrade flags change only when present, so a reply without them keeps the
                    // values stored at an earlier login.
                    if(data.get("UpgradeApp")!=null){
                        SessionPreferences.setUpdated(data.get("UpgradeApp").toString());
                    }
                    if(data.get("Force_UpgradeApp")!=null){
                        SessionPreferences.setForcefullyUpdated(data.get("Force_UpgradeApp").toString());
                    }
                    loadingDialog.dismiss();
                    // When an update is flagged, the update dialog is shown in place of the home
                    // screen.
                    if (SessionPreferences.getUpdated().equalsIgnoreCase("YES")) {
                        navigateTo(SessionPreferences.getUpdated());
                    } else {
                        Intent intent = new Intent(LoginActivity.this, UserHomeActivity.class);
                        // The push_key marker is passed on only when this activity itself was
                        // started with it.
                        if (getIntent().hasExtra("push_key")) {
                            intent.putExtra("push_key", "push_key");
                        }
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Any failure while applying the reply is shown with the exception's class name
                // and message, and the button is made clickable again.
                Log.e("LoginActivity", "Exception: " + e);
                DialogUtil.showAlert(LoginActivity.this, AppConstants.appDisplayName, e.getClass().getSimpleName() + " " + e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                loginButton.setClickable(true);
            }
        }
    };


    /**
     * Checks seven permissions in a fixed order and requests only the first missing one, always
     * with request code 11; it returns true only when every one is already granted. Example: with
     * phone state and both location permissions granted but GET_ACCOUNTS missing, only
     * GET_ACCOUNTS is requested and false is returned.
     */
    @TargetApi(23)
    private boolean checkPermissions() {
        boolean flag = true;

        if (checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
            flag = false;
        } else if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 11);
            flag = false;
        }
        else if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
            flag = false;
        }
        else if (checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 11);
            flag = false;
        }
        else if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
            flag = false;
        }
        else if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
            flag = false;
        }
        else if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 11);
            flag = false;
        }
        return flag;
    }


    /**
     * The preference file is named after UserHomeActivity's simple class name;
     * getStoredRegistrationId and storeRegistrationId both go through here, so they share one
     * file.
     */
    private SharedPreferences getLoginPrefs(Context context) {
        return getSharedPreferences(UserHomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }


    /**
     * From Android O it tries the IMEI and falls back to ANDROID_ID when that is null or throws;
     * below O it uses getDeviceId. Without READ_PHONE_STATE it only requests the permission, with
     * code 1010, which onRequestPermissionsResult does not handle, and returns the empty string.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private String getMobileId() {
        String deviceId = "";
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (telManager != null) {
                    try {
                        deviceId = telManager.getImei();
                        if (deviceId == null) {
                            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (telManager != null) {
                    deviceId = telManager.getDeviceId();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        }
        return deviceId;
    }


    /**
     * An empty result tells onCreate to fetch a new FCM token. The Integer.MIN_VALUE default means
     * a token saved without a version is treated like one from a different version.
     */
    private String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getLoginPrefs(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("LoginActivity", "Registration not found.");
            return "";
        }
        // An id stored by another app version is not used
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = NavneetApp.getVersionCode(context);
        if (registeredVersion != currentVersion) {
            Log.i("LoginActivity", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Worked out once when the activity is created. downloadUpdate adds the file name to a local
     * copy, so this base path stays the same across downloads.
     */
    private String downloadDir = Environment.getExternalStorageDirectory() + "/";

    @SuppressLint("HandlerLeak")
    private Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // OkClickListener's onClick does nothing, so the button only closes the alert.
            DialogUtil.showAlert(LoginActivity.this, AppConstants.appDisplayName, "Could not download the app, try again later.", "OK", null, null, new OkClickListener(1));
        }

    };


    /**
     * If either field is empty, a message is shown and nothing is sent. Making the button
     * unclickable stops repeat taps until the listener makes it clickable again.
     */
    private void attemptLogin() {
        if (userNameField.getText().toString().length() > 0 && passwordField.getText().toString().length() > 0) {
            loginButton.setClickable(false);
            loginButton.setEnabled(true);
            String mobileId = "" + getMobileId();
            String registrationId = getStoredRegistrationId(this);

            HashMap<String, Object> loginParams = new HashMap<String, Object>();
            loginParams.put("req", "1");
            loginParams.put("flag", "SE");
            loginParams.put("un", userNameField.getText().toString());
            loginParams.put("pwd", passwordField.getText().toString());
            loginParams.put("ver", NavneetApp.getVersionName(this));
            loginParams.put("mobid", mobileId);
            loginParams.put("osv", Build.VERSION.RELEASE);
            // Device names containing "generic" are sent as "EMULATOR "; otherwise device and
            // model are joined by a space, so device "a1" with model "b2" gives "a1 b2".
            loginParams.put("devnm", Build.DEVICE.contains("generic") ? "EMULATOR " : Build.DEVICE + " " + Build.MODEL);
            // May be empty when no token has been stored yet, because fetchFcmToken finishes
            // asynchronously.
            loginParams.put("grkey", registrationId);
            RequestHelper2 requestHelper2 = new RequestHelper2(this, loginResponseListener);
            requestHelper2.sendRequest(AppConstants.loginPage, loginParams);
        } else {
            DialogUtil.showMessage(this, "Every Field are mendatory!");
            loginButton.setClickable(true);
        }
    }

    /**
     * The token is stored only when the task succeeds; after a failure storage stays empty, so the
     * next onCreate tries again.
     */
    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("LoginActivity", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        storeRegistrationId(LoginActivity.this, token);
                    }
                });
    }


    /**
     * The current version code is saved beside the token, so getStoredRegistrationId can reject it
     * after an app update. commit writes synchronously on the calling thread.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getLoginPrefs(context);
        int appVersion = NavneetApp.getVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginactivity);
        CommonUtils.applyStatusBarColor(this);
        SharedPreferences pref = getSharedPreferences("Login_prefrence", MODE_PRIVATE);

        TextView textView = (TextView) findViewById(R.id.txtAppVersion);
        textView.append("" + NavneetApp.getVersionName(LoginActivity.this));

        header = (Header) findViewById(R.id.headerLogin);
        header.setButtonsVisibility(View.INVISIBLE, View.INVISIBLE);
        header.attachActivity(LoginActivity.this, null, "Back", "", "Login");

        userNameField = (EditText) findViewById(R.id.editUserName);
        passwordField = (EditText) findViewById(R.id.editPassword);

        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(loginClickListener);
        loginButton.setClickable(true);
        loginButton.setEnabled(true);

        rememberCheckBox = (CheckBox) findViewById(R.id.ckRemember);
        logoImage = (ImageView) findViewById(R.id.demoImage);

        // Pre-fill the user name and password, if saved from last time.
        String userName = pref.getString("UserName", "");
        String password = pref.getString("Password", "");
        userNameField.setText(userName);
        passwordField.setText(password);
        // Clearing and then appending leaves each field holding the saved value, or empty when
        // nothing was saved.
        userNameField.setText("");
        passwordField.setText("");
        userNameField.append(userName);
        passwordField.append(password);

        // Auto-login here does not go through checkPermissions, unlike a tap on the button.
        Boolean islogedin = pref.getBoolean("Islogin", false);
        if (islogedin) {
            attemptLogin();
        }
        // The logo is shown only when the base URL equals one fixed address.
        logoImage.setVisibility(AppConstants.baseUrl.equals("https://dev.example/") ? View.VISIBLE : View.GONE);
        // FCM registration id
        String registrationId = getStoredRegistrationId(this);
        // A new token is requested only when no id is stored for the running version.
        if (registrationId.isEmpty()) {
            fetchFcmToken();
        }

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Notification channels exist only from Android O on; creating a channel with an id that
        // already exists does not add a second one, so running this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // The subscription result is only logged, and a failure does not affect login.
        FirebaseMessaging.getInstance().subscribeToTopic("navneetSE")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = getString(R.string.msg_subscribed);
                        if (!task.isSuccessful()) {
                            msg = getString(R.string.msg_subscribe_failed);
                        }
                        Log.d("LoginActivity", msg);
                    }
                });
        try {
            // Opened from a notification: logs in with the saved credentials unless the Islogin
            // branch above already did, so the request is not sent twice.
            if (getIntent().hasExtra("push_key")) {
                if (!islogedin && userName.length() > 0 && password.length() > 0) {
                    attemptLogin();
                }

            }
        } catch (Exception ext) {
            Log.d("LoginActivity", "onCreate > Exception: " + ext);
        }

        // Starts the permission prompts at once, so they appear before the first tap.
        checkPermissions();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 11 from checkPermissions is handled. A grant asks for the next missing
        // permission, so the prompts come one after another; a denial shows a toast and the chain
        // stops until the next check.
        switch (requestCode) {
            case 11: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    Toast.makeText(this, "Cannot use this feature without requested permission", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // attemptLogin makes the button unclickable, so it is reset here when the user comes back,
        // for example from UserHomeActivity.
        loginButton.setEnabled(true);
        loginButton.setClickable(true);
    }


    @Override
    public void onResult(String result, String requestId) {
        // A cancelled request closes the login screen.
        if (result.equalsIgnoreCase(HttpPostTask.CANCEL_TEXT)) {
            finish();
            return;
        }
        Log.d("LoginActivity", "onTaskComplete > webserviceCb : " + requestId + ", result : " + result);
        String x = result.substring((result.indexOf(":") + 1), (result.indexOf(":") + 2));

        if (x.equals("1")) {

            if (result.contains("imagewidth")) {
                // Takes everything after "imagewidth:" except the last two characters; for a reply
                // ending in imagewidth:720 plus two closing characters, "720" is stored.
                String d = result.substring((result.indexOf("imagewidth:") + 11), (result.length() - 2));
                SessionPreferences.setPreference(AppConstants.imageDimensionKey, d);
            } else {
                SessionPreferences.removePreference(AppConstants.imageDimensionKey);
            }

            SessionPreferences.setUserName(userNameField.getText().toString());
            SessionPreferences.setPassword(passwordField.getText().toString());
            // Unlike the map-based reply, this path does not touch the Login_prefrence file, so
            // the auto-login flag and pre-filled values stay as they were.
            if (rememberCheckBox.isChecked()) {
                SessionPreferences.setPreference(AppConstants.userNameKey, userNameField.getText().toString());
                SessionPreferences.setPreference(AppConstants.passwordKey, passwordField.getText().toString());
            } else {
                SessionPreferences.removePreference(AppConstants.userNameKey);
                SessionPreferences.removePreference(AppConstants.passwordKey);
            }
            Intent intent = new Intent(LoginActivity.this, UserHomeActivity.class);
            if (getIntent().hasExtra("push_key")) {
                intent.putExtra("push_key", "push_key");
            }
            startActivity(intent);
        } else {
            // Skips "msg" and the one character after it and drops the last two characters; with
            // no "msg" in the reply, a fixed message is used.
            String msg = result.indexOf("msg") > -1 ? result.substring((result.indexOf("msg") + 4), (result.length() - 2)) : "Could not verify with server.";
            String visibleText = x.equals("5") ? "Update" : "Ok";
            AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setIcon(R.drawable.ic_launcher);
            ad.setTitle(AppConstants.appDisplayName);
            ad.setMessage(msg);
            ad.setButton(DialogInterface.BUTTON_POSITIVE, visibleText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only status 5 reacts to the positive button; for other statuses the button
                    // just closes the dialog.
                    if (x.equals("5")) {
                        downloadUpdate();
                    }
                }
            });
            if (x.equals("5")) {
                ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
            ad.show();
        }
    }


    /**
     * Created on the main thread in downloadUpdate and dismissed from inside the download thread.
     */
    private ProgressDialog downloadDialog;

    /**
     * Failures on close are swallowed, so cleanup in the error path cannot throw and hide the
     * first error.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Used as the click listener for the download-failure alert; onClick is empty, so the button
     * only closes the dialog.
     */
    private class OkClickListener implements DialogInterface.OnClickListener {

        int code = 0;

        public OkClickListener(int code) {
            this.code = code;
        }

        public void onClick(DialogInterface dialog, int id) {
        }

    }

    /**
     * Shows a spinner, then on a new thread streams the APK at AppConstants.apkDownloadUrl into
     * the external storage root and opens it with an ACTION_VIEW install intent through a
     * FileProvider content URI. Any exception closes both streams, dismisses the spinner and
     * messages errorHandler, which shows the failure alert on the main thread.
     */
    public void downloadUpdate() {
        downloadDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.setTitle(AppConstants.appDisplayName);
        downloadDialog.setMessage("Connecting with the server...");
        downloadDialog.show();
        new Thread(new Runnable() {
            public void run() {
                String DOWNLOAD_DIR = downloadDir;
                InputStream inputStream = null;
                OutputStream output = null;
                try {
                    URL url = new URL(AppConstants.apkDownloadUrl);
                    //open the connection and read the data from the internet
                    inputStream = url.openConnection().getInputStream();
                    //file name taken from the last part of the download URL
                    String tmpFile = AppConstants.apkDownloadUrl.substring((AppConstants.apkDownloadUrl.lastIndexOf("/") + 1));

                    //make sure the download directory exists
                    File file = new File(DOWNLOAD_DIR);
                    // mkdirs returns false when the directory already exists, so its result does
                    // not mean the write will fail.
                    boolean np = file.mkdirs();
                    // A URL ending in "/app.apk" gives the base path followed by "app.apk".
                    DOWNLOAD_DIR += tmpFile;
                    File outputFile = new File(DOWNLOAD_DIR);

                    //create a new file, specifying the path, and the filename
                    output = new BufferedOutputStream(new FileOutputStream(DOWNLOAD_DIR));

                    //this is where we will store the data read from the internet
                    byte[] buffer = new byte[1024];

                    //variable to store the length of the currently read bytes
                    int count;

                    // Copies in 1 KB chunks until read returns -1 at the end of the stream; each
                    // chunk posts the same "Downloading" text to the UI thread.
                    while ((count = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                downloadDialog.setMessage("  Downloading...  ");
                            }
                        });

                    }

                    //close the streams
                    inputStream.close();
                    output.flush();
                    output.close();
                    Thread.sleep(200);
                    downloadDialog.dismiss();

                    //create the intent to be used to execute the .apk file

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // getUriForFile needs this authority to match a provider declared for the app,
                    // and the read-grant flag lets the package installer open the content URI.
                    intent.setDataAndType(FileProvider.getUriForFile(LoginActivity.this, "androidx.multidex.provider", new File(DOWNLOAD_DIR)),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    // The streams may still be open when an exception is thrown, so both are
                    // closed here; closeQuietly skips any that are still null.
                    closeQuietly(inputStream);
                    closeQuietly(output);
                    downloadDialog.dismiss();
                    errorHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }).start();
    }
}
