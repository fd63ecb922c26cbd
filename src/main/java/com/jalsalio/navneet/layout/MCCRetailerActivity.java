/*
 * Lets a user record an MCC entry for one retailer: a date, person and purchase counts, product,
 * remarks and any number of photos. Photos come from the camera (request code 1) or the gallery
 * (request code 2) through onActivityResult, which copies each into a generated file and appends
 * it to selectedImages, the list the photo grid shows. The submit button checks the required
 * fields. If there are local photos, it uploads them with one multipart Volley request and calls
 * submitMcc only when that upload succeeds; with no photos it calls submitMcc directly. The server
 * reply then shows an alert, and tapping it closes the activity.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.jalsalio.navneet.util.MessageParser;
import com.jalsalio.navneet.util.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MCCRetailerActivity extends Activity implements ResponseCallback<String>, AdapterCallback {

    private Header header = null;

    private Button dateButton = null;
    private Button submitButton = null;

    private EditText personNumberEdit = null;
    private EditText personPurchaseEdit = null;
    private EditText qtyPurchaseEdit = null;
    private EditText remarksEdit = null;
    private EditText productEdit = null;

    private LinearLayout imageLayout;

    private File photoFile;
    private File galleryFile;

    private RecyclerView recyclerRetailer;
    ShopPhotoAdapter imageAdapter;
    private List<ThreePartRecord> selectedImages = new ArrayList<>();
    private List<String> imagePaths = new ArrayList<>();
    private List<String> imageNames = new ArrayList<>();
    public static String currentPhotoPath;
    private ArrayList<File> imageFiles = new ArrayList<>();

    private com.android.volley.RequestQueue requestQueue;
    private ImageUploadRequest multiImageRequest;
    private Uri photoUri;

    /**
     * Dialog mode that ResultDialogListener treats as "open location settings"; modes 0 and 1 both
     * close the activity instead.
     */
    private int requestCodeLocation = 22;
    String retailerId = "";
    String retailerName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mccretaileractivity);

        // The AppHelper is constructed with this activity before getInstance() is read for the
        // shared Volley queue.
        new AppHelper(this);
        requestQueue = AppHelper.getInstance().getManager();

        LoadingDialog loading = new LoadingDialog(MCCRetailerActivity.this, R.style.AppDialogTheme);

        // A missing extras bundle throws here; the exception is only logged, so retailerId and
        // retailerName stay "" and the form still opens.
        try {
            Bundle bundle = getIntent().getExtras();
            retailerId = bundle.getString("RetailerId");
            retailerName = bundle.getString("RetailerName");
        } catch (Exception exception) {
            Log.e("MCCRetailerActivity", "onCreate > Exception : " + exception);
        }

        header = (Header) findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        String btnRight = "Back";
        header.attachActivity(this, headerClickListener, "Back", btnRight, retailerName);

        dateButton = (Button)findViewById(R.id.btnMCCDate);
        submitButton = (Button)findViewById(R.id.btnSubmit);

        personNumberEdit = (EditText)findViewById(R.id.editPersonNumber);
        personPurchaseEdit = (EditText) findViewById(R.id.editPersonPurchase);
        qtyPurchaseEdit = (EditText) findViewById(R.id.editQtyPurchase);
        remarksEdit = (EditText) findViewById(R.id.editRemarks);
        productEdit = (EditText) findViewById(R.id.editProduct);

        recyclerRetailer = (RecyclerView) findViewById(R.id.recyclerRetailer);
        // Four photo thumbnails per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        recyclerRetailer.setLayoutManager(mLayoutManager);

        imageLayout = (LinearLayout) findViewById(R.id.ll_image_for_Retailer);
        imageLayout.setOnClickListener(clickListener);

        dateButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        //TO show Date
        dateButton.setText(NavneetApp.getCurrentDate());

        // A content URI for a timestamped temp JPEG is built through the app's FileProvider
        // authority and handed to the photo picker dialog shown as soon as the screen opens.
        photoUri = FileProvider.getUriForFile(this, "com.jalsalio.navneet.provider",
                new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        CommonUtils.showPhotoPickerDialog(this, photoUri);
    }

    //Dialog to select date
    @Override
    protected Dialog onCreateDialog(int id)  {
        // Ignores id and always returns a new date picker set to today; the click listener calls
        // this directly rather than through showDialog.
        return new DatePickerDialog(this, R.style.AppDialogTheme, mDateSetListener, NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
    }

    /**
     * Reads only the single character after the first ':' in the raw result; for a result of
     * "status:1,..." temp is "1" and the success alert is shown. Any other character shows the
     * message that MessageParser extracts instead.
     */
    @Override
    public void onResult(String result, String webserviceCb) {
        Log.d("MCCRetailerActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);
        String temp = result.substring(result.indexOf(":") + 1, result.indexOf(":") + 2);

        Log.d("MCCRetailerActivity", "onTaskComplete > temp: " + temp);

        if (temp.equals("1")) {
            String mccId = result.substring(result.indexOf("mccid:")+6, result.length()-2);
            String message = "MCC submited successfully.";
            DialogUtil.showAlert(this, AppConstants.appDisplayName, message, "OK", null, null, new ResultDialogListener(1));
        } else {
            String message = MessageParser.extractMessage(result, "");
            DialogUtil.showAlert(this, AppConstants.appDisplayName, message,"OK", null, null, new ResultDialogListener(0));
        }
    }

    @Override
    public void onShopImageAction(ShopPhotoAdapter.ShopPhotoHolder holder, int position, int eventKey) {
    }

    /**
     * Both dialog modes used in this activity (0 and 1) fall through to finish(), so the screen
     * closes after any result alert. Mode 22 opens location settings only on the positive button,
     * and -1 does nothing.
     */
    private class ResultDialogListener implements DialogInterface.OnClickListener {

        int mode = 0;

        public ResultDialogListener(int i) {
            mode = i;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mode == requestCodeLocation) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                }
            } else if (mode != -1) {
                finish();
            }
        }
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("MCCRetailerActivity", "btnHeaderClickListener...");
        }
    };

    /**
     * One listener serves the date button, the photo area and the submit button, telling them
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("MCCRetailerActivity", "btnClickListener...");

            if (v.getId() == R.id.btnMCCDate) {
                onCreateDialog(0).show();
            } else if (v.getId() == R.id.ll_image_for_Retailer) {
                showImagePickerDialog();
            } else if (v.getId() == R.id.btnSubmit) {

                // msg stays empty only when every required field has text; any message blocks the
                // submission below.
                String msg = "";

                if (dateButton.getText().length() <= 0) {
                    msg = "Please select date.";
                } else if(personNumberEdit.getText().length() <= 0) {
                    msg = "Please enter number of persons.";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else if(personPurchaseEdit.getText().length() <= 0) {
                    msg = "Please enter number of persons purchased.";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else if(qtyPurchaseEdit.getText().length() <= 0) {
                    msg = "Please enter quantity purchased.";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }


                Log.d("MCCRetailerActivity", "btnClickListener > msg: " + msg);

                if (msg.length() <= 0) {

                    String mccRetailerPage = AppConstants.baseUrl + AppConstants.mccRetailerPage;
                    // imageFiles is rebuilt on every submit tap, so photos removed or added since
                    // the last tap are taken into account.
                    imageFiles.clear();
                    if(selectedImages !=null && selectedImages.size()>0) {

                        // only local images are uploaded, remote ones are already on the server
                        for (int i = 0; i < selectedImages.size(); i++) {
                            // The third part of a record holds either a local file path or an
                            // http(s) URL; only paths without a scheme become files to upload.
                            String imageUrl = selectedImages.get(i).getThirdPart();
                            if (!imageUrl.contains("https://") && !imageUrl.contains("http://")) {
                                imageFiles.add(new File(selectedImages.get(i).getThirdPart()));
                            }
                        }
                        if(imageFiles != null && imageFiles.size()>0) {
                            // The loop only acts on its last pass, so uploadImages is started once
                            // per tap no matter how many files there are.
                            for (int i = 0; i < imageFiles.size(); i++) {

                                if (i == imageFiles.size() - 1) {
                                    uploadImages();
                                }
                            }
                        }
                    } else{
                        submitMcc();
                    }
                }
            }
        }
    };

    /**
     * Builds the request body and sends it through RequestHelper2; the reply arrives in
     * submitResponseListener.
     */
    private void submitMcc()
    {
        ArrayList<HashMap<String, String>> filesList = new ArrayList<HashMap<String, String>>();

        if(selectedImages !=null && selectedImages.size()>0) {
            if(selectedImages !=null && selectedImages.size()>0) {
                // Applies the same local-only filter as the upload step, so the names sent here
                // match the files just uploaded. Each entry is a map with the single key
                // "filename" set to the generated name in the record's first part.
                for (int i = 0; i < selectedImages.size(); i++) {
                    String imageUrl = selectedImages.get(i).getThirdPart();
                    if (!imageUrl.contains("https://") && !imageUrl.contains("http://")) {
                        HashMap<String, String> images = new HashMap<String, String>();
                        images.put("filename", selectedImages.get(i).getFirstPart());
                        filesList.add(images);
                    }
                }
            }
        }

        HashMap<String,Object> headerParameters = new HashMap<>();
        // Request type sent to the server for this form.
        headerParameters.put("req","48");
        headerParameters.put("un",SessionPreferences.getUserName());
        // The date goes as the button's current text, which is today's date unless the picker
        // changed it.
        headerParameters.put("mccdt",dateButton.getText());
        headerParameters.put("outid",retailerId);
        headerParameters.put("noofperson",personNumberEdit.getText().toString());
        headerParameters.put("remark",remarksEdit.getText().toString());
        headerParameters.put("noofpurchase",personPurchaseEdit.getText().toString());
        headerParameters.put("qtypurchase",qtyPurchaseEdit.getText().toString());
        headerParameters.put("productofmcc", productEdit.getText().toString());
        // Same category string that uploadImages passes with the photo files.
        headerParameters.put("Image_For", "MCCRETAILER");
        headerParameters.put("listfile",filesList);

        new RequestHelper2(MCCRetailerActivity.this,submitResponseListener).
                sendRequest(AppConstants.mccRetailerPage,headerParameters);
    }

    /**
     * Any response for the MCC page URL shows the success alert, whatever responseData holds; the
     * ResultDialogListener(1) closes the activity when it is tapped.
     */
    private final ResponseListener submitResponseListener = new ResponseListener(){
        @Override
        public void onResponse(String URL, HashMap responseData) {
            try {

                if (URL.equalsIgnoreCase(AppConstants.mccRetailerPage)) {
                    Log.e("Response URL ==>", "==" + AppConstants.mccRetailerPage);
                    Log.e("Response DATA ==> ", "" + responseData);

                    try
                    {
                        DialogUtil.showAlert(MCCRetailerActivity.this,AppConstants.appDisplayName,
                                "MCC submited successfully.","Ok",null,null,new ResultDialogListener(1));
                    }
                    catch ( Exception exception ) {
                        Log.e("MCCRetailerActivity", "Exception: " + exception);
                    }
                }
            }catch (Exception e){
                Log.e("MCCRetailerActivity", "Exception: " + e);
                DialogUtil.showAlert(MCCRetailerActivity.this,AppConstants.appDisplayName,
                        e.getMessage(), AppConstants.ALERT_BUTTON,null,null,null);
            }
        }
    };

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The picker's month arrives zero-based from DatePickerDialog; NavneetApp.formatDate
            // turns the three parts into the text shown on the button and sent as mccdt.
            String date_selected = NavneetApp.formatDate(day,month,year);

            Log.e("MCCRetailerActivity", "mDateSetListener > date_selected : " + date_selected);

            dateButton.setText(date_selected);
        }
    };

    /**
     * Sends every file in imageFiles in one request along with the count, the retailer id and the
     * image category. Only a successful response goes on to submitMcc; an error just shows its
     * message as a toast when there is one.
     */
    private void uploadImages() {
        requestQueue.start();
        multiImageRequest = new ImageUploadRequest(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null && !error.getMessage().isEmpty()) {
                    Toast.makeText(MCCRetailerActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                submitMcc();
            }
        }, imageFiles, imageFiles.size(), retailerId, "MCCRETAILER");
        multiImageRequest.setTag("MultiReques*-+");
        // Volley's DefaultRetryPolicy arguments are a 1,000,000 ms timeout, 0 retries and a
        // backoff multiplier of 1, so a slow upload is waited on but never resent.
        multiImageRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                1000000,
                0,
                1f));
        requestQueue.add(multiImageRequest);
    }

    private void showImagePickerDialog() {
        try {
            // The labels are also matched by string in onClick, so a change here must be made in
            // both places.
            final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,
                    R.style.MyDialogTheme);
            builder.setTitle("Add Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Take Photo")) {
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // On KitKat and older the camera gets no output URI. From Lollipop on, the
                        // photo is written to a new DCIM file shared through the FileProvider, and
                        // its name is kept in the static currentPhotoPath for onActivityResult.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(takePicture, 1);
                        } else {
                            try {
                                FileUploadInfo fileUploadInfo = CommonUtils.createImageFile(Environment.DIRECTORY_DCIM);
                                currentPhotoPath = fileUploadInfo.getName();
                                // When createImageFile returns no file, the camera is not started
                                // and nothing is shown.
                                if (fileUploadInfo.getFile() != null) {
                                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MCCRetailerActivity.this, "com.jalsalio.navneet.provider", fileUploadInfo.getFile()));
                                    startActivityForResult(takePicture, 1);
                                }
                            } catch (IOException e) {
                                Log.e("MCCRetailerActivity", "createImageFile > IOException : " + e);
                                Toast.makeText(MCCRetailerActivity.this, "Unable to open camera.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (items[item].equals("Choose from Gallery")) {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        );
                        // Request code 2 routes the result to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(intent, 2);
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
        }
    }


    /**
     * MediaStore.Images.Media.insertImage writes the bitmap into the shared image store under the
     * title "Title" and returns the new content URI as a string. A null return makes Uri.parse
     * throw, and the gallery branch catches that and shows its toast.
     */
    public Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns "" when there is no content resolver or the query gives no cursor; otherwise it
     * returns the DATA column of the first row.
     */
    public String getPathFromUri(Uri uri) {
        String path = "";
        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
                cursor.close();
            }
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera branch: it runs only when the capture was confirmed. currentPhotoPath must have
        // been set by the picker before the camera was launched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                if (currentPhotoPath == null) {
                    Toast.makeText(this, "Unable to read the photo.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri = Uri.parse(currentPhotoPath);
                CommonUtils.scanMediaFile(this, uri.getPath());
                if (UriPathResolver.getPath(this, uri) != null) {
                    File file = new File(UriPathResolver.getPath(this, uri));
                    // An empty file means the camera wrote nothing, so no record is added.
                    if (file.length() == 0) {
                        return;
                    } else {
                        // images larger than 1 MB are compressed first
                        if ((file.length() / 1024) > 1024) {
                            FileUploadInfo fileUploadInfo = null;
                            try {
                                fileUploadInfo = CommonUtils.compressImage(UriPathResolver.getPath(this, uri), file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (fileUploadInfo != null && fileUploadInfo.getFile() != null) {
                                photoFile = fileUploadInfo.getFile();
                            }
                            if (fileUploadInfo != null && fileUploadInfo.getUri() != null) {
                                uri = fileUploadInfo.getUri();
                            }
                        } else {
                            photoFile = file;
                        }
                    }
                }

            // The "sss" pattern pads seconds to three digits, so 5 seconds becomes "005". The name
            // has the form MCC-<user>-<timestamp>.jpg, and this generated name is what submitMcc
            // later sends as "filename".
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.US).format(new Date());
            String userName = SessionPreferences.getUserName();
            String fName = "MCC-"+userName+"-"+timeStamp+".jpg";
            // The photo is copied under the generated name, and the returned path becomes the
            // record's third part; a null path adds nothing.
            String path = CommonUtils.saveImageFromUri(this, Uri.fromFile(new File(String.valueOf(photoFile))), fName);
            if (path != null) {
                imagePaths.add(path);
                if (fName != null) {
                    imageNames.add(fName);
                    ThreePartRecord record = new ThreePartRecord();
                    record.setThirdPart(path);
                    record.setFirstPart(fName);

                    selectedImages.add(record);
                }
            }
            // A new adapter is built over the shared selectedImages and imageFiles lists on every
            // added photo, so the grid redraws with the full list.
            imageAdapter = new ShopPhotoAdapter(MCCRetailerActivity.this, selectedImages, imageFiles, this);
            recyclerRetailer.setAdapter(imageAdapter);
        } else if (requestCode == 2) {
            if (data!=null) {
                try {
                    Uri selectedImageUri = data.getData();
                    // The picked image's file path is read from the DATA column of the first row.
                    // A null cursor or a missing column throws and is caught below.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImageUri, filePath,
                            null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();

                    // The decoded bitmap is re-inserted into the media store and read back as a
                    // file, so the copy below starts from a fresh store entry rather than the
                    // picked file.
                    Bitmap bitmap = (BitmapFactory.decodeFile(picturePath));
                    Uri tempUri = saveBitmapToUri(getApplicationContext(), bitmap);
                    galleryFile = new File(getPathFromUri(tempUri));
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.US).format(new Date());
                    String userName = SessionPreferences.getUserName();
                    String fName = "MCC-"+userName+"-"+timeStamp+".jpg";
                    // Gallery photos get the same naming and record layout as camera photos, so
                    // submitMcc treats both sources alike.
                    String path = CommonUtils.saveImageFromUri(this, Uri.fromFile(new File(String.valueOf(galleryFile))), fName);
                    if (path != null) {
                        imagePaths.add(path);
                        if (fName != null) {
                            imageNames.add(fName);
                            ThreePartRecord record = new ThreePartRecord();
                            record.setThirdPart(path);
                            record.setFirstPart(fName);

                            selectedImages.add(record);
                        }
                    }
                    imageAdapter = new ShopPhotoAdapter(MCCRetailerActivity.this, selectedImages, imageFiles, this);
                    recyclerRetailer.setAdapter(imageAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Unable to add the selected image.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
