/*
 * Sends a form request to AppConstants.baseUrl plus a page name through HttpRequestTask and turns
 * the reply into a callback on a ResponseListener, tagged with that page name. HttpRequestTask
 * reports back through onComplete, which shows errors as alerts and passes successful replies,
 * parsed by JsonFormatter into a HashMap, to the listener. Replies for view360SeCompletePage
 * instead go to processResponse, which rewrites the local graph_data table on a background thread
 * and then signals the listener with an empty map. Wherever the background path posts back to the
 * UI thread, the context must be an Activity.
 */
package com.jalsalio.navneet.network;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.layout.MCCActualActivity;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.DatabaseHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHelper2 implements ResponseCallback<String> {

    private Context context = null;
    /**
     * When false, a reply whose "resp" is not the success code is shown as an alert and the
     * listener is not called; setShowErrors(true) hands that reply to the listener instead.
     */
    private Boolean showErrors = false;
    private Boolean showProgress = true;
    private ResponseListener listener = null;


    public RequestHelper2(Context context, ResponseListener listener) {
        super();
        this.context = context;
        this.listener = listener;

    }

    // Stores the received graph data rows in the local database on a background thread.
    private void processResponse(final String body, final String tag) {

        // The JSON parsing and inserts run off the main thread, so every dialog is posted back
        // with runOnUiThread, which needs the context to be an Activity.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json =  new JSONObject(body);
                    // The "resp" value is compared as text with AppConstants.screenCode1, the same
                    // success test onComplete uses.
                    if (json.get("resp")!=null && json.get("resp").toString().equalsIgnoreCase(AppConstants.screenCode1)) {

                        try {
                            final JSONArray jsonArray = json.getJSONArray("listdata");

                            if(jsonArray!=null && jsonArray.length()>0) {
                                Log.i("RequestHelper", "onTaskComplete > Total data count: " + jsonArray.length());
                                final DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);

                                try {
                                    JSONObject resJson = null;
                                    ContentValues values = null;

                                    dbhelper.open();
                                    // All existing graph_data rows are deleted before inserting,
                                    // so each successful reply replaces the table's contents
                                    // instead of adding to them.
                                    dbhelper.delete("graph_data", null, null);

                                    int total = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        resJson = jsonArray.getJSONObject(i);
                                        values = new ContentValues();
                                        // Every row must contain all twelve keys. A missing one
                                        // throws a JSONException, the "Database error: code 1"
                                        // message is shown, and rows already inserted stay in the
                                        // table.
                                        values.put("rtid", resJson.get("rtid").toString());
                                        values.put("rt", resJson.get("rt").toString());
                                        values.put("outid", resJson.get("outid").toString());
                                        values.put("out", resJson.get("out").toString());
                                        values.put("cid", resJson.get("cid").toString());
                                        values.put("cat", resJson.get("cat").toString());
                                        values.put("pid", resJson.get("pid").toString());
                                        values.put("prd", resJson.get("prd").toString());
                                        values.put("qty", resJson.get("qty").toString());
                                        values.put("amt", resJson.get("amt").toString());
                                        values.put("prv_qty", resJson.get("prv_qty").toString());
                                        values.put("prv_amt", resJson.get("prv_amt").toString());

                                        long res = dbhelper.insert("graph_data", null, values);
                                        if (res == -1) {
                                            Log.e("RequestHelper", "onTaskComplete > Error: Faile to insert record: " + resJson.toString());
                                        }
                                        // total counts every row attempted, including ones whose
                                        // insert returned -1, so it can exceed the rows actually
                                        // stored.
                                        total++;
                                    }
                                    Log.i("RequestHelper", "onTaskComplete > Total insert count: " + total);

                                    HashMap<String, Object> resHash = new HashMap<String, Object>();

                                    // The map is empty because the data now lives in graph_data.
                                    // This call runs on the background thread, unlike the
                                    // empty-list case below, which posts to the UI thread.
                                    listener.onResponse(tag, resHash);

                                } catch (Exception e) {
                                    ((Activity) context).runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogUtil.showMessage(context, "Database error: code 1");
                                                    }
                                                }
                                    );
                                } finally {
                                    try {
                                        // Closing is attempted whether or not the inserts
                                        // succeeded, and a failure to close is ignored.
                                        dbhelper.close();
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                ((Activity) context).runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty "listdata" leaves the table untouched and
                                                // still notifies the listener.
                                                HashMap<String, Object> resHash = new HashMap<String, Object>();

                                                listener.onResponse(tag, resHash);
                                            }
                                        }
                                );
                            }
                        } catch (Exception e) {
                            ((Activity) context).runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.showMessage(context, "Database error: code 2");
                                        }
                                    }
                            );
                        }

                    } else {

                        String msg = "";
                        try {
                            // Without a "msg" field, the exception's own message is shown instead.
                            msg = json.get("msg").toString();
                        } catch(Exception e) {
                            msg = e.getMessage();
                        }

                        final String errMsg = msg;
                        ((Activity) context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.showMessage(context, errMsg);
                                    }
                                }
                        );
                    }
                } catch (Exception e) {
                    Log.e("RequestHelper", "Exception: "+e);
                    ((Activity) context).runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.showMessage(context, e.getMessage());
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Logs the request and posts the parameters to baseUrl + pageName; pageName is also handed to
     * the task, and listeners such as AddPotentialActivity compare the tag they receive with the
     * page name.
     */
    public void sendRequest(String pageName, HashMap<String, Object> hash) {
        Log.e("Request URL = ", "==>" + AppConstants.baseUrl + pageName);
        Log.e("Request Paramters= ", "==>" + hash);

        HttpRequestTask taskPost = new HttpRequestTask(context, this, pageName, hash, 2, true);
        // The progress dialog is suppressed when the caller is MCCActualActivity; otherwise
        // showProgress decides, and it is true unless changed.
        taskPost.setShowDialog(context instanceof MCCActualActivity?false:this.showProgress);
        taskPost.execute(AppConstants.baseUrl + pageName);
    }


    @Override
    public void onComplete(int resCode, String result, String webserviceCb) {
        Log.d("RequestHelper", "onTaskComplete >>>>> webserviceCb : " + webserviceCb + ", result:" + result);

        try {
            // Code 104 shows the result text itself as an alert and never reaches the listener;
            // codes other than 104 and 102 are ignored.
            if (resCode == 104) {
                DialogUtil.showAlert(context, AppConstants.appDisplayName, result, AppConstants.ALERT_BUTTON, null, null, null);
            } else if (resCode == 102) {
                HashMap<String, Object> resHash = null;

                // Text before the first "resp" is dropped, keeping the two characters just before
                // it; for example {"req":"97"}{"resp":"1"} becomes {"resp":"1"} before parsing.
                if (result.startsWith("{\"req")) {
                    result = result.substring(result.indexOf("resp") - 2);
                }

                // Only this page takes the background database path; replies for all other pages
                // are parsed right here.
                if (AppConstants.view360SeCompletePage.equalsIgnoreCase(webserviceCb)) {  // Large data is processed on a background thread.
                    processResponse(result, webserviceCb);
                } else {
                    resHash = (HashMap<String, Object>) JsonFormatter.parse(result);
                    // A reply without "resp", or a failed one without "msg", throws a
                    // NullPointerException that the catch below turns into an alert.
                    if (resHash.get("resp").toString().equalsIgnoreCase(AppConstants.screenCode1)) {
                        this.listener.onResponse(webserviceCb, resHash);
                    } else {
                        if (!showErrors) {
                            DialogUtil.showAlert(context, AppConstants.appDisplayName, resHash.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, null);
                        } else {
                            this.listener.onResponse(webserviceCb, resHash);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("RequestHelper", "Exception: "+e);
            DialogUtil.showAlert(context, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    /**
     * Changes how onComplete treats non-success replies (see showErrors); it takes effect only if
     * set before the reply arrives.
     */
    public void setShowErrors(Boolean showErrors) {
        this.showErrors = showErrors;
    }

}
