/*
 * Runs the action screen for one outlet. It loads the outlet's details from the server on resume
 * and forwards them to other screens. It also records check-in, check-out and outlet location with
 * the device's position. Each visit button sets visitType and pendingLocationSubmit and then calls
 * createLocationCallback. That method connects the GoogleApiClient, and onConnected starts fused
 * location updates. The first fix stops updates and goes to submitLocationUpdate or submitVisit.
 * Check-ins made without network go into a Room table through RetailerAsyncTask, and after each
 * details load those rows are replayed one at a time by offlineSubmit, each server reply
 * triggering a delete and an advance of offlineIndex.
 */
package com.jalsalio.navneet.layout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.room.RoomDatabase;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.snackbar.Snackbar;
import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.Room.CheckIn;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.SelfieAdapter;
import com.jalsalio.navneet.model.MessageResponse;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.AppHelper;
import com.jalsalio.navneet.util.CartSession;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ImageUploadRequest;
import com.jalsalio.navneet.util.LoadingDialog;
import com.jalsalio.navneet.util.ResponseCallback;
import com.jalsalio.navneet.util.ResultCallback;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the callback for HttpPostTask results (onResult(String, String)), for GoogleApiClient
 * connection events, and for SelfieAdapter row actions (onResult with a holder).
 */
public class NewRetailerAction extends Activity implements ResponseCallback<String>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
    private static final String TAG = "NewRetailerAction";

    /**
     * The four dialog-type codes are compared inside ButtonClickListener.onClick to choose a
     * branch. Alerts built with 0 or -1 match none of them, so their buttons run no branch.
     */
    private int removeDialogType = 1;

    private int noOpDialogType = 2;

    private int loadingDialogType = 3;

    private int orderDialogType = 4;

    /**
     * Bound in onCreate and given a back button titled with retailerName.
     */
    private Header header = null;

    /**
     * Read from the launching intent's extras in onCreate and sent as "outid" in every request.
     * retailerId keeps its "" default when the extras are missing, and onResume then skips the
     * details request.
     */
    private String retailerId = "", retailerName = "";

    /**
     * Comes from the "RouteNAme" extra. It is copied into CartSession and passed to the edit
     * screen as "RouteNAME".
     */
    public String routeName;

    /**
     * The outlet detail fields below start empty and are filled from the getOutletPage response.
     * btnEditRetailer passes them all to AddOutLetActivity, so before that response arrives the
     * edit screen gets empty strings.
     */
    private String outletAddress = "";
    private String pincode = "";
    private String contactPerson = "";
    private String contactNumber = "";
    private String contactNumber2 = "";
    private String contactTelephone = "";
    private String contactEmail = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * Built by appending, not assigning, in the details response. It is rebuilt from "outadd"
     * onward by the HttpPostTask "GetOutlet" result.
     */
    private String fullAddress = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String birthDate = "";
    private String marriageDate = "";
    private String locationHide = "";
    private String designationCode = "";
    private String cityCode = "";
    private String districtCode = "";
    private String regionCode = "";
    private String classCode = "";
    private String shopTypeCode = "";
    private String listingTypeCode = "";

    /**
     * Shared by every flow on the screen. Each new flow replaces the field, and later dismiss or
     * cancel calls act on whichever dialog the field holds at that moment.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Set when the user leaves for the location settings screen. The next onResume takes its else
     * branch, which clears the flag again, so it covers exactly one resume.
     */
    boolean skipResume = false;

    /**
     * Volley multipart request built by submitSelfies. requestQueue is the shared queue that
     * AppHelper hands out in onCreate.
     */
    private ImageUploadRequest uploadRequest;

    private com.android.volley.RequestQueue requestQueue;

    /**
     * Static, so it outlives this activity instance. onCreate, the check-in response and the
     * selfie dialog's Cancel button clear it. When it is non-empty on resume, the selfie dialog is
     * reopened.
     */
    public static List<ThreePartRecord> selfieList = new ArrayList<>();


    /**
     * Hidden in onCreate when the "LocationApproval" extra equals "YES" (any case).
     */
    private LinearLayout locationUpdateButton;

    LinearLayout retailerVisitButton;
    private String locationApproval;


    /**
     * The fix most recently delivered to locationCallback. submitVisit, submitLocationUpdate and
     * the "Insert" task read their coordinates from it.
     */
    Location lastLocation;

    MessageResponse messageResponse;

    /**
     * Built in onCreate with the location API. connect() is called from createLocationCallback,
     * and the client is disconnected again as soon as a fix arrives.
     */
    GoogleApiClient apiClient;

    LocationRequest locationRequest;

    /**
     * While true, the check-out and location-update buttons set their flags but stop before
     * requesting a fix. submitVisit resets it, and so does a cancelled result for request code
     * 100.
     */
    private boolean locationDialogShown = false;

    /**
     * Chooses both where a fix is sent and which in_out_flag it carries. "LOCATION UPDATE" goes to
     * submitLocationUpdate, "RETAILER_VISIT" is a check-in, and any other value such as
     * "RETAILER_OUT" is a check-out.
     */
    private String visitType = "RETAILER_VISIT";

    /**
     * Room database holding offline check-ins. It is built in onCreate and closed in onDestroy.
     */
    SEDatabase database;

    /**
     * Set true while offline records are being replayed, and set false once the last one has been
     * deleted.
     */
    boolean offlineSyncing;

    /**
     * Set by a visit button and cleared by the first submit that reads it, so one button press
     * sends at most one location request.
     */
    boolean pendingLocationSubmit;

    /**
     * Wall-clock time of the last fix, formatted for the log message only. offlineIndex is the
     * position in offlineRecords being replayed, and it advances only after that record's delete
     * finishes.
     */
    private String locationTime;
    private int offlineIndex = 0;

    /**
     * Replaced on every createLocationCallback call. Both startLocationUpdates and
     * stopLocationUpdates use whichever instance the field holds at the time.
     */
    com.google.android.gms.location.LocationCallback locationCallback;

    /**
     * Handles RequestHelper2 replies. It branches on the URL that was called, compared without
     * regard to case, and each page gets its own handling.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String url, HashMap data) {

            try {

                // Outlet details reply. The data map's values are copied into the detail fields,
                // and every key is optional.
                if (url.equalsIgnoreCase(AppConstants.getOutletPage)) {
                    Log.e("Response URL ==>", "==" + AppConstants.getOutletPage);
                    Log.e("Response DATA ==> ", data + "");


                    // A missing or null "locationhide" leaves the old value, and a failure while
                    // reading it resets the field to "".
                    try {
                        if (data.containsKey("locationhide") && data.get("locationhide") != null)
                            locationHide = data.get("locationhide").toString();
                    } catch (Exception e) {
                        locationHide = "";
                    }
                    try {
                        if (data.containsKey("add1"))
                            address1 = data.get("add1").toString().trim();
                        if (data.containsKey("add2"))
                            address2 = data.get("add2").toString().trim();
                        if (data.containsKey("add3"))
                            address3 = data.get("add3").toString().trim();
                        // Each present part adds a space and its trimmed value to whatever
                        // fullAddress already holds. Example: starting from "", with city "Pune"
                        // and state "MH" and no district, the result is " Pune MH".
                        if (data.containsKey("city"))
                            fullAddress = fullAddress + " "
                                    + data.get("city").toString().trim();
                        if (data.containsKey("district"))
                            fullAddress = fullAddress + " "
                                    + data.get("district").toString().trim();
                        if (data.containsKey("state"))
                            fullAddress = fullAddress + " "
                                    + data.get("state").toString().trim();
                        Log.d(TAG, "GetOutlet > fullAddress: " + fullAddress);
                    } catch (Exception e) {
                        Log.e(TAG, "GetOutlet > fullAddress Exception: " + e.getMessage());
                    }
                    // Any exception here stops the remaining assignments. Fields set before the
                    // failing key keep their new values, and the later fields keep their old ones.
                    try {
                        if (data.containsKey("outadd"))
                            outletAddress = data.get("outadd").toString().trim();
                        if (data.containsKey("pin"))
                            pincode = data.get("pin").toString().trim();
                        if (data.containsKey("cp"))
                            contactPerson = data.get("cp").toString().trim();
                        if (data.containsKey("cno"))
                            contactNumber = data.get("cno").toString().trim();
                        if (data.containsKey("cemail"))
                            contactEmail = data.get("cemail").toString().trim();
                        if (data.containsKey("cbirthdate"))
                            birthDate = data.get("cbirthdate").toString().trim();
                        if (data.containsKey("cmarriagedate"))
                            marriageDate = data.get("cmarriagedate").toString().trim();
                        if (data.containsKey("latitude"))
                            latitude = data.get("latitude").toString().trim();
                        if (data.containsKey("longitude"))
                            longitude = data.get("longitude").toString().trim();
                        if (data.containsKey("Contact_desig_code"))
                            designationCode = data.get("Contact_desig_code").toString().trim();

                        if (data.containsKey("listtypecode"))
                            listingTypeCode = data.get("listtypecode").toString().trim();
                        if (data.containsKey("shoptypecode"))
                            shopTypeCode = data.get("shoptypecode").toString().trim();
                        // The image lists are cast unchecked from the response map and later
                        // passed as Serializable extras to the edit screen.
                        if (data.containsKey("lstimage_Shop"))
                            shopImages = (ArrayList<HashMap<String, Object>>) data.get("lstimage_Shop");
                        if (data.containsKey("retclasscode"))
                            classCode = data.get("retclasscode").toString().trim();
                        if (data.containsKey("lstimage_VisitCard"))
                            visitCardImages = (ArrayList<HashMap<String, Object>>) data.get("lstimage_VisitCard");
                        if (data.containsKey("lstimage_Logo"))
                            logoImages = (ArrayList<HashMap<String, Object>>) data.get("lstimage_Logo");

                        if (data.containsKey("citycode"))
                            cityCode = data.get("citycode").toString().trim();
                        if (data.containsKey("districtcode"))
                            districtCode = data.get("districtcode").toString().trim();
                        if (data.containsKey("regioncode"))
                            regionCode = data.get("regioncode").toString().trim();

                        Log.d(TAG, "GetOutlet > retailerAdd: " + outletAddress + ", contactPerson: " + contactPerson + ", contactNumber: " + contactNumber + ", contactEmail: " + contactEmail);
                        // The contact label is updated only when all the parsing above succeeded,
                        // because it sits inside the same try block.
                        TextView contactPersonText =(TextView) findViewById(R.id.contactRetailerText);
                        contactPersonText.setText("Contact Retailer: " + contactNumber);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e);
                    }
                    // With details loaded, the stored offline check-ins are read so that replay
                    // can begin.
                    new RetailerAsyncTask().execute("GetList");

                } else if (url.equalsIgnoreCase(AppConstants.retailerVisitLocationUrl)) {
                    // Check-in or check-out accepted. The selfies are cleared so the next onResume
                    // does not reopen the selfie dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    selfieList.clear();
                    String alertMessage = "";
                    // Any visitType other than "RETAILER_VISIT" gets the check-out text.
                    if (visitType.equalsIgnoreCase("RETAILER_VISIT"))
                        alertMessage = "Retailer Check In Submitted.";
                    else
                        alertMessage = "Retailer Check Out Submitted.";

                    DialogUtil.showAlert(NewRetailerAction.this, AppConstants.appDisplayName, alertMessage, "Ok", null, null, new ButtonClickListener(0));

                } else if (url.equalsIgnoreCase(AppConstants.sendOutletLocationPage)) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String alertMessage = "Outlet Location Submitted";
                    DialogUtil.showAlert(NewRetailerAction.this, AppConstants.appDisplayName, alertMessage, "Ok", null, null, new ButtonClickListener(0));

                }else if(url.equalsIgnoreCase(AppConstants.retailerImagePage)){
                    createLocationCallback();
                }


            } catch (Exception ex) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Log.e(TAG, "Exception: " + ex);
                DialogUtil.showAlert(NewRetailerAction.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    /**
     * Reads the airplane-mode setting, using 0 when the setting is absent. Any non-zero value
     * counts as on.
     */
    private static boolean isAirplaneModeOn(Context context) {

        return Settings.System.getInt(context.getContentResolver(),Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Returns true at once when location is enabled. Otherwise it shows the "turn on location"
     * dialog, but only if the GPS provider is also off. The dialog does not block, so the value
     * returned is checked right away; callers then abort, and the user must press the button again
     * after changing settings.
     */
    private boolean checkGpsEnabled(Context context) {
        if (androidx.core.location.LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))) {
            return true;
        }
        LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled) {
            // Build the alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("GPS not found");
            builder.setMessage("Please turn on location..!");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // skipResume makes the resume after the settings screen take onResume's else
                    // branch.
                    NewRetailerAction.this.skipResume = true;
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton("No", null);
            builder.show();
        }
        // Location was found off above, so this second check reports the state at this moment, not
        // after the user's choice in the dialog.
        return androidx.core.location.LocationManagerCompat.isLocationEnabled(mlocManager);
    }
    /**
     * Action 0 removes a selfie. The same index is removed from selfieFiles when it exists there,
     * which keeps the two lists aligned by position. Other action ids are ignored.
     */
    @Override
    public void onResult(SelfieAdapter.SelfieViewHolder holder, int position, int actionId) {
        if (actionId == 0) {
            selfieList.remove(position);
            if (position < selfieFiles.size()) {
                selfieFiles.remove(position);
            }
        }
    }
    /**
     * Both branches ask for the camera with request code 0, whose result is handled in
     * onRequestPermissionsResult. The rationale branch waits for the user to tap OK on a snackbar
     * that stays until dismissed.
     */
    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Camera access is required for Selfie.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                }
            });
            snackbar.show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Requesting camera permission. Required for QR code scanner.", Snackbar.LENGTH_SHORT).show();
            // Request the permission. The result will be received in onRequestPermissionsResult().
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }
    /**
     * Chooses the action by the tapped view's id. Branches that only open a screen set intent and
     * fall through to the single startActivity at the end. Branches that call, show dialogs or
     * request location act directly and leave intent null.
     */
    public void btnActionClicked(View view) {
        Log.e(TAG, "btnActionClicked...");
        if (view.getId() == R.id.btnNewOrder) {
            checkNewOrder();
        } else {
            Intent intent = null;
            // Opens the 360 view in category mode for this outlet.
            if (view.getId() == R.id.btnRetailer360) {
                intent = new Intent(this, Retailer360ViewActivity.class);
                intent.putExtra("view_type", Retailer360ViewActivity.CATEGORY_VIEW);

                intent.putExtra("From", "Edit");
                intent.putExtra("RetailerId", retailerId);
                intent.putExtra("RetailerName", retailerName);

            } else if (view.getId() == R.id.btnEditRetailer) {
                // Passes every loaded detail so the edit screen can prefill itself. The image
                // lists go as Serializable extras.
                intent = new Intent(this, AddOutLetActivity.class);

                intent.putExtra("From", "Edit");
                intent.putExtra("RetailerId", retailerId);
                intent.putExtra("RetailerName", retailerName);
                intent.putExtra("RetailerAdd", outletAddress);
                intent.putExtra("Pincode", pincode);
                intent.putExtra("ContactPerson", contactPerson);
                intent.putExtra("ContactNumber", contactNumber);
                intent.putExtra("ContactNumber2", contactNumber2);
                intent.putExtra("ContactTelePhone", contactTelephone);
                intent.putExtra("ContactEmail", contactEmail);
                intent.putExtra("BirthDate", birthDate);
                intent.putExtra("MarriageDate", marriageDate);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("locationHide", locationHide);
                intent.putExtra("FullAddress", fullAddress);
                intent.putExtra("address1", address1);
                intent.putExtra("address2", address2);
                intent.putExtra("address3", address3);
                intent.putExtra("designationCode", designationCode);
                intent.putExtra("listingCode", listingTypeCode);
                intent.putExtra("shopeCode", shopTypeCode);
                intent.putExtra("classCode", classCode);
                intent.putExtra("RouteNAME", routeName);
                intent.putExtra("shopTypeImage", shopImages);
                intent.putExtra("visitTypeImage", visitCardImages);
                intent.putExtra("logoTypeImage", logoImages);
                intent.putExtra("city", cityCode);
                intent.putExtra("district", districtCode);
                intent.putExtra("region", regionCode);
                intent.putExtra("rclass", classCode);


            } else if (view.getId() == R.id.btnRetailerVisit) {
                // Check-in needs location services on and fine-location permission granted. Either
                // missing one ends the click, and the user has to tap again once it is resolved.
                if (!checkGpsEnabled(NewRetailerAction.this))
                    return;
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_REQUEST_READ_LOCATION);
                    return;
                }
                // The flags are set before the selfie dialog appears. Submit later consumes
                // pendingLocationSubmit through the first fix.
                pendingLocationSubmit = true;
                visitType = "RETAILER_VISIT";
                AlertDialog.Builder builder = new AlertDialog.Builder(NewRetailerAction.this);
                ViewGroup viewGroup = findViewById(android.R.id.content);
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.selfi_popup, viewGroup, false);
                builder.setView(dialogView);
                AlertDialog selfiDialog = builder.create();
                LinearLayout imageForSelfi = (LinearLayout) dialogView.findViewById(R.id.ll_image_for_selfi);

                imageForSelfi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With camera permission, SelfieActivity is opened and the dialog closed.
                        // When the user comes back, onResume sees the selfies and reopens this
                        // dialog with a performClick.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(NewRetailerAction.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(NewRetailerAction.this, SelfieActivity.class);
                            startActivity(intent);
                            selfiDialog.dismiss();
                        } else {
                            // Runtime permission requests exist only from Android M, so the
                            // request is made only there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestCameraPermission();
                            }
                        }
                    }
                });
                Button submitSelfie = dialogView.findViewById(R.id.btnSubmitSelfie);
                submitSelfie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With selfies, they are uploaded first and the fix is requested only
                        // after the upload succeeds. Without selfies, the fix is requested at
                        // once.
                        if (selfieList.size() > 0) {
                            submitSelfies();
                        } else {
                            createLocationCallback();
                        }
                        selfiDialog.dismiss();
                    }
                });
                Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel discards the selfies gathered so far, so onResume will not reopen
                        // the dialog.
                        selfieList.clear();
                        selfiDialog.dismiss();
                    }
                });

                RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.recyclerSelfi);
                rv.setHasFixedSize(true);
                rv.setLayoutManager(new GridLayoutManager(this, 4));
                rv.setAdapter(new SelfieAdapter(this, selfieList, this));
                rv.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
                // Only the dialog's own buttons can close it.
                selfiDialog.setCanceledOnTouchOutside(false);
                selfiDialog.show();
            } else if (view.getId() == R.id.btnRecentOrder) {
                intent = new Intent(this, RecentOrderActivity.class);
                intent.putExtra("From", "View");
                intent.putExtra("RetailerId", retailerId);
                intent.putExtra("RetailerName", retailerName);
            } else if (view.getId() == R.id.btnCheckOut) {
                if (!checkGpsEnabled(NewRetailerAction.this))
                    return;
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_REQUEST_READ_LOCATION);
                    return;
                }
                pendingLocationSubmit = true;
                visitType = "RETAILER_OUT";
                // The flags above are already set when this early return happens.
                if (locationDialogShown)
                    return;
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("Loading...please wait.");
                loadingDialog.show();
                createLocationCallback();
            } else if (view.getId() == R.id.btnRemoveRetailer) {

                // A positive answer reaches the removeDialogType branch of ButtonClickListener,
                // which asks for remarks before cancelling the outlet.
                String alertMessage = "Are you sure want to cancel outlet?";
                DialogUtil.showAlert(NewRetailerAction.this, "Cancel Outlet", alertMessage, "Yes", "No", null, new ButtonClickListener(removeDialogType));


            } else if (view.getId() == R.id.btnContactRetailer) {
                // CALL_PHONE is requested with the location request code.
                // onRequestPermissionsResult returns at once for that code, so the user taps again
                // after granting. With permission, the stored contactNumber is dialled directly.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(NewRetailerAction.this, Manifest.permission.CALL_PHONE)) {
                        androidx.core.app.ActivityCompat.requestPermissions(NewRetailerAction.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                PERMISSIONS_REQUEST_READ_LOCATION);
                    } else {
                        androidx.core.app.ActivityCompat.requestPermissions(NewRetailerAction.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                PERMISSIONS_REQUEST_READ_LOCATION);
                    }
                } else {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + contactNumber));

                        startActivity(callIntent);
                    } catch (ActivityNotFoundException activityException) {
                        // No app handles ACTION_CALL on this device.
                        DialogUtil.showAlert(NewRetailerAction.this, "FieldSales", "No application found to complete action.", "OK", null, null, new ButtonClickListener(-1));
                    } catch (Exception e) {
                        DialogUtil.showAlert(NewRetailerAction.this, "FieldSales", "Some error occured, try later.", "OK", null, null, new ButtonClickListener(-1));
                    }
                }
            } else if (view.getId() == R.id.btnMCC) {
                intent = new Intent(this, MCCRetailerListActivity.class);
                intent.putExtra("RetailerId", retailerId);
                intent.putExtra("RetailerName", retailerName);
            } else if (view.getId() == R.id.btnDispaly) {
                intent = new Intent(this, MCCActualListActivity.class);
                intent.putExtra("RetailerId", retailerId);
                intent.putExtra("RetailerName", retailerName);
            } else if (view.getId() == R.id.btnViewOnMap) {
                try {
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%s,%s", latitude, longitude);

                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                    startActivity(intent1);
                } catch (ActivityNotFoundException activityException) {
                    Toast.makeText(NewRetailerAction.this, "There is no app to performe the action.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    DialogUtil.showAlert(NewRetailerAction.this, "FieldSales", "Error: " + e.getMessage(), "OK", null, null, new ButtonClickListener(-1));
                }
            } else if (view.getId() == R.id.btnPotential) {
                intent = new Intent(this, PotentialListActivity.class);
                intent.putExtra("OutLetId", retailerId);
            } else if (view.getId() == R.id.btnAdvanceOrder) {
                // Clears the shared cart before the advance order screen opens, so it starts
                // empty.
                CartSession.items.clear();
                intent = new Intent(this, AdvanceOrderActivity.class);
                intent.putExtra("OutLetId", retailerId);
            } else if (view.getId() == R.id.btnImageForShop) {
                intent = new Intent(this, ImageForShopActivity.class);
                intent.putExtra("OutLetId", retailerId);
                intent.putExtra("shop", "SHOP");
            } else if (view.getId() == R.id.btnImageForVisitCard) {
                intent = new Intent(this, ImageForVisitCardActivity.class);
                intent.putExtra("OutLetId", retailerId);
                intent.putExtra("visitcard", "VISITCARD");
            } else if (view.getId() == R.id.btnImageForLogo) {
                intent = new Intent(this, ImageForLogoActivity.class);
                intent.putExtra("OutLetId", retailerId);
                intent.putExtra("logo", "Retailer_Logo");
            } else if (view.getId() == R.id.btnLocationUpdate) {

                if (!checkGpsEnabled(NewRetailerAction.this))
                    return;
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is the same value as PERMISSIONS_REQUEST_READ_LOCATION, so
                    // the result is ignored the same way.
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                }
                pendingLocationSubmit = true;
                // This value sends the fix to submitLocationUpdate instead of submitVisit.
                visitType = "LOCATION UPDATE";
                if (locationDialogShown)
                    return;
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("Loading...please wait.");
                loadingDialog.show();
                createLocationCallback();
            }else if(view.getId() == R.id.btnRetailerClass){
                intent = new Intent(this,AddRetailerClassActivity.class);
                intent.putExtra("OutLetId", retailerId);

            }
            // Intent is null for the branches that acted directly or returned early.
            if (intent != null)
                startActivity(intent);
        }
    }

    /**
     * Asks the server whether a new order may be placed. A reply of "0" shows its message with a
     * confirm button that still leads to the order screen through the orderDialogType branch. Any
     * other reply opens the order screen directly when the network is up. A null body only closes
     * the loading dialog.
     */
    public void checkNewOrder() {
        HashMap<String, Object> callData = new HashMap<>();
        callData.put("req", AppConstants.screenCode124);
        callData.put("un", SessionPreferences.getUserName());
        callData.put("outid", retailerId);
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...please wait.");
        dialog.show();
        apiService.checkInNewOrderRequest(callData).enqueue(new retrofit2.Callback<MessageResponse>() {
            @Override
            public void onResponse(retrofit2.Call<MessageResponse> call, retrofit2.Response<MessageResponse> response) {
                dialog.cancel();
                messageResponse = response.body();
                if (messageResponse == null)
                    return;
                if (messageResponse.getResponse().equalsIgnoreCase("0")) {
                    DialogUtil.showAlert(NewRetailerAction.this, "Alert !", messageResponse.getMessage(), AppConstants.ALERT_BUTTON, AppConstants.cancelLabel, null, new ButtonClickListener(orderDialogType));
                } else {
                    if (CommonUtils.isNetworkConnected(NewRetailerAction.this)) {
                        Intent intent = new Intent(NewRetailerAction.this, NewOrdertActivity.class);
                        intent.putExtra("From", "New");
                        intent.putExtra("RetailerId", retailerId);
                        intent.putExtra("RetailerName", retailerName);
                        startActivity(intent);
                    } else {
                        DialogUtil.showAlert(NewRetailerAction.this, "FieldSales", "No internet Access, try later.", "OK", null, null, new ButtonClickListener(-1));
                    }
                }
            }


            @Override
            public void onFailure(retrofit2.Call<MessageResponse> call, Throwable t) {
                // The failure message is shown as a toast when the network is up, and a
                // no-connection alert replaces it when the network is down.
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(NewRetailerAction.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(NewRetailerAction.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Closes the loading dialog if the location client's connection is interrupted mid-request.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * HttpPostTask result handler. The status is the single character right after the first colon.
     * Example: "status:1^outadd:..." gives indexOf(":") = 6 and substring(7, 8) = "1". If there is
     * no colon, indexOf returns -1 and the first character is used instead.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void onResult(String result, String taskName) {
        Log.d(TAG, "onTaskComplete > webserviceCb : " + taskName + ", result : " + result);
        // A cancelled task closes the whole screen.
        if (result.equalsIgnoreCase(HttpPostTask.CANCEL_TEXT)) {
            finish();
            return;
        }
        String temp = result.substring(result.indexOf(":") + 1, result.indexOf(":") + 2);
        Log.d(TAG, "onTaskComplete > temp: " + temp);

        if (taskName.equalsIgnoreCase("CancelOutlet")) {
            String message;
            if (temp.equals("1"))
                message = ("Outlet Canceled succesfully.");

            else {
                Log.e(TAG, "onTaskComplete > else...");
                message = "Outlet Cancel error!";
            }
            DialogUtil.showAlert(NewRetailerAction.this, AppConstants.appDisplayName, message, "Ok", null, null, new ButtonClickListener(0));
        } else if (taskName.equalsIgnoreCase("GetOutlet")) {
            if (temp.equals("1")) {

                try {
                    // Values are cut between "key:" and the next "^key" marker. Example:
                    // "^outadd:Shop 5^cp:" gives "Shop 5". Unlike the details listener,
                    // fullAddress is reset to the outadd value here before the other parts are
                    // appended. If any expected following marker is missing, indexOf returns -1,
                    // substring throws, and the parts built so far are kept.
                    if (result.contains("outadd"))
                        fullAddress = result.substring(result.indexOf("outadd:") + 7, result.indexOf("^cp"));
                    if (result.contains("add2"))
                        fullAddress = fullAddress + " " + result.substring(result.indexOf("add2:") + 5, result.indexOf("^add3")).trim();
                    if (result.contains("add3"))
                        fullAddress = fullAddress + " " + result.substring(result.indexOf("add3:") + 5, result.indexOf("^city")).trim();
                    if (result.contains("city"))
                        fullAddress = fullAddress + " " + result.substring(result.indexOf("city:") + 5, result.indexOf("^district")).trim();
                    if (result.contains("district"))
                        fullAddress = fullAddress + " " + result.substring(result.indexOf("district:") + 9, result.indexOf("^region")).trim();
                    if (result.contains("region"))
                        fullAddress = fullAddress + " " + result.substring(result.indexOf("region:") + 6, result.indexOf("^pin")).trim();
                    Log.d(TAG, "GetOutlet > fullAddress: " + fullAddress);
                } catch (Exception e) {
                    Log.e(TAG, "GetOutlet > fullAddress Exception: " + e.getMessage());
                }
                try {
                    if (result.contains("outadd"))
                        outletAddress = result.substring(result.indexOf("outadd:") + 7, result.indexOf("^cp"));
                    if (result.contains("cp"))
                        contactPerson = result.substring(result.indexOf("^cp:") + 4, result.indexOf("^cno"));
                    if (result.contains("cno"))
                        contactNumber = result.substring(result.lastIndexOf("cno:") + 4, result.indexOf("^add2"));
                    // The email runs to the end of the result minus its last two characters.
                    if (result.contains("cemail"))
                        contactEmail = result.substring(result.lastIndexOf("cemail:") + 7, result.length() - 2);

                    Log.d(TAG, "GetOutlet > retailerAdd: " + outletAddress + ", contactPerson: " + contactPerson + ", contactNumber: " + contactNumber + ", contactEmail: " + contactEmail);
                    // The exception is ignored, so any fields parsed before a failing substring
                    // keep their new values.
                    Button contactPersonText =(Button) findViewById(R.id.btnContactRetailer);
                    contactPersonText.setText("Contact Retailer: " + contactNumber);
                    
                } catch (Exception e) {
                }
            } else {
                Log.e(TAG, "onTaskComplete > else...");
            }
        }

    }

    /**
     * Shared by the fine-location and CALL_PHONE requests. onRequestPermissionsResult takes no
     * action for this code.
     */
    private static final int PERMISSIONS_REQUEST_READ_LOCATION = 1;

    /**
     * Asks for high-accuracy fixes every 3000 ms. If fine location is not granted at this moment,
     * nothing is requested and no fix will arrive.
     */
    private void startLocationUpdates() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(3000L);

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(NewRetailerAction.this).requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Removes the callback currently held in locationCallback, so only one fix is handled per
     * request.
     */
    private void stopLocationUpdates() {
        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(NewRetailerAction.this).removeLocationUpdates(locationCallback);
    }

    /**
     * Sends the outlet's own location (req 66) from the last fix. It runs only while
     * pendingLocationSubmit is set, and clears the flag first, so a later fix cannot resend. When
     * lastLocation is null, only a log line is written.
     */
    private void submitLocationUpdate() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (lastLocation != null) {
            String latitude = String.valueOf(lastLocation.getLatitude());
            String longitude = String.valueOf(lastLocation.getLongitude());
            String logMessage = "At Time: " + locationTime + "\n" +
                    "Latitude: " + latitude + "\n" +
                    "Longitude: " + longitude + "\n" +
                    "Accuracy: " + lastLocation.getAccuracy() + "\n" +
                    "Provider: " + lastLocation.getProvider();
            Log.e("LOCATION", logMessage);
            if (latitude != null && longitude != null) {
                if (pendingLocationSubmit) {
                    pendingLocationSubmit = false;
                    HashMap<String, Object> callData = new HashMap<>();
                    callData.put("req", "66");
                    callData.put("outid", retailerId);
                    callData.put("latitude", latitude);
                    callData.put("longitude", longitude);
                    callData.put("un", SessionPreferences.getUserName());
                    new RequestHelper2(NewRetailerAction.this, responseListener).sendRequest(AppConstants.sendOutletLocationPage, callData);
                }
                return;
            }
        } else {
            Log.d(TAG, "location is null ...............");
        }
    }

    /**
     * Sends a check-in or check-out (req 80) from the last fix when online, or stores it offline
     * through the "Insert" task. It closes the loading dialog and clears locationDialogShown
     * first, so later check-out and location-update clicks can request a fix again.
     */
    private void submitVisit() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        locationDialogShown = false;

        if (lastLocation != null) {
            String latitude = String.valueOf(lastLocation.getLatitude());
            String longitude = String.valueOf(lastLocation.getLongitude());
            String logMessage = "At Time: " + locationTime + "\n" +
                    "Latitude: " + latitude + "\n" +
                    "Longitude: " + longitude + "\n" +
                    "Accuracy: " + lastLocation.getAccuracy() + "\n" +
                    "Provider: " + lastLocation.getProvider();

            Log.e("LOCATION", logMessage);
            // Guards against blank coordinates by asking the user to move to open sky and fetch
            // again.
            if (latitude == null || longitude == null || latitude.equalsIgnoreCase("") || longitude.equalsIgnoreCase(""))
            {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                DialogUtil.showAlert(NewRetailerAction.this, AppConstants.appDisplayName, "Please go in open sky and fetch Location Again.!", "Ok", null, null, new ButtonClickListener(0));
                return;
            }
            // The flag is cleared before sending, so only the first fix of a button press is
            // submitted.
            if (pendingLocationSubmit) {
                pendingLocationSubmit = false;
                if (NavneetApp.isNetworkConnected()) {
                    List<HashMap> listImages = new ArrayList<HashMap>();

                    // The device time goes as mob_time in day-month-year form with 24-hour time.
                    String pattern = "dd-MM-yyyy HH:mm:ss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    String mobInTime = simpleDateFormat.format(new Date());
                    HashMap<String, Object> callData = new HashMap<>();
                    callData.put("req", "80");
                    callData.put("un", SessionPreferences.getUserName());
                    callData.put("outid", retailerId);
                    callData.put("lat", latitude);
                    callData.put("log", longitude);
                    if (visitType.equalsIgnoreCase("RETAILER_VISIT")) {
                        callData.put("in_out_flag", "in");
                        // Only a check-in carries the selfie names. Each selfie adds one map with
                        // "filename" set to its first part. Check-outs send an empty list.
                        for (int i = 0; i < selfieList.size(); i++) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("filename", selfieList.get(i).getFirstPart());
                            listImages.add(map);
                        }
                    }else {
                        callData.put("in_out_flag", "out");

                    }
                    callData.put("isoffline_flag", "N");
                    callData.put("mob_time", mobInTime);
                    callData.put("listfile",listImages);
                    new RequestHelper2(NewRetailerAction.this, responseListener).sendRequest(AppConstants.retailerVisitLocationUrl, callData);
                } else {
                    // Without network, the same visit is written to Room with the offline flag "Y"
                    // and sent later by offlineSubmit.
                    new RetailerAsyncTask().execute("Insert");
                }
            }
            return;
        } else {
            Log.d(TAG, "location is null ...............");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // With no fix and airplane mode off, the method returns silently. With airplane mode
            // on, an alert is shown only when a loading dialog exists.
            if (!isAirplaneModeOn(NewRetailerAction.this)){

                return;}
            if (loadingDialog==null){
                return;}
            loadingDialog.dismiss();
            DialogUtil.showAlert(NewRetailerAction.this, AppConstants.appDisplayName, "Airplane Mode is On..!", "Ok", null, null, new ButtonClickListener(0));
        }
    }

    /**
     * The three image lists come from the details response and are passed to the edit screen. They
     * start empty.
     */
    private ArrayList<HashMap<String, Object>> shopImages = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> visitCardImages = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> logoImages = new ArrayList<HashMap<String, Object>>();
    
    /**
     * Closes the loading dialog when the location client cannot connect.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Request code 100 carries the outcome of a location-settings prompt. Accepting restarts the
     * location request, and cancelling clears locationDialogShown. Other codes and results are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.e(TAG, "User agreed to make required location settings changes.");
                    createLocationCallback();
                    break;

                case Activity.RESULT_CANCELED:
                    Log.e(TAG, "User chose not to make required location settings changes.");
                    locationDialogShown = false;
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Leftover selfies from an earlier instance are dropped so that onResume does not reopen
        // the selfie dialog.
        setContentView(R.layout.retaileractionactivity);
        selfieList.clear();

        // The AppHelper constructor runs before getInstance is read for the request queue.
        new AppHelper(this);
        requestQueue = AppHelper.getInstance().getManager();
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.addApi(com.google.android.gms.location.LocationServices.API);
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addOnConnectionFailedListener(NewRetailerAction.this);
        apiClient = apiClientBuilder.build();

        locationUpdateButton = (LinearLayout) findViewById(R.id.btnLocationUpdate);

        RoomDatabase.Builder<SEDatabase> databaseBuilder = androidx.room.Room.databaseBuilder(NewRetailerAction.this, SEDatabase.class, "eSenseSFAS-db");
        // On a schema version change with no migration, Room drops and recreates the tables. Any
        // check-ins still stored offline would be lost.
        databaseBuilder.fallbackToDestructiveMigration();
        database = databaseBuilder.build();

        // Missing extras make getExtras return null and throw before retailerId is set. retailerId
        // then stays "", onResume skips the details request, and the stored check-ins are still
        // loaded here.
        try {
            Bundle bundle = getIntent().getExtras();
            retailerId = bundle.getString("RetailerId");
            retailerName = bundle.getString("RetailerName");
            routeName = bundle.getString("RouteNAme");
            locationApproval = bundle.getString("LocationApproval");

            // When no approval extra is given, the button keeps its layout visibility.
            if(locationApproval != null) {
            if (locationApproval.equalsIgnoreCase("YES")) {
                locationUpdateButton.setVisibility(View.GONE);
            } else {
                locationUpdateButton.setVisibility(View.VISIBLE);
            }}
            // Only non-null extras replace the values held in CartSession.
            if (retailerId != null)
                CartSession.setRetailerId(retailerId);
            if (retailerName != null)
                CartSession.setRetailerName(retailerName);
            if (routeName != null)
                CartSession.setRouteName(routeName);
        } catch (Exception e) {
            Log.e(TAG, "onCreate > Exception : " + e);
            new RetailerAsyncTask().execute("GetList");
        }

        header = (Header) findViewById(R.id.headerRetailer);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this, null, "Back", "", retailerName);

        retailerVisitButton = (LinearLayout) findViewById(R.id.btnRetailerVisit);

    }

    /**
     * Request code 1 (location or phone) returns without any action. Code 0 reports the camera
     * result in a snackbar and grants success only when exactly one result comes back granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_LOCATION:
                return;
            case 0: {
                // Received permission result for camera permission.
                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    View view = findViewById(android.R.id.content);

                    String message = "Camera permission was granted. Now you can Take Selfie";

                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();

                } else {
                    //The permission has been Denied
                    String message = "Camera permission request was denied, Can't able to Take Selfie";
                    View view = findViewById(android.R.id.content);

                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                }
                break;
            }


        }
    }

    /**
     * detailsRequested limits the details load to one per activity instance. skipResume is used up
     * on the first resume after it is set.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Load the outlet details once, unless returning from the location settings
        if (retailerId.length() > 0 && !skipResume && !detailsRequested) {

            HashMap<String, Object> callData = new HashMap<>();
            callData.put("req", "42");
            callData.put("outid", retailerId);
            callData.put("un", SessionPreferences.getUserName());
            new RequestHelper2(NewRetailerAction.this, responseListener).sendRequest(AppConstants.getOutletPage, callData);
            detailsRequested = true;
        } else {
            skipResume = false;
        }
        // Pending selfies mean the user has just returned from taking one. Clicking the visit
        // button again reruns the GPS and permission checks and reopens the selfie dialog.
        if (selfieList.size()>0){
            retailerVisitButton.performClick();
        }
    }

    /**
     * Connects the client and builds a fresh callback. Because connect() reports back later on the
     * main thread, the callback is in place before onConnected starts updates. The first non-null
     * result stores the fix, disconnects, stops updates and submits, so each call yields a single
     * submission.
     */
    private void createLocationCallback() {
        if (apiClient != null)
            apiClient.connect();
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult == null) {
                    return;
                }

                lastLocation = locationResult.getLastLocation();
                locationTime = DateFormat.getTimeInstance().format(new Date());
                // Disconnecting here means the next createLocationCallback reconnects and fires
                // onConnected again.
                if (apiClient.isConnected())
                {
                    apiClient.disconnect();
                }
                stopLocationUpdates();

                if (visitType.equalsIgnoreCase("LOCATION UPDATE")) {
                    submitLocationUpdate();
                } else {
                    submitVisit();
                }
            }
        };
    }

    /**
     * Closes the Room database that RetailerAsyncTask uses.
     */
    @Override
    protected void onDestroy() {
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * Second step of the location chain: once connected, request updates into locationCallback.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * Click handler for alerts. The code given to the constructor is matched against the
     * activity's dialog-type fields in onClick.
     */
    private class ButtonClickListener implements DialogInterface.OnClickListener {
        int dialogType = 0;

        public ButtonClickListener(int type) {
            dialogType = type;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (dialogType == noOpDialogType) {
                //No operation
            } else if (dialogType == removeDialogType) {
                // Opens a remarks dialog. OK with empty remarks shows a toast and leaves the
                // dialog open. Non-empty remarks close it and send the outlet cancel request (req
                // 9).
                if (which == DialogInterface.BUTTON_POSITIVE) {

                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogView = LayoutInflater.from(NewRetailerAction.this).inflate(R.layout.remove_retailer_dialog, viewGroup, false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewRetailerAction.this);
                        builder.setView(dialogView);
                        AlertDialog remarkDialog = builder.create();
                        remarkDialog.show();
                        EditText editText = (EditText)dialogView.findViewById(R.id.editRemark);

                        Button buttonOk = (Button)dialogView.findViewById(R.id.buttonOk);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.buttonCancel);
                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String remarks = editText.getText().toString();
                                if (!remarks.equals("")) {
                                    remarkDialog.dismiss();
                                    HashMap<String, Object> coachData = new HashMap<>();


                                    coachData.put("req", "9");
                                    coachData.put("outid", retailerId);
                                    coachData.put("un", SessionPreferences.getUserName());
                                    coachData.put("remarks",remarks);
                                    loadingDialog = new LoadingDialog(NewRetailerAction.this);
                                    loadingDialog.setCancelable(false);
                                    loadingDialog.setMessage("Loading...please wait.");
                                    loadingDialog.show();
                                    ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
                                    apiService.cancelOutlet(coachData).enqueue(new retrofit2.Callback<MessageResponse>() {
                                        @Override
                                        public void onResponse(retrofit2.Call<MessageResponse> call, retrofit2.Response<MessageResponse> response) {
                                            // A null body shows the HTTP status message instead of
                                            // a server message.
                                            messageResponse = response.body();
                                            DialogUtil.showAlert(NewRetailerAction.this, "Alert !", messageResponse == null ? response.message() : messageResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                                            loadingDialog.cancel();
                                        }

                                        @Override
                                        public void onFailure(retrofit2.Call<MessageResponse> call, Throwable t) {
                                            if (NavneetApp.isNetworkConnected()) {
                                                Toast.makeText(NewRetailerAction.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                            } else {
                                                DialogUtil.showAlert(NewRetailerAction.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                                            }
                                            loadingDialog.cancel();
                                        }
                                    });
                                }
                                else {
                                    Toast.makeText(NewRetailerAction.this, "Please Enter Remarks..!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            remarkDialog.dismiss();

                        }
                    });
                }
            } else if (dialogType == loadingDialogType) {
                // The positive button only shows a new loading dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    loadingDialog = new LoadingDialog(NewRetailerAction.this);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage("Loading...please wait.");
                    loadingDialog.show();
                }
            }else if (dialogType == orderDialogType) {
                // Same path as a non-"0" reply in checkNewOrder: the order screen opens when the
                // network is up.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (CommonUtils.isNetworkConnected(NewRetailerAction.this)) {
                        Intent intent = new Intent(NewRetailerAction.this, NewOrdertActivity.class);
                        intent.putExtra("From", "New");
                        intent.putExtra("RetailerId", retailerId);
                        intent.putExtra("RetailerName", retailerName);
                        startActivity(intent);
                    } else {
                        DialogUtil.showAlert(NewRetailerAction.this, "FieldSales", "No internet Access, try later.", "OK", null, null, new ButtonClickListener(-1));
                    }
                }
            }
        }
    }

    /**
     * Static list of files sent by submitSelfies. SelfieActivity fills it, and removing a selfie
     * here drops its file.
     */
    public static ArrayList<File> selfieFiles = new ArrayList<>();
        /**
         * Uploads selfieFiles with their count for this outlet, labelled "Selfie". On success the
         * location request starts. On error the loading dialog closes and the error is shown. The
         * retry policy allows a 1,000,000 ms timeout with 0 retries. The tag lets the queue cancel
         * the request by name.
         */
        private void submitSelfies() {
            try {

                loadingDialog = new LoadingDialog(NewRetailerAction.this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("Loading...please wait.");
                loadingDialog.show();
                requestQueue.start();
                uploadRequest = new ImageUploadRequest(
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                loadingDialog.dismiss();
                                DialogUtil.showErrorDialog(NewRetailerAction.this, error.getLocalizedMessage());
                            }
                        },
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                createLocationCallback();
                            }
                        },
                        selfieFiles, selfieFiles.size(), retailerId, "Selfie");
                uploadRequest.setTag("MultiRequest");
                uploadRequest.setRetryPolicy(new DefaultRetryPolicy(1000000, 0, 1.0F));
                requestQueue.add(uploadRequest);
            } catch (Exception ex) {
            }
        }

    /**
     * Replays the stored check-in at offlineIndex through Retrofit. Callers call it only while
     * offlineIndex is below offlineRecords.size(). A failure shows a message and does not advance
     * the index, so replay stops until the next "GetList".
     */
    public void offlineSubmit() {
        CheckIn checkIn = offlineRecords.get(offlineIndex);
        HashMap<String, Object> callData = new HashMap<>();
        callData.put("req", checkIn.getRequest2());
        callData.put("un", checkIn.getUserName2());
        callData.put("outid", checkIn.getOutId());
        callData.put("lat", checkIn.getLatitude());
        callData.put("log", checkIn.getLongitude());
        callData.put("in_out_flag", checkIn.getRequest());
        callData.put("isoffline_flag", checkIn.getUserName());
        callData.put("mob_time", checkIn.getMobileTime());
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...please wait.");
        dialog.show();
        apiService.getRetailerVisitLocation(callData).enqueue(new retrofit2.Callback<MessageResponse>() {
            @Override
            public void onResponse(retrofit2.Call<MessageResponse> call, retrofit2.Response<MessageResponse> response) {
                messageResponse = response.body();
                // The "Delete" task runs only after a successful reply, while offlineIndex still
                // points inside offlineRecords.
                if (response.isSuccessful() && offlineIndex < offlineRecords.size()) {

                    new RetailerAsyncTask().execute("Delete");

                }
                dialog.cancel();
            }


            @Override
            public void onFailure(retrofit2.Call<MessageResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(NewRetailerAction.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(NewRetailerAction.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Replaced wholesale by the "GetList" task. offlineIndex indexes into it.
     */
    private ArrayList<CheckIn> offlineRecords = new ArrayList<>();

    /**
     * Runs Room work off the main thread. taskName is "GetList", "Delete" or "Insert". Each run
     * first shows a new loading dialog through the shared field, and onPostExecute then continues
     * the flow that the task name belongs to.
     */
    @SuppressLint("StaticFieldLeak")
    class RetailerAsyncTask extends AsyncTask<String, Object, Void> {

        String taskName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(NewRetailerAction.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("Loading...please wait.");
            loadingDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {
            taskName = params[0];
            if (params[0].equalsIgnoreCase("GetList")) {
                offlineRecords = (ArrayList<CheckIn>) database.getCheckInDao().getAll();
            } else if (params[0].equalsIgnoreCase("Delete")) {
                // Deletes the stored row whose check-in number matches the record just accepted by
                // the server.
                database.getCheckInDao().deleteById(offlineRecords.get(offlineIndex).getChInNo());
            } else if (params[0].equalsIgnoreCase("Insert")) {
                // Only submitVisit starts "Insert", and only after confirming lastLocation is
                // non-null.
                String latitude = String.valueOf(lastLocation.getLatitude());
                String longitude = String.valueOf(lastLocation.getLongitude());
                String pattern = "dd-MM-yyyy HH:mm:ss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String mobInTime = simpleDateFormat.format(new Date());
                CheckIn checkIn = new CheckIn();
                checkIn.setRequest("80");
                checkIn.setUserName(SessionPreferences.getUserName());
                checkIn.setOutId(retailerId);
                checkIn.setLatitude(latitude);
                checkIn.setLongitude(longitude);
                if (visitType.equalsIgnoreCase("RETAILER_VISIT"))
                    checkIn.setInOutFlag("in");
                else
                    checkIn.setInOutFlag("out");
                checkIn.setIsOfflineFlag("Y");
                checkIn.setMobileTime(mobInTime);
                database.getCheckInDao().insert(checkIn);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // After a delete, the index moves to the next record. Replay continues only while the
            // network is up. Example: with 2 records, deleting index 0 gives index 1, which is
            // below 2, so the next record is sent. Deleting it gives index 2, so the "submitted"
            // alert is shown.
            if (taskName.equalsIgnoreCase("Delete")) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                offlineIndex++;
                if (!NavneetApp.isNetworkConnected())
                    return;
                offlineSyncing = true;
                if (offlineIndex < offlineRecords.size()) {
                    offlineSubmit();
                } else {
                    offlineSyncing = false;
                    DialogUtil.showAlert(NewRetailerAction.this, AppConstants.appDisplayName, "Offline Retailer Visit Submitted to Server!", "Ok", null, null, new ButtonClickListener(0));
                }
            } else if (taskName.equalsIgnoreCase("Insert")) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    DialogUtil.showAlert(NewRetailerAction.this, AppConstants.appDisplayName, "Your Entry is successfully saved offline!", "Ok", null, null, new ButtonClickListener(0));
                }
            } else if (taskName.equalsIgnoreCase("GetList")) {
                // Any stored rows start replay at the current offlineIndex, but only when the
                // network is up.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                if (offlineRecords.size() > 0) {
                    if (!NavneetApp.isNetworkConnected())
                        return;
                    offlineSyncing = true;
                    offlineSubmit();
                }
            }
        }
    }

    /**
     * Set after the first details request, so later resumes do not request the details again.
     */
    boolean detailsRequested = false;
}
