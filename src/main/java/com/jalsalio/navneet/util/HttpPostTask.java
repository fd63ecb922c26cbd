/*
 * Runs one form-encoded HTTP POST off the UI thread and hands the response text, with the caller's
 * request tag, to a ResponseCallback. execute takes the URL as the first parameter and the body as
 * the second. onPreExecute shows a cancelable loading dialog, or cancels the task at once when no
 * Wi-Fi or mobile network is connected. A cancel from either path reaches the listener as
 * CANCEL_TEXT through onCancelled instead of onPostExecute.
 */
package com.jalsalio.navneet.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.jalsalio.navneet.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpPostTask extends AsyncTask<String, Void, String> {

    /**
     * Passed to the listener as the result when the task is cancelled, so callers can compare
     * against it.
     */
    public static String CANCEL_TEXT = "Cancel";
    private ResponseCallback<String> listener = null;
    private String requestTag = "";
    private Context context = null;
    private ProgressDialog progressDialog = null;

    public HttpPostTask(Context context, ResponseCallback<String> listener, String requestTag) {
        this.context = context;
        this.listener = listener;
        this.requestTag = requestTag;
    }

    /**
     * Checks each network whose type name is WIFI or MOBILE and returns true if any of them is
     * connected and available; networks of other types are ignored.
     */
    private boolean isNetworkAvailable() {
        boolean isconnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : netInfos)
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") || networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (networkInfo.isConnected() && networkInfo.isAvailable())
                        isconnected = true;
        }
        return isconnected;
    }


    @Override
    protected String doInBackground(String... params) {
        // Stays "Error" if anything throws, so on failure the listener gets that string rather
        // than null.
        String result = "Error";
        HttpResponse response = null;

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8");
        // Allows 40 seconds to connect and 40 seconds of waiting for data on the socket.
        HttpConnectionParams.setConnectionTimeout(httpParams, 40 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 40 * 1000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        Log.d("NavneetAppAsyncTask","doInBackground > params[0] : " + params[0]);
        HttpPost httpPost = new HttpPost(params[0]);
        try {
            Log.d("NavneetAppAsyncTask","doInBackground > params[1] : " + params[1]);
            StringEntity stringEntity = new StringEntity(params[1], "UTF-8");
            httpPost.setEntity(stringEntity);
            httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
            response = httpClient.execute(httpPost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer responseInfo = new StringBuffer("");
            String line = "";
            String lineSeparator = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                // Each line is followed by the platform line separator, so the result ends with
                // one.
                responseInfo.append(line + lineSeparator);
            }
            reader.close();
            result = responseInfo.toString();
        } catch (ClientProtocolException e) {
            Log.e("NavneetAppAsyncTask", "ClientProtocolException : " + e);
        } catch (IOException e) {
            Log.e("NavneetAppAsyncTask", "IOException : " + e);
        } catch (Exception e) {
            Log.e("NavneetAppAsyncTask", "Exception : " + e);
        } finally {
            // Shutting down the connection manager in finally releases the client's connections on
            // both success and failure.
            httpClient.getConnectionManager().shutdown();
        }
        Log.e("NavneetAppAsyncTask", "result: " + result);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // progressDialog is created only when the network check passed; a task cancelled in
        // onPreExecute goes to onCancelled instead of here.
        progressDialog.cancel();

        listener.onResult(result, requestTag);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i("NavneetAppAsyncTask", "task onCancelled");
        listener.onResult(CANCEL_TEXT, requestTag);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e("NavneetAppAsyncTask",""+isNetworkAvailable());
        if(isNetworkAvailable()) {
            progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
            progressDialog.setMessage("   Loading...       ");
            progressDialog.isIndeterminate();
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog cancels the task, so the result is delivered as
                    // CANCEL_TEXT through onCancelled.
                    cancel(true);
                }
            });
        }
        else {
            cancel(true);
        }
    }
}
