/*
 * Runs the distributor screen. Order buttons open other screens. Check-in, check-out and location
 * update each take one high-accuracy fix from the fused location provider and post it to the
 * server. Each location button checks that location is on and that fine-location permission is
 * held, records visitType, sets locationPending and calls initLocationCallback. Connecting
 * apiClient leads to onConnected, which starts updates; the first result stops them and submits.
 * Check-in first shows a selfie dialog, where selfies are uploaded before the location step and
 * their names go into the visit request. Server replies reach responseListener, which closes the
 * spinner and confirms.
 */
package com.jalsalio.navneet.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.SelfieAdapter;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.AppHelper;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ImageUploadRequest;
import com.jalsalio.navneet.util.LoadingDialog;
import com.jalsalio.navneet.util.ResultCallback;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the selfie adapter's ResultCallback and as the Google API client's connection
 * listeners, so removals from the selfie strip and connection events both arrive here.
 */
public class DistributorDetailActivity extends Activity implements ResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * These are static, so their contents outlive this activity instance. onCreate clears
     * both selfieItems and selfieFiles. The files are what get uploaded, and the items supply the
     * file names in the visit request.
     */
    public static boolean selfieUploaded;
    public static boolean isStockOrder = false;
    public static List<ThreePartRecord> selfieItems = new ArrayList<ThreePartRecord>();
    /**
     * Positions are kept parallel to selfieItems: onResult removes the same index from both lists,
     * but this list may be shorter than the item list.
     */
    public static ArrayList<File> selfieFiles = new ArrayList<>();
    /**
     * Built again by each initLocationCallback call. The same instance must be passed to
     * removeLocationUpdates for the updates it started to stop.
     */
    LocationCallback locationCallback;
    LinearLayout visitButton;
    /**
     * Last fix taken from a LocationResult. submitLocation and submitVisit read it and treat null
     * as having no fix.
     */
    Location currentLocation;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    private RequestQueue requestQueue;
    private ImageUploadRequest multiPartRequest;
    private int retryLimit = 2;
    private LoadingDialog progressDialog = null;
    /**
     * Chooses what the location result does. "LOCATION UPDATE" goes to submitLocation (req 155).
     * Any other value goes to submitVisit, where "DISTRIBUTOR_VISIT" means check-in and anything
     * else means check-out.
     */
    private String visitType = "DISTRIBUTOR_VISIT";
    /**
     * Set while a check-out or location update waits for a fix, so repeat taps return early. It is
     * cleared when the fix is submitted, when the connection fails or is suspended, or when result
     * code 100 comes back cancelled.
     */
    private boolean locationInFlight = false;
    private String locationTime;
    private String selfieRemark = "";
    /**
     * locationPending limits each button press to at most one request: the submit methods send
     * only while it is true, and they clear it first. gpsSettingsOpened is set when the user
     * accepts the turn-on-location prompt.
     */
    boolean locationPending, gpsSettingsOpened;

    /**
     * Read from session preferences in onCreate and sent as distcode in both request types.
     */
    String distributorCode = "";


    /**
     * Routes replies by the request URL that comes back as requestType. Replies for any other URL
     * are ignored and leave the spinner as it is.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onResponse(String requestType, HashMap responseObj) {
            try {
                if (requestType.equalsIgnoreCase(AppConstants.distributorVisitLocationUrl)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Check-in succeeded, so the selfies already sent are dropped; they cannot be
                    // resent or make onResume reopen the dialog.
                    selfieItems.clear();
                    selfieFiles.clear();
                    // For example, a visitType of DISTRIBUTOR_VISIT gives the check-in text and
                    // DISTRIBUTOR_OUT gives the check-out text.
                    String message = visitType.equalsIgnoreCase("DISTRIBUTOR_VISIT") ? "Distributor Check In Submitted." : "Distributor Check Out Submitted.";
                    DialogUtil.showAlert(DistributorDetailActivity.this, AppConstants.appDisplayName, message,
                            "Ok", null, null, new DismissClickListener(0));
                } else if (requestType.equalsIgnoreCase(AppConstants.sendDistributorLocationPage)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    DialogUtil.showAlert(DistributorDetailActivity.this, AppConstants.appDisplayName, "Distributor Location Submitted",
                            "Ok", null, null, new DismissClickListener(0));
                }

            } catch (Exception e) {
                // Any exception while handling a reply closes the spinner and shows the exception
                // message, so the screen is not left blocked.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("DistributorDetailActivity", "Exception: " + e);
                DialogUtil.showAlert(DistributorDetailActivity.this, AppConstants.appDisplayName, e.getMessage(),
                        AppConstants.ALERT_BUTTON, null, null, null);
            }

        }
    };

    /**
     * Called by SelfieAdapter. Action 0 removes the selfie at position, and the bounds check keeps
     * a shorter file list from throwing on removal.
     */
    @Override
    public void onResult(SelfieAdapter.SelfieViewHolder holder, int position, int action) {
        if (action == 0) {
            selfieItems.remove(position);
            if (position < selfieFiles.size()) {
                selfieFiles.remove(position);
            }

        }
    }

    /**
     * Only request code 100 is handled. RESULT_OK starts the location step through
     * initLocationCallback, and RESULT_CANCELED clears locationInFlight so a later tap is not
     * blocked.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        Log.e("DistributorDetailActivity", "User agreed to make required location settings changes.");
                        initLocationCallback();
                        break;
                    }
                    case Activity.RESULT_CANCELED:
                        Log.e("DistributorDetailActivity", "User chose not to make required location settings changes.");
                        locationInFlight = false;
                        break;
                }
                break;
        }
    }

    /**
     * Sets up the header, reads the distributor code, takes the shared Volley queue, and builds
     * the Google API client without connecting it; connecting waits for initLocationCallback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_detail);
        Header header = findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this, null,
                AppConstants.backLabel, AppConstants.menuLabel, SessionPreferences.getPreference(AppConstants.preDistributorNameKey));

        distributorCode = SessionPreferences.getPreference(AppConstants.preDistributorIdKey);
        new AppHelper(DistributorDetailActivity.this);
        requestQueue = AppHelper.getInstance().getManager();
        // Any selfies left over from a previous screen are dropped, with their files.
        selfieItems.clear();
        selfieFiles.clear();
        // Connected only when a location is needed, and onConnected then starts location updates.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        apiClient = builder.build();
        selfieUploaded = false;
        visitButton = findViewById(R.id.btnDistVisit);
    }

    /**
     * Shared click handler for the order and location buttons. New order and recent order only
     * start activities. The location buttons record visitType and set locationPending, then fall
     * through to initLocationCallback at the end. Check-in instead returns after showing the
     * selfie dialog, and unknown ids return without doing anything.
     */
    public void btnOrderClicked(View v) {
        try {
            selfieUploaded = false;
            Intent intent;
            if (v.getId() == R.id.btnNewOrder) {
                intent = new Intent(DistributorDetailActivity.this, DisNewOrderActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.btnRecentOrder) {
                intent = new Intent(DistributorDetailActivity.this, DisRecOrderListActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.btnDistVisit) {
                // If location is off, isLocationEnabled may show a prompt and the tap is dropped;
                // the user taps again after turning location on.
                if (!isLocationEnabled(DistributorDetailActivity.this)) {
                    return;
                }
                int permissionCheck = ContextCompat.checkSelfPermission(DistributorDetailActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 has no branch in onRequestPermissionsResult, so after
                    // granting permission the user must tap the button again.
                    ActivityCompat.requestPermissions(DistributorDetailActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                } else {
                    // Check-in does not set locationInFlight; a spinner appears only when the
                    // dialog uploads selfies.
                    locationPending = true;
                    visitType = "DISTRIBUTOR_VISIT";

                    AlertDialog.Builder builder = new AlertDialog.Builder(DistributorDetailActivity.this);
                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.selfi_popup, viewGroup, false);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    final LinearLayout linearLayout = dialogView.findViewById(R.id.ll_image_for_selfi);
                    // Tapping the selfie area opens SelfieActivity with type Distributor and
                    // closes this dialog. onResume reopens the dialog whenever the static selfie
                    // list is non-empty. Without camera permission, on API 23 and above, the
                    // permission is requested instead.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (ContextCompat.checkSelfPermission(DistributorDetailActivity.this, android.Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Intent inte = new Intent(DistributorDetailActivity.this, com.jalsalio.navneet.layout.SelfieActivity.class);
                                inte.putExtra("Type", "Distributor");
                                startActivity(inte);
                                dialog.dismiss();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestCameraPermission();
                            }
                        }
                    });
                    final Button submitSelfi = dialogView.findViewById(R.id.btnSubmitSelfie);
                    // With selfies, the upload runs first and its success callback starts the
                    // location step. With none, the location step starts at once. In both cases
                    // the dialog closes immediately.
                    submitSelfi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selfieItems.size() > 0) {
                                progressDialog = new LoadingDialog(DistributorDetailActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Loading...please wait.");
                                progressDialog.show();
                                uploadSelfies();
                            } else {
                                initLocationCallback();
                            }
                            dialog.dismiss();
                        }
                    });
                    final Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancel discards every gathered selfie and file, so onResume will not
                            // reopen the dialog.
                            selfieItems.clear();
                            selfieFiles.clear();
                            dialog.dismiss();

                        }
                    });

                    final RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerSelfi);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                    recyclerView.setLayoutManager(layoutManager);

                    // The adapter is given the static selfieItems list and this activity as its
                    // callback, so removals in onResult act on the same list that is shown.
                    SelfieAdapter recyclerAdapter = new SelfieAdapter(DistributorDetailActivity.this, selfieItems, this);
                    recyclerView.setAdapter(recyclerAdapter);
                    // This horizontal linear manager replaces the grid set above, so it decides
                    // the strip's layout.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Returns before initLocationCallback, so for check-in the location step
                    // starts only from the dialog's submit button.
                    return;
                }

            } else if (v.getId() == R.id.btnCheckOut) {
                if (!isLocationEnabled(DistributorDetailActivity.this)) {
                    return;
                }
                int permissionCheck = ContextCompat.checkSelfPermission(DistributorDetailActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DistributorDetailActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                } else {
                    locationPending = true;
                    visitType = "DISTRIBUTOR_OUT";
                    // A tap while a fix is pending returns here, but visitType and locationPending
                    // are already updated, so the pending fix is submitted as this latest type.
                    if (locationInFlight) {
                        return;
                    }
                    locationInFlight = true;
                    progressDialog = new LoadingDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Loading...please wait.");
                    progressDialog.show();
                }
            } else if (v.getId() == R.id.btnLocationUpdate) {
                if (!isLocationEnabled(DistributorDetailActivity.this)) {
                    return;
                }
                int permissionCheck = ContextCompat.checkSelfPermission(DistributorDetailActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DistributorDetailActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                } else {
                    locationPending = true;
                    visitType = "LOCATION UPDATE";
                    if (locationInFlight) {
                        return;
                    }
                    locationInFlight = true;
                    progressDialog = new LoadingDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Loading...please wait.");
                    progressDialog.show();
                }
            } else {
                return;
            }

            // Reached only by check-out and location update. It builds the callback and connects
            // the client.
            initLocationCallback();

        } catch (Exception ex) {
            // Errors in the handler are shown through the application context rather than through
            // this activity.
            DialogUtil.showAlert(NavneetApp.getAppContext(), AppConstants.appDisplayName, AppConstants.errorPrefix + " " + ex.getMessage(),
                    AppConstants.ALERT_BUTTON, null, null, null);

        }
    }

    /**
     * Sends every file in selfieFiles as one multipart ImageUploadRequest with type Selfie and the
     * remark. Only a successful response goes on to initLocationCallback. An error closes the
     * spinner and shows a network message, and no check-in is sent.
     */
    private void uploadSelfies() {
        try {
            // Makes sure the shared queue is running before the request is added.
            requestQueue.start();
            multiPartRequest = new ImageUploadRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    DialogUtil.showMessage(DistributorDetailActivity.this, "There is some issue with network please try after some time..!");
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    initLocationCallback();
                }
            }, DistributorDetailActivity.selfieFiles, DistributorDetailActivity.selfieFiles.size(), selfieRemark, "Selfie");
            // The tag lets the queue's cancelAll find this request.
            multiPartRequest.setTag("MultiRequest");
            // Volley's DefaultRetryPolicy takes a timeout in ms, a retry count and a backoff
            // multiplier. Here that is a 1,000,000 ms timeout, about 16.7 minutes, with no
            // retries, so a large upload is neither cut off early nor sent twice.
            multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(1000000, 0, 1f));
            requestQueue.add(multiPartRequest);
        } catch (Exception e) {

        }
    }


    /**
     * Ends the location attempt: clears locationInFlight and closes any showing spinner so the
     * buttons can be used again.
     */
    @Override
    public void onConnectionSuspended(int code) {

        locationInFlight = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does the same reset as onConnectionSuspended when the client cannot connect.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        locationInFlight = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class DismissClickListener implements DialogInterface.OnClickListener {
        int code = 0;

        public DismissClickListener(int c) {
            code = c;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // nothing further to do; the dialog closes itself
        }
    }

    /**
     * Starts the one-shot location step. connect leads to onConnected, which passes
     * locationCallback to startLocationUpdates, so the callback must be assigned by the time
     * onConnected arrives. The first result records the fix and its time, disconnects the client,
     * removes updates, and submits according to visitType.
     */
    private void initLocationCallback() {
        if (apiClient != null) {
            apiClient.connect();
        }

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A null result is ignored, and updates keep arriving until a real fix comes.
                if (locationResult == null) {
                    return;
                }

                currentLocation = locationResult.getLastLocation();

                locationTime = DateFormat.getTimeInstance().format(new Date());

                // Disconnecting lets the next initLocationCallback connect again and receive
                // onConnected again. Removing updates right after keeps later 3-second fixes from
                // submitting twice.
                if (apiClient.isConnected()) {
                    apiClient.disconnect();
                }

                stopLocationUpdates();

                if (visitType.equalsIgnoreCase("LOCATION UPDATE")) {
                    submitLocation();
                } else {
                    submitVisit();
                }
            }
        };
    }

    /**
     * Reads the airplane-mode flag. Any non-zero value counts as on, and 0 is the default when the
     * setting is absent.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Returns true at once if location is on. Otherwise, when the GPS provider is off, it shows a
     * dialog whose Yes opens the system location settings. It then returns the current state,
     * which is still false while the dialog shows, so callers drop the tap.
     */
    private boolean isLocationEnabled(Context context) {
        if (LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))) {
            return true;
        }

        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(context).setTitle("GPS not found")
                    .setMessage("Please turn on location..!")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            gpsSettingsOpened = true;
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No", null).show();
        }

        return LocationManagerCompat.isLocationEnabled(locManager);
    }

    /**
     * Uses request code 0, the only code that onRequestPermissionsResult handles. When a rationale
     * should be shown, an indefinite snackbar explains first and requests on OK; otherwise the
     * request is made at once.
     */
    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(DistributorDetailActivity.this, android.Manifest.permission.CAMERA)) {
            // Explain why the permission is needed and let the user request it again.
            Snackbar.make(findViewById(android.R.id.content), "Camera access is required for Selfie.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 0);
                }
            }).show();
        } else {
            Snackbar.make(findViewById(android.R.id.content),
                    "Requesting camera permission. Required for QR code scanner.", Snackbar.LENGTH_SHORT).show();
            // The result will be received in onRequestPermissionsResult().
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // Counts as granted only when exactly one result came back and it is granted, so
                // an empty array counts as denied. In both cases the user must tap the selfie area
                // again.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(findViewById(android.R.id.content), "Camera permission was granted. Now you can Take Selfie", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Camera permission request was denied, Can't able to Take Selfie", Snackbar.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Whenever the static selfie list holds items on resume, such as after returning from
     * SelfieActivity, the check-in button is clicked in code. This reopens the selfie dialog with
     * the current items and repeats the location and permission checks.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DistributorDetailActivity.selfieItems.size() > 0)
            visitButton.performClick();
    }

    /**
     * Stops updates only when a callback has been built, then disconnects the client, so no fix is
     * handled after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (locationCallback != null) {
            stopLocationUpdates();
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Runs once apiClient.connect succeeds, and starts updates with the callback from
     * initLocationCallback.
     */
    @Override
    public void onConnected(Bundle arg0) {
        startLocationUpdates();
    }

    /**
     * Asks for high-accuracy fixes every 3000 ms, and the first one delivered ends the flow.
     * Without fine-location permission, no updates are requested. The null looper means results
     * arrive on the calling thread's looper.
     */
    private void startLocationUpdates() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(3000);

        if (ContextCompat.checkSelfPermission(DistributorDetailActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(DistributorDetailActivity.this).requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    private void stopLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(DistributorDetailActivity.this).removeLocationUpdates(locationCallback);
    }

    /**
     * Posts the fix as req 155 with distcode, latitude, longitude and user name, and the reply
     * goes to responseListener. It closes the spinner and clears locationInFlight first. Nothing
     * is sent when there is no fix or when locationPending was already cleared.
     */
    @SuppressLint("LongLogTag")
    private void submitLocation() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        locationInFlight = false;
        if (currentLocation != null) {
            String lat = String.valueOf(currentLocation.getLatitude());
            String lng = String.valueOf(currentLocation.getLongitude());
            Log.e("LOCATION", "At Time: " + locationTime + "\nLatitude: " + lat + "\nLongitude: " + lng +
                    "\nAccuracy: " + currentLocation.getAccuracy() + "\nProvider: " + currentLocation.getProvider());

            if (lat != null && lng != null) {
                // Clearing the flag before sending keeps a second location result from posting
                // again.
                if (locationPending) {
                    locationPending = false;
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("req", "155");
                    params.put("distcode", distributorCode);
                    params.put("latitude", lat);
                    params.put("longitude", lng);
                    params.put("un", SessionPreferences.getUserName());

                    // send request
                    final RequestHelper2 helper = new RequestHelper2(DistributorDetailActivity.this, responseListener);
                    helper.sendRequest(AppConstants.sendDistributorLocationPage, params);
                }
            } else {
                Log.d("DistributorDetailActivity", "location is null ...............");
            }
        } else {
            Log.d("DistributorDetailActivity", "location is null ...............");
        }
    }

    /**
     * Posts check-in or check-out as req 154 with lat, log, in_out_flag, the phone's time, offline
     * flag N and the selfie file list. It closes the spinner and clears locationInFlight first.
     * Without network nothing is sent, though locationPending is already cleared. Without a fix it
     * logs and may report airplane mode.
     */
    @SuppressLint("LongLogTag")
    private void submitVisit() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        locationInFlight = false;

        if (currentLocation != null) {
            String lat = String.valueOf(currentLocation.getLatitude());
            String lng = String.valueOf(currentLocation.getLongitude());
            Log.e("LOCATION", "At Time: " + locationTime + "\nLatitude: " + lat + "\nLongitude: " + lng +
                    "\nAccuracy: " + currentLocation.getAccuracy() + "\nProvider: " + currentLocation.getProvider());

            if (lat == null || lng == null || lat.equalsIgnoreCase("") || lng.equalsIgnoreCase("")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogUtil.showAlert(DistributorDetailActivity.this, AppConstants.appDisplayName, "Please go in open sky and fetch Location Again.!",
                        "Ok", null, null, new DismissClickListener(0));
                return;
            }

            if (locationPending) {
                locationPending = false;
                if (NavneetApp.isNetworkConnected()) {
                    List<HashMap> fileName = new ArrayList<HashMap>();
                    // The pattern is day-month-year with 24-hour time, so 3 PM is written as hour
                    // 15.
                    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    Date date = new Date();
                    String mob_datetime = dateFormat.format(date);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("req", "154");
                    params.put("un", SessionPreferences.getUserName());
                    params.put("distcode", distributorCode);
                    params.put("lat", lat);
                    params.put("log", lng);
                    if (visitType.equalsIgnoreCase("DISTRIBUTOR_VISIT")) {
                        params.put("in_out_flag", "in");

                        // add selfie file name list
                        for (int i = 0; i < selfieItems.size(); i++) {
                            HashMap<String, Object> file_hash = new HashMap<String, Object>();
                            file_hash.put("filename", selfieItems.get(i).getFirstPart());
                            fileName.add(file_hash);
                        }

                    } else {
                        params.put("in_out_flag", "out");
                    }

                    params.put("isoffline_flag", "N");
                    params.put("mob_time", mob_datetime);
                    // listfile is always sent, and it is an empty list when there are no selfie
                    // names.
                    params.put("listfile", fileName);
                    // send request
                    final RequestHelper2 helper = new RequestHelper2(DistributorDetailActivity.this, responseListener);
                    helper.sendRequest(AppConstants.distributorVisitLocationUrl, params);
                }
            }
        } else {
            Log.d("DistributorDetailActivity", "location is null ...............");

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The airplane-mode alert needs a spinner to have been created earlier; when
            // progressDialog is null the method returns without any message.
            if (isAirplaneModeOn(DistributorDetailActivity.this)) {
                if (progressDialog == null) {
                    return;
                }
                progressDialog.dismiss();
                DialogUtil.showAlert(DistributorDetailActivity.this, AppConstants.appDisplayName, "Airplane Mode is On..!",
                        "Ok", null, null, new DismissClickListener(0));
            }
        }
    }
}
