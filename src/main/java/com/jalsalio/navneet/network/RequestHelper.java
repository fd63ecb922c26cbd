package com.jalsalio.navneet.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.layout.MCCActualActivity;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.LoadingDialog;

import java.util.HashMap;

/**
 * POSTs to baseUrl plus the endpoint, then routes the parsed reply to the listener or to an alert.
 */
public class RequestHelper implements ResponseCallback<String> {

    Context context = null;
    private Boolean silent = false;
    private Boolean dialogCancelable = true;
    ResultCallback listener = null;
    LoadingDialog progressDialog = null;
    int requestId;

    /**
     * Constructor of Master Request to call the WebService.
     *
     * @param context   Actual context from where request raised.
     * @param listener  Activity to notify the response.
     * @param requestId requestId
     */
    public RequestHelper(Context context, ResultCallback listener, int requestId) {
        this.context = context;
        this.listener = listener;
        this.requestId = requestId;
    }

    /**
     * Send request
     *
     * @param webserviceMethod web service end points.
     * @param params           parameters to send.
     */
    public void sendRequest(String webserviceMethod, HashMap<String, Object> params) {
        /*Request over http*/
        Log.e("Request URL = ", "==>" + AppConstants.baseUrl + webserviceMethod);
        Log.e("Request Paramters= ", "==>" + params);

        // request method 2 = POST
        HttpRequestTask requestTask = new HttpRequestTask(this.context, this, webserviceMethod, params, 2, true);

        // False for MCCActualActivity. Otherwise this takes dialogCancelable, which this class
        // never changes from true.
        requestTask.setShowDialog( context instanceof MCCActualActivity ? false : dialogCancelable);
        requestTask.execute(AppConstants.baseUrl + webserviceMethod);
    }

    // This handler will control the progress dialog
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog = new LoadingDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading....");
                progressDialog.show();
            } else {
                try {
                    if (msg.what == 2 && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {}
            }
        }
    };


    /**
     * Callback method after RAW request finish.
     *
     * @param resultCode errorCode
     * @param result     received data
     * @param webserviceMethod EndPoint
     */
    @Override
    public void onComplete(int resultCode, String result, String webserviceMethod) {
        Log.d("RequestHelper", "onTaskComplete >>>>> webserviceCb : " + webserviceMethod + ", result:" + result);
        try {
            //Method is called from post execution
            if (resultCode == 104) {
                DialogUtil.showAlert(this.context,
                        AppConstants.appDisplayName,
                        result, AppConstants.ALERT_BUTTON,
                        null, null, null);
            } else if (resultCode == 102) {
                /*
                 * In case of successful request completion.
                 * A response starting with a "req" part is cut so that it starts at the "resp" field.
                 * */
                if (result.startsWith("{\"req")) result = result.substring(result.indexOf("resp") - 2);

                /*
                 * In case of successful server response.
                 * */
                if (AppConstants.view360SeCompletePage.equalsIgnoreCase(webserviceMethod)) {
                    runInBackground(result, webserviceMethod);
                } else {
                    // A JSON array body fails this cast and falls through to the alert below.
                    HashMap responseData = (HashMap) JsonFormatter.parse(result);
                    /*Send back notification to Actual Activity*/
                    if (responseData.get("resp").toString().equalsIgnoreCase(AppConstants.screenCode1)) {
                        this.listener.onResult(webserviceMethod, responseData, this.requestId);
                    } else if (!silent) {
                        DialogUtil.showAlert(this.context,
                                AppConstants.appDisplayName,
                                responseData.get("msg").toString(), AppConstants.ALERT_BUTTON,
                                null, null, null);
                    } else {
                        this.listener.onResult(webserviceMethod, responseData, this.requestId);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("RequestHelper", "Exception: " + e);
            // Parse errors, a missing resp or msg, and cast errors all end up here as an alert
            // with the exception text.
            DialogUtil.showAlert(this.context,
                    AppConstants.appDisplayName,
                    e.getMessage(),
                    AppConstants.ALERT_BUTTON,
                    null, null, null);
        }
    }

    /**
     * This method is to process data in a separate thread.
     *
     * @param result           received data
     * @param webserviceMethod EndPoint
     */
    private void runInBackground(String result, String webserviceMethod) {
        // AsyncTask.execute(Runnable) uses the shared default executor, so this waits behind other
        // AsyncTasks.
        Runnable task = new SyncTask(this, result, webserviceMethod);
        AsyncTask.execute(task);

    }
}
