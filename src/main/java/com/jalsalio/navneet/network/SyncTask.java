/*
 * Handles a successful response on a worker thread once RequestHelper.runInBackground passes it to
 * AsyncTask.execute. It checks the resp field, replaces the graph_data rows with the listdata
 * entries, and then reports to the listener. Handler message 1 shows the loading dialog and
 * message 2 dismisses it. Alerts go through Runnables posted with runOnUiThread, so the context
 * must be an Activity.
 */
package com.jalsalio.navneet.network;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Log;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.util.DatabaseHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class SyncTask implements Runnable {
    final RequestHelper requestHelper;
    final String result;
    final String url;

    SyncTask(RequestHelper requestHelper, String result, String url) {
        this.requestHelper = requestHelper;
        this.result = result;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            requestHelper.handler.sendEmptyMessage(1);
            JSONObject objJson = new JSONObject(result);
            // org.json get throws on an absent key, so a response without resp goes to the outer
            // catch and ShowExceptionMessage; the comparison ignores case.
            if (objJson.get("resp") == null || !objJson.get("resp").toString().equalsIgnoreCase(AppConstants.screenCode1)) {
                String msg;
                try {
                    // A missing msg falls back to the JSONException text.
                    msg = objJson.get("msg").toString();
                } catch (Exception e) {
                    msg = e.getMessage();
                }

                ((Activity) requestHelper.context).runOnUiThread(new ShowMessage(this, msg));
                // The finally block below still runs, so the dialog is dismissed.
                return;
            }

            // get data from server
            try {
                // getJSONArray throws when listdata is absent or not an array, which leads to
                // ShowDbErrorTwo; an empty array leaves the table untouched.
                JSONArray jsonArray = objJson.getJSONArray("listdata");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    ((Activity) requestHelper.context).runOnUiThread(new NotifyEmptyResult(this));
                    return;
                }

                Log.i("RequestHelper", "onTaskComplete > Total data count: " + jsonArray.length());

                // Performed Transaction in Database.
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(requestHelper.context);
                try {
                    dbHelper.beginTransaction();

                    // Resetting the existing data.
                    dbHelper.delete("graph_data", null, null);

                    // iterate data and insert in loop
                    int countInsert = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjData = jsonArray.getJSONObject(i);
                        ContentValues cvData = new ContentValues();

                        // All twelve keys must be present in each row; a missing one throws, stops
                        // the loop at that row and posts ShowDbErrorOne.
                        cvData.put("rtid", jsonObjData.get("rtid").toString());
                        cvData.put("rt", jsonObjData.get("rt").toString());
                        cvData.put("outid", jsonObjData.get("outid").toString());
                        cvData.put("out", jsonObjData.get("out").toString());
                        cvData.put("cid", jsonObjData.get("cid").toString());
                        cvData.put("cat", jsonObjData.get("cat").toString());
                        cvData.put("pid", jsonObjData.get("pid").toString());
                        cvData.put("prd", jsonObjData.get("prd").toString());
                        cvData.put("qty", jsonObjData.get("qty").toString());
                        cvData.put("amt", jsonObjData.get("amt").toString());
                        cvData.put("prv_qty", jsonObjData.get("prv_qty").toString());
                        cvData.put("prv_amt", jsonObjData.get("prv_amt").toString());

                        long res = dbHelper.insert("graph_data", null, cvData);
                        // A failed insert is only logged and countInsert still grows, so 5 rows
                        // with one failure still log a total of 5.
                        if (res == -1) {
                            Log.e("RequestHelper", "onTaskComplete > Error: Faile to insert record: " + jsonObjData.toString());
                        }
                        countInsert++;
                    }
                    Log.i("RequestHelper", "onTaskComplete > Total insert count: " + countInsert);

                    HashMap responseData = new HashMap();
                    // Called directly on this worker thread rather than posted to the UI thread;
                    // the map is empty because the data now sits in graph_data.
                    requestHelper.listener.onResult(url, responseData, requestHelper.requestId);
                } catch (Exception e) {
                    ((Activity) requestHelper.context).runOnUiThread(new ShowDbErrorOne(this));
                } finally {
                    try {
                        dbHelper.close();
                    } catch (Exception ignored) { }
                }
            } catch (Exception e) {
                ((Activity) requestHelper.context).runOnUiThread(new ShowDbErrorTwo(this));
            }
        } catch (Exception e) {
            Log.e("RequestHelper", "Exception: " + e);
            ((Activity) requestHelper.context).runOnUiThread(new ShowExceptionMessage(this, e));
        } finally {
            // Runs on every path, including the early returns, so message 2 always follows the
            // message 1 sent at the start.
            requestHelper.handler.sendEmptyMessage(2);
        }
    }
}
