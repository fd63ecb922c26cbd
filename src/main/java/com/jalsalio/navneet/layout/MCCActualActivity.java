/*
 * Lets the user attach photos, taken with the camera or picked from the gallery, choose a date,
 * and submit them for a retailer as a display actual. Each returned photo is copied under a
 * generated name and recorded as a ThreePartRecord, with the name in the first part and the saved
 * path in the third. These records feed a four-column grid. Submitting first uploads the local
 * files in one multipart request, and only that request's success listener calls submitActual,
 * which posts the file names, date and ids. A success reply shows an alert whose button closes the
 * activity.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.ShopPhotoAdapter;
import com.jalsalio.navneet.model.FileUploadInfo;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.model.UriPathResolver;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.AdapterCallback;
import com.jalsalio.navneet.util.AppHelper;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ImageUploadRequest;
import com.jalsalio.navneet.util.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements AdapterCallback so the photo grid can report delete and open actions back through
 * onShopImageAction.
 */
public class MCCActualActivity extends Activity implements AdapterCallback {

    private Header header = null;
    private Button dateButton = null;
    private Button submitButton = null;
    String retailerId = "";
    String requestId = "";
    private com.android.volley.RequestQueue requestQueue;
    private ImageUploadRequest multiRequest;
    private LinearLayout imageLayout;
    /**
     * Static so the path set when the camera is launched in showPhotoChooser is still readable in
     * onActivityResult, where it is parsed as a Uri.
     */
    public static String currentPhotoPath;
    private File photoFile;
    private Uri photoUri;
    private RecyclerView recyclerView;
    ShopPhotoAdapter imageAdapter;
    /**
     * Rebuilt at each submit from the local entries of imageItems; the same list object is given
     * to every ShopPhotoAdapter and to the upload request.
     */
    private ArrayList<File> imageFiles = new ArrayList<>();
    private List<ThreePartRecord> imageItems = new ArrayList<>();
    /**
     * imagePaths and imageNames are appended alongside imageItems when a photo is saved, while
     * removal in onShopImageAction only touches imageItems.
     */
    private List<String> imagePaths = new ArrayList<>();
    private List<String> imageNames = new ArrayList<>();
    private LoadingDialog progressDialog = null;
    File galleryFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mccactualactivity);

        // AppHelper is constructed with this activity before its shared instance is asked for the
        // Volley queue that uploadImages uses.
        new AppHelper(this);
        requestQueue = AppHelper.getInstance().getManager();
        progressDialog = new LoadingDialog(this, R.style.AppDialogTheme);

        // If the intent has no extras bundle, the first getString throws, the exception is only
        // logged and both ids keep their empty defaults; a missing key alone yields null instead.
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            retailerId = extras.getString("RetailerId");
            extras.getString("RetailerName");
            requestId = extras.getString("RequestId");
        } catch (Exception e) {
            Log.e("MCCActualActivity", "onCreate > Exception : " + e);
        }

        //INIT BUTTONS
        header = (Header) findViewById(R.id.headerDisplay);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this, headerClickListener, "Back", "Back", "Display Actual");

        dateButton = (Button) findViewById(R.id.btnMCCDate);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        imageLayout = (LinearLayout) findViewById(R.id.ll_image_for_shop);
        imageLayout.setOnClickListener(clickListener);
        TextView textViewDate = (TextView) findViewById(R.id.txtDateLable);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerMCCActual);
        recyclerView.setHasFixedSize(true);
        // Photos are laid out four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        dateButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        // The date starts as today's date formatted by NavneetApp, so the empty-date check at
        // submit passes unless the text is changed.
        dateButton.setText(NavneetApp.getCurrentDate());
        // The file name embeds the current time in milliseconds so each launch gets a distinct
        // Uri; the authority string must match the FileProvider the app declares, the same one
        // used in showPhotoChooser.
        photoUri = FileProvider.getUriForFile(this, "com.jalsalio.navneet.provider", new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        CommonUtils.showPhotoPickerDialog(MCCActualActivity.this, photoUri);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // monthOfYear arrives zero-based from DatePicker and is handed to formatDate unchanged;
        // the formatted text is what submitActual later sends as the date.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String date_selected = NavneetApp.formatDate(dayOfMonth, monthOfYear, year);
            Log.e("MCCActualActivity", "mDateSetListener > date_selected : " + date_selected);

            dateButton.setText(date_selected);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a new dialog on every call, opened on today's date from NavneetApp rather than on
        // the previously chosen one; the id argument is ignored.
        return new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(),
                NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
    }

    /**
     * Header Click Events
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        // Only logs the click.
        public void onClick(View v) {
            Log.d("MCCActualActivity", "btnHeaderClickListener...");
        }
    };

    // Get the absolute file path from the image Uri
    public String getFilePathFromUri(Uri selectedGalleryUri) {
        // Reads the MediaStore DATA column from the first row of the query; returns an empty
        // string when there is no content resolver or the query gives no cursor.
        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver().query(selectedGalleryUri, null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                final int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String imageFilePath = cursor.getString(idx);
                cursor.close();

                return imageFilePath;
            }
        }

        return "";
    }

    // create the Uri from bitmap
    public Uri bitmapToUri(Context context, Bitmap bitmap) {
        // Compresses at JPEG quality 100 into a memory stream, then inserts the bitmap into the
        // MediaStore with the title Title, so every call creates a new MediaStore entry whose Uri
        // string is parsed and returned.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the camera launch from showPhotoChooser; the photo's location comes
        // from the static currentPhotoPath, not from data.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            Uri contentUri = Uri.parse(currentPhotoPath);

            CommonUtils.scanMediaFile(this, contentUri.getPath());

            if (UriPathResolver.getPath(this, contentUri) != null) {
                File file = new File(UriPathResolver.getPath(this, contentUri));

                // A zero-length file stops the handler before anything is saved or added to the
                // grid.
                if (file.length() == 0) {  //check file length
                    return;
                }

                // Integer division into KiB: 1,572,864 bytes gives 1536, which is over 1024, so it
                // is compressed, while 1,049,599 bytes gives 1024 and is used as is; only files of
                // 1,049,600 bytes or more are compressed.
                if ((file.length() / 1024) > 1024) { //check file length
                    try {
                        // If compression throws, the stack trace is printed and photoFile keeps
                        // its earlier value.
                        FileUploadInfo uploadInfo = CommonUtils.compressImage(UriPathResolver.getPath(this, contentUri), file);
                        if (uploadInfo != null && uploadInfo.getFile() != null) {
                            photoFile = uploadInfo.getFile();  //Uploading Compress File
                        }

                        if (uploadInfo != null && uploadInfo.getUri() != null) {
                            uploadInfo.getUri();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    photoFile = file;     // No need of Compress
                }
            }

            // The pattern sss prints seconds padded to three digits, so 7 seconds appears as 007;
            // the name joins the prefix display-, the session user name and this stamp.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.US);
            String imageDate = df.format(new Date());
            String imageFileName = "display-" + SessionPreferences.getUserName() + "-" + imageDate + ".jpg";

            // The path of photoFile is wrapped as a file Uri and copied by
            // CommonUtils.saveImageFromUri under the generated name; a null return leaves all
            // lists unchanged.
            Uri uri = Uri.fromFile(new File(String.valueOf(photoFile)));
            String imagePath = CommonUtils.saveImageFromUri(this, uri, imageFileName);
            if (imagePath != null) {
                imagePaths.add(imagePath);
                if (imageFileName != null) {
                    imageNames.add(imageFileName);
                    ThreePartRecord shopPhotoRecord = new ThreePartRecord();
                    shopPhotoRecord.setThirdPart(imagePath);
                    shopPhotoRecord.setFirstPart(imageFileName);
                    imageItems.add(shopPhotoRecord);
                }
            }

            // After each photo the grid gets a new adapter over the same imageItems and imageFiles
            // lists.
            imageAdapter = new ShopPhotoAdapter(this, imageItems, imageFiles, this);
            recyclerView.setAdapter(imageAdapter);

        }else if (requestCode == 2 && data != null) {
            Uri galleryUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // The picked image's path is read from its DATA column, decoded, inserted again into
            // the MediaStore by bitmapToUri, and the path of that new entry becomes galleryFile;
            // naming and saving then match the camera branch.
            Cursor cursor = getContentResolver().query(galleryUri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();

            Bitmap bitmap = BitmapFactory.decodeFile(imgDecodableString);
            Uri imgUri = bitmapToUri(getApplicationContext(), bitmap);
            galleryFile = new File(getFilePathFromUri(imgUri));

            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.US);
            String imageDate = df.format(new Date());
            String imageFileName = "display-" + SessionPreferences.getUserName() + "-" + imageDate + ".jpg";
            Uri uri = Uri.fromFile(new File(String.valueOf(galleryFile)));
            String imagePath = CommonUtils.saveImageFromUri(this, uri, imageFileName);
            if (imagePath != null) {
                imagePaths.add(imagePath);
                if (imageFileName != null) {
                    imageNames.add(imageFileName);
                    ThreePartRecord shopPhotoRecord = new ThreePartRecord();
                    shopPhotoRecord.setThirdPart(imagePath);
                    shopPhotoRecord.setFirstPart(imageFileName);
                    imageItems.add(shopPhotoRecord);
                }
            }

            imageAdapter = new ShopPhotoAdapter(this, imageItems, imageFiles, this);
            recyclerView.setAdapter(imageAdapter);
        }
    }

    /**
     * on Click events
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.e("MCCActualActivity", "btnClickListener...");

            if (v.getId() == R.id.btnMCCDate) {
                // Calls onCreateDialog directly, so each tap opens a fresh picker.
                onCreateDialog(0).show();

            } else if (v.getId() == R.id.ll_image_for_shop) {
                showPhotoChooser();

            } else if (v.getId() == R.id.btnSubmit) {
                // Cleared first so a repeated submit does not add the same local files twice.
                imageFiles.clear();

                // Guard order is: no photos, then an empty date, then no local photos; each case
                // shows an alert and stops.
                if (imageItems == null || imageItems.size() <= 0) {
                    DialogUtil.showAlert(MCCActualActivity.this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null, null, null);

                } else if (dateButton.getText().toString() == null || dateButton.getText().toString().isEmpty()) {
                    DialogUtil.showAlert(MCCActualActivity.this, AppConstants.appDisplayName, "Please select date.", AppConstants.ALERT_BUTTON, null, null, null);

                } else {
                    // only local files are uploaded
                    for (int index = 0; index < imageItems.size(); index++) {
                        String path = imageItems.get(index).getThirdPart();
                        if (!path.contains("https://") && !path.contains("http://")) {
                            imageFiles.add(new File(imageItems.get(index).getThirdPart()));
                        }
                    }

                    // Reached when every attached photo has a remote path.
                    if (imageFiles == null || imageFiles.size() <= 0) {
                        DialogUtil.showAlert(MCCActualActivity.this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null, null, null);

                    } else {
                        // upload starts once, at the last file
                        for (int index = 0; index < imageFiles.size(); index++) {
                            if (index == imageFiles.size() - 1) {
                                uploadImages();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Called only from the upload success listener, once the files are sent; it posts request 50
     * with the user, date, retailer, request id and a listfile of name maps.
     */
    private void submitActual() {
        if (imageItems != null && imageItems.size() > 0) {
            ArrayList imageList = new ArrayList<>();
            if (imageItems != null && imageItems.size() > 0) {
                for (int index = 0; index < imageItems.size(); index++) {
                    String path = imageItems.get(index).getThirdPart();
                    // This is the same local-path filter as at submit, so for two local photos and
                    // one remote, listfile holds two maps, each with the single key filename.
                    if (!path.contains("https://") && !path.contains("http://")) {
                        HashMap filenameMap = new HashMap();
                        filenameMap.put("filename", imageItems.get(index).getFirstPart());
                        imageList.add(filenameMap);
                    }
                }
            }

            HashMap<String, Object> data = new HashMap<>();
            data.put("req", "50");
            data.put("un", SessionPreferences.getUserName());
            // The date text goes in twice, as mccdt and as imagecdate, as the CharSequence taken
            // from the button.
            data.put("mccdt", dateButton.getText());
            data.put("outid", retailerId);
            data.put("Image_For", "DISPLAYACTUAL");
            data.put("mccrequestid", requestId);
            data.put("imagecdate", dateButton.getText());
            data.put("listfile", imageList);

            RequestHelper2 helper = new RequestHelper2(this, responseCallback);
            helper.sendRequest(AppConstants.mccActualPage, data);
        } else {
            DialogUtil.showAlert(MCCActualActivity.this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    private final ResponseListener responseCallback = new ResponseListener() {
        public void onResponse(String url, HashMap response) {

            try {

                // The progress dialog shown by uploadImages stays up through the upload and this
                // second request, and is dismissed here for any URL.
                dismissProgress();

                if (url.equalsIgnoreCase(AppConstants.mccActualPage)) {
                    Log.e("Response URL ==>", "==" + AppConstants.mccActualPage);
                    Log.e("Response DATA ==> ", "" + response);

                    try {
                        String message = "Display actual submited successfully.";
                        // FinishDialogListener(1) makes the alert's button close the activity.
                        DialogUtil.showAlert(MCCActualActivity.this, AppConstants.appDisplayName, message, "OK", null, null, new FinishDialogListener(1));

                    } catch (Exception e) {
                        Log.e("MCCActualActivity", "Exception: " + e);
                    }
                }
            } catch (Exception e) {
                Log.e("MCCActualActivity", "Exception: " + e);
                DialogUtil.showAlert(MCCActualActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    /**
     * Holds an action code; only 1 has an effect, calling finish when the dialog button is
     * pressed.
     */
    private class FinishDialogListener implements DialogInterface.OnClickListener {
        int action = 0;

        public FinishDialogListener(int action) {
            this.action = action;
        }

        public void onClick(DialogInterface dialog, int buttonID) {
            if (action == 1) {
                finish();
            }
        }
    }

    /**
     * Shows progress, then queues one multipart request carrying every file in imageFiles with
     * their count, the retailer id and the tag DISPLAYACTUAL; its success chains into
     * submitActual.
     */
    private void uploadImages() {
        try {
            showProgress();
            requestQueue.start();
            multiRequest = new ImageUploadRequest (new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The toast and progress dismissal happen only when the error carries a
                    // non-empty message.
                    if (error.getMessage() != null && !error.getMessage().isEmpty()) {
                        Toast.makeText(MCCActualActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    submitActual();
                }
            }, imageFiles, imageFiles.size(), retailerId, "DISPLAYACTUAL");

            multiRequest.setTag("MultiRequest");
            // A timeout of 1,000,000 ms, about 16.7 minutes, with zero retries and backoff
            // multiplier 1.0, so the multi-image upload is sent once and given a long time to
            // finish.
            multiRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000000, 0, 1.0f));
            requestQueue.add(multiRequest);
        } catch (Exception e) {
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Offers camera, gallery or cancel; the camera uses request code 1 and the gallery request
     * code 2, matching the branches in onActivityResult.
     */
    private void showPhotoChooser() {
        try {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle("Add Photo!");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Up to API 19 the camera is launched without EXTRA_OUTPUT; later versions
                        // get a DCIM file from CommonUtils, shared through the FileProvider, and
                        // its name is kept in currentPhotoPath for onActivityResult.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(takePictureIntent, 1);
                        } else {
                            try {
                                FileUploadInfo info = CommonUtils.createImageFile(Environment.DIRECTORY_DCIM);
                                MCCActualActivity.currentPhotoPath = info.getName();
                                // If no file was created the camera is not launched, and an
                                // IOException also returns without feedback.
                                if (info.getFile() != null) {
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MCCActualActivity.this, "com.jalsalio.navneet.provider", info.getFile()));
                                    startActivityForResult(takePictureIntent, 1);
                                }
                            } catch (IOException e) {
                                return;
                            }
                        }
                    } else if (options[item].equals("Choose from Gallery")) {
                        Intent pickPhoto = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, 2);
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onShopImageAction(ShopPhotoAdapter.ShopPhotoHolder holder, int position, int adapterType) {
        String path = imageItems.get(position).getThirdPart();
        imageItems.get(position).getSecondPart();

        if (adapterType == 0) {
            if(!path.contains("https://") && !path.contains("http://")){
                imageItems.remove(position);
                // Only the local-path case redraws the grid here.
                imageAdapter.notifyDataSetChanged();
            }else{
                imageItems.remove(position);
            }

        } else {
            Intent intent = new Intent(this, ImageDetailActivity.class);
            // The cast holds because imageItems is always the ArrayList created with the field.
            intent.putExtra("imageList", (Serializable) imageItems);
            intent.putExtra("imagePosition", position);
            startActivity(intent);
        }
    }

    /**
     * Sets the message before showing; the dialog is closed by dismissProgress in the error
     * listener and in responseCallback.
     */
    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.setMessage("Loading....");
            progressDialog.show();
        }
    }
}
