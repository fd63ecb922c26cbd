package com.jalsalio.navneet.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.util.LoadingDialog;
import com.jalsalio.navneet.util.TlsSocketFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Runs one GET or POST off the UI thread and hands the result code and body to the callback on the
 * UI thread. The codes are 102 when a body was read, 103 on failure or when there is no body, and
 * 104 when offline.
 */
public class HttpRequestTask extends AsyncTask<String, Void, String> {

    private HttpClient httpClient;
    private HttpPost postRequest;
    private HttpGet getRequest;
    private HttpResponse response;
    private String tag = "AsyncUrlRequest";
    private ResponseCallback<String> callback = null;
    private LoadingDialog progressDialog = null;

    private String result = "";
    private String url = "";
    private HashMap<String, Object> params = null;

    /**
     * Starts at 103 so that a response without an entity, or any exception, is reported as a
     * failure.
     */
    public int resultCode = 103;
    private Boolean connected = false;

    private ConnectivityChecker connectivityChecker;
    private Boolean showDialog = true;
    private int requestMethod = 1;

    /**
     * Task runner to perform HTTP Get/Post request.
     *
     * @param context         Calling context.
     * @param callback        Listener to receive the messages/responses.
     * @param url             URL to be call
     * @param params          parameters to be passed in request.
     * @param reqMethod       HTTP request method (1 = GET, otherwise POST)
     * @param isProcessDialog Whether to show the loading dialog; setShowDialog can change it before execute.
     */
    public HttpRequestTask(
            Context context,
            ResponseCallback<String> callback,
            String url,
            HashMap<String, Object> params,
            int reqMethod,
            boolean isProcessDialog
    ) {
        this.callback = callback;
        this.url = url;
        if (params != null) {
            this.params = params;
        }
        this.requestMethod = reqMethod;

        // This runs before any setShowDialog call can happen, so showDialog is still true here and
        // the dialog is always created.
        if (showDialog) {
            progressDialog = new LoadingDialog(context, R.style.AppDialogTheme);
            progressDialog.setCancelable(false);
        }

        // Connectivity is only sampled later, in onPreExecute.
        connectivityChecker = new ConnectivityChecker(context);
        this.showDialog = isProcessDialog;
    }

    /**
     * Create HTTP client.
     *
     * @return HttpClient
     */
    private DefaultHttpClient createHttpClient() {
        // Each call builds a new client and connection manager, so nothing is shared between
        // tasks.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));

        /** Setting up max limit of connections **/
        HttpParams httpParam = new BasicHttpParams();
        httpParam.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
        /** Setting max connections per route. **/
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
        httpParam.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, connPerRoute);
        // Expect: 100-continue is off, so a POST body is sent at once without waiting for an
        // interim response.
        httpParam.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        HttpProtocolParams.setVersion(httpParam, HttpVersion.HTTP_1_1);
        SingleClientConnManager cm = new SingleClientConnManager(httpParam, schemeRegistry);
        return new DefaultHttpClient(cm, httpParam);
    }

    @Override
    protected String doInBackground(String... params) {

        // connected was set in onPreExecute, which AsyncTask always runs before this method.
        if (connected) {
            try {
                // params[0] is the URL passed to execute(). this.params holds the request
                // parameters.
                String strUrl = params[0];
                httpClient = createHttpClient();
                /*
                 * GET appends the parameters to the URL as a query string,
                 * POST sends them as a JSON body.
                 */

                if (requestMethod == 1) {
                    // Pairs are appended URL-encoded, and keep a trailing "&", so the
                    // URL must already end in "?" or "&". For example, {a=1,b=2} gives
                    // "...a=1&b=2&", in HashMap order.
                    if (this.params != null) {
                        List<String> keys = new ArrayList<>(this.params.keySet());
                        for (String key : keys) {
                            strUrl += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.params.get(key)), "UTF-8") + "&";
                        }
                    }

                    Log.d(tag, "strUrl: " + strUrl);
                    HttpParams getParameters = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(getParameters, 40 * 1000);
                    HttpConnectionParams.setSoTimeout(getParameters, 40 * 1000);
                    this.getRequest = new HttpGet(strUrl);
                    this.response = httpClient.execute(getRequest);

                } else {
                    this.postRequest = new HttpPost(strUrl);
                    /** Setting up Timeout-Connection **/
                    HttpParams httpParameters = httpClient.getParams();
                    /*
                     * Set the timeout in milliseconds until a connection is established.
                     */
                    int connectionTimeoutMillis = 40 * 1000;
                    // The same timeout applies to connecting and to waiting for data.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeoutMillis);
                    HttpConnectionParams.setSoTimeout(httpParameters, connectionTimeoutMillis);

                    // A null or empty map sends a POST with no body.
                    if (this.params != null && this.params.size() > 0) {
                        JSONObject jsonObj;
                        // A "json_data" entry must hold a JSONObject and becomes the whole body.
                        // All other entries are then ignored.
                        if (this.params.containsKey("json_data")) {
                            jsonObj = (JSONObject) this.params.get("json_data");
                        } else {
                            jsonObj = new JSONObject(this.params);
                        }

                        Log.d(tag, "===============>REQUEST: " + jsonObj.toString());
                        StringEntity se = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
                        se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=utf-8"));
                        this.postRequest.setEntity(se);
                    }

                    /*Executing POST request */
                    this.response = httpClient.execute(this.postRequest);
                }

                HttpEntity entity = this.response.getEntity();
                if (entity != null) {
                    InputStream inputStream = entity.getContent();
                    BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sBuilder = new StringBuilder();

                    String line;
                    // Lines are rejoined with "\n", so a non-empty result always ends in a
                    // newline.
                    while ((line = buffReader.readLine()) != null) {
                        sBuilder = sBuilder.append(line + "\n");
                    }
                    /*HTTP request done successfully and got data*/
                    this.resultCode = 102;
                    // 102 depends only on an entity being present. Any HTTP status that comes with
                    // a body gets it.
                    this.result = sBuilder.toString();
                    inputStream.close();
                }
            } catch (UnknownHostException e) {
                Log.e(tag, " doInBackground > UnknownHostException : " + e, e);
                this.resultCode = 103;
                // The result becomes the exception message, which may be null.
                this.result = e.getMessage();
            } catch (Exception e) {
                Log.e(tag, " doInBackground > Exception : " + e, e);
                this.resultCode = 103;
                this.result = e.getMessage();
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        } else {
            this.resultCode = 104;
            // This fixed text is what the callback receives as the result when the code is 104.
            return "No internet found. Check your connection and try again.";
        }
        return this.result;
    }

    /**
     * set showDialog value
     *
     * @param showDialog loading dialog.
     */
    public void setShowDialog(Boolean showDialog) {
        this.showDialog = showDialog;
    }

    /*
     * Override method of AsyncTask class.
     * This method will be call on complete of background tasks.
     * */
    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed before the callback runs, so the callback can show its own
        // dialogs. Exceptions thrown by the callback are only printed.
        super.onPostExecute(result);
        try {
            if (this.progressDialog != null) {
                progressDialog.dismiss();
            }

            this.callback.onComplete(this.resultCode, result, this.url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Override method of AsyncTask class.
     * This method will be call when the task is cancelled.
     * */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            // A cancelled task only closes the dialog. The callback is never called.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /*
     * Override method of AsyncTask class.
     * This method will be call before HTTP request.
     * */
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread. Connectivity is checked once here and drives doInBackground.
        if (this.progressDialog != null && showDialog) {
            this.progressDialog.setMessage("Loading....");
            this.progressDialog.show();
        }

        this.connected = connectivityChecker.isConnected();
    }
}
