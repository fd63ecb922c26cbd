package com.jalsalio.navneet.layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.ImageAdapter;
import com.jalsalio.navneet.model.FileUploadInfo;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.model.UriPathResolver;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.AppHelper;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ImageUploadRequest;
import com.jalsalio.navneet.util.ProductItemSizeListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImageForVisitCardActivity extends AppCompatActivity implements View.OnClickListener, ProductItemSizeListener {

    private Header header = null;


    /**
     * Paths returned by saveImageFromUri for each photo kept in this session; its size sets the
     * running number in each new file name.
     */
    private List<String> takenImagePaths = new ArrayList<>();
    /**
     * Names generated for kept photos, in the same order as takenImagePaths.
     */
    private List<String> imageNames = new ArrayList<>();

    private RequestQueue requestQueue;
    private ImageUploadRequest multiRequest;
    /**
     * Compressed copy of the latest camera photo; reset to null at the start of each camera result
     * so an earlier photo is not saved a second time.
     */
    private File capturedFile;
    String outletId = "";
    String imageFor = "";
    private TextView submitTextView;
    private ImageView cameraIcon;
    private RecyclerView recyclerView;
    ImageAdapter imageAdapter;
    /**
     * Local files gathered for the multipart upload; rebuilt on each submit tap and cleared after
     * the name post succeeds.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * Raw rows of the last load reply, each read through its FilePathName and Fileid keys.
     */
    private ArrayList<HashMap<String, Object>> imageMaps = new ArrayList<>();
    /**
     * Every image shown in the grid, passed to each ImageAdapter built here. Server rows carry the
     * URL in the third part and the id in the second; local rows carry the saved path in the third
     * part and the generated file name in the first.
     */
    private List<ThreePartRecord> imageItems = new ArrayList<>();
    /**
     * Set just before the camera starts and read back in onActivityResult. Because it is static,
     * it outlives a recreated activity instance while the camera app is in front; the saved
     * instance state carries it over a new process.
     */
    public static String cameraImagePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static path is restored from state only when it is null, so a value still held in
        // memory wins over the saved copy.
        if (savedInstanceState != null && cameraImagePath == null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        setContentView(R.layout.activity_image_for_visit_card);

        new AppHelper(this);
        // uploadImages adds its multipart request to this shared queue.
        requestQueue = AppHelper.getInstance().getManager();

        Bundle getBundle = getIntent().getExtras();

        // The caller must pass extras: OutLetId scopes every load and submit, and the visitcard
        // extra is sent back as Image_For.
        outletId = getBundle.getString("OutLetId");
        imageFor = getBundle.getString("visitcard");

        header = (Header) findViewById(R.id.headerRetailerImage);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);

        header.attachActivity(ImageForVisitCardActivity.this, null, "Back", "", "Image For Visit Card");

        // Views and the adapter are set up before the load starts, because loadCallback refreshes
        // the adapter on the recycler view.
        initViews();
        setListeners();
        loadVisitCardImages();
    }


    private void initViews() {
        cameraIcon = (ImageView) findViewById(R.id.iv_image_icon);
        submitTextView = (TextView) findViewById(R.id.tv_submit_image);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Gives the grid an adapter over the empty list before any reply arrives.
        refreshAdapter();
    }

    /**
     * Set OnClickListeners to views.
     */
    private void setListeners() {
        cameraIcon.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
    }

    /**
     * Load images for visit card.
     */
    private void loadVisitCardImages() {
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        // Request 42 to the outlet page returns the outlet's saved images under
        // lstimage_VisitCard, which loadCallback reads.
        hashmap.put("req", "42");
        hashmap.put("un", SessionPreferences.getUserName());
        hashmap.put("outid", outletId);


        new RequestHelper2(ImageForVisitCardActivity.this, loadCallback).sendRequest(AppConstants.getOutletPage, hashmap);
    }

    /**
     * Submit the names of the selected local images to server.
     */
    private void submitImages() {
        // Runs only after the multipart upload succeeds. It posts, as request 107, just the names
        // (first part) of local entries and skips server URLs; the files themselves went in
        // uploadImages.
        if (imageItems != null && imageItems.size() > 0) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();

            if (imageItems != null && imageItems.size() > 0) {
                for (int iCount = 0; iCount < imageItems.size(); iCount++) {
                    String imgPath = imageItems.get(iCount).getThirdPart();
                    if (!imgPath.contains("https://") && !imgPath.contains("http://")) {
                        HashMap<String, String> obj = new HashMap<>();
                        obj.put("filename", imageItems.get(iCount).getFirstPart());
                        list.add(obj);
                    }
                }
            }

            HashMap<String, Object> hashmap = new HashMap<String, Object>();
            hashmap.put("req", "107");
            hashmap.put("un", SessionPreferences.getUserName());
            hashmap.put("outid", outletId);
            hashmap.put("Image_For", imageFor);
            hashmap.put("listfile", list);

            new RequestHelper2(ImageForVisitCardActivity.this, uploadCallback).sendRequest(AppConstants.retailerImagePage, hashmap);
        } else {
            DialogUtil.showAlert(this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    /**
     * Delete an image from server.
     *
     * @param key id of the image to delete
     */
    private void deleteImage(String key) {
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        // Request 109 takes the server id held in an entry's second part; the grid entry is
        // already gone when this is sent.
        hashmap.put("req", "109");
        hashmap.put("un", SessionPreferences.getUserName());
        hashmap.put("ImageID", key);


        new RequestHelper2(ImageForVisitCardActivity.this, deleteCallback).sendRequest(AppConstants.deleteImagePage, hashmap);
    }

    /**
     * Upload images to server.
     */
    private void uploadImages() {
        // Volley's start() stops any running dispatchers before starting new ones, so calling it
        // on each upload is allowed.
        requestQueue.start();
        multiRequest = new ImageUploadRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ImageForVisitCardActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                // Names are posted only from the success listener, so a failed upload shows a
                // toast and posts nothing.
                submitImages();
            }
        }, selectedFiles, selectedFiles.size(), outletId, imageFor);
        multiRequest.setTag("MultiRequest");
        // Timeout of 1,000,000 ms (about 16.7 minutes), 0 retries and backoff 1: the whole
        // multi-photo upload gets a single long attempt.
        multiRequest.setRetryPolicy(new DefaultRetryPolicy(1000000, 0, 1));
        requestQueue.add(multiRequest);
    }

    /**
     * Handles the response of the image delete request.
     */
    private final ResponseListener deleteCallback = new ResponseListener() {
        @Override
        public void onResponse(String url, HashMap response) {
            try {
                // Replies for other pages are ignored. A missing msg key makes toString throw, and
                // the catch shows the exception message instead.
                if (url.equalsIgnoreCase(AppConstants.deleteImagePage)) {
                    Log.e("RESPONSE URL ==", "=> " + AppConstants.deleteImagePage);

                    DialogUtil.showAlert(ImageForVisitCardActivity.this, AppConstants.appDisplayName, response.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, null);


                }
            } catch (Exception ex) {
                Log.e("ImageForShopActivity", "Exception: " + ex);
                DialogUtil.showAlert(ImageForVisitCardActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

        }
    };


    /**
     * Handles the response of the image submit request.
     */
    private final ResponseListener uploadCallback = new ResponseListener() {
        @Override
        public void onResponse(String url, HashMap response) {
            try {
                if (url.equalsIgnoreCase(AppConstants.retailerImagePage)) {
                    Log.e("RESPONSE URL ==", "=> " + AppConstants.retailerImagePage);

                    // Clearing here leaves no stale files for the next submit; the listener with
                    // action 1 finishes the activity when the dialog's button is pressed.
                    selectedFiles.clear();
                    DialogUtil.showAlert(ImageForVisitCardActivity.this, AppConstants.appDisplayName, response.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null,
                            new DismissAndFinishListener(1));


                }
            } catch (Exception ex) {
                Log.e("ImageForShopActivity", "Exception: " + ex);
                DialogUtil.showAlert(ImageForVisitCardActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }


        }
    };

    /**
     * A dialog listener that finishes the activity when its action code is 1.
     */
    private class DismissAndFinishListener implements DialogInterface.OnClickListener {
        int action = 0;

        public DismissAndFinishListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any action other than 1 does nothing here.
            if (action == 1) {
                ImageForVisitCardActivity.this.finish();
            }
        }
    }

    private final ResponseListener loadCallback = new ResponseListener() {
        @Override
        public void onResponse(String url, HashMap response) {
            try {
                if (url.equalsIgnoreCase(AppConstants.getOutletPage)) {
                    Log.e("Response URL ==>", "==" + AppConstants.getOutletPage);
                    Log.e("Response DATA ==> ", "" + response);
                    try {

                        // Without that key the list stays as it is. Rows are appended to
                        // imageItems, not swapped in, each with the URL as third part and the id
                        // as second. A row missing a key throws, which is only logged, leaving the
                        // rows added so far in place without a refresh.
                        if (response.containsKey("lstimage_VisitCard")) {

                            imageMaps = (ArrayList<HashMap<String, Object>>) response.get("lstimage_VisitCard");

                            for (int i = 0; i < imageMaps.size(); i++) {
                                ThreePartRecord imgMp = new ThreePartRecord();
                                imgMp.setThirdPart(imageMaps.get(i).get("FilePathName").toString());
                                imgMp.setSecondPart(imageMaps.get(i).get("Fileid").toString());
                                imageItems.add(imgMp);
                            }
                            refreshAdapter();

                        }
                    } catch (Exception exp) {
                        Log.e("ImageForShopActivity", "Exception: " + exp);
                    }
                }
            } catch (Exception ex) {
                Log.e("ImageForShopActivity", "Exception: " + ex);
                DialogUtil.showAlert(ImageForVisitCardActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_image_icon:
                showImagePickerDialog();
                break;
            case R.id.tv_submit_image:
                // Local entries are turned into files again on every tap, so entries removed from
                // the grid are not uploaded.
                selectedFiles.clear();
                if (imageItems != null && imageItems.size() > 0) {
                    for (int iCount = 0; iCount < imageItems.size(); iCount++) {
                        String imgPath = imageItems.get(iCount).getThirdPart();
                        if (!imgPath.contains("https://") && !imgPath.contains("http://")) {
                            selectedFiles.add(new File(imageItems.get(iCount).getThirdPart()));
                        }
                    }
                }

                // The loop calls uploadImages once, at its last index, so one request carries all
                // the files.
                if (selectedFiles != null && selectedFiles.size() > 0) {
                    for (int iCount = 0; iCount < selectedFiles.size(); iCount++) {
                        if (iCount == selectedFiles.size() - 1) {
                            uploadImages();
                        }
                    }
                } else {
                    DialogUtil.showAlert(this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null, null, null);
                }
                break;
        }
    }

    @Override
    public void onProductItemSized(ImageAdapter.ImageViewHolder holder, int position, int selectFlag) {

        String imgPath = imageItems.get(position).getThirdPart();
        String imgid = imageItems.get(position).getSecondPart();

        if (selectFlag == 0) {
            if (imgPath.contains("https://") || imgPath.contains("http://")) {
                imageItems.remove(position);
                recyclerView.getAdapter().notifyDataSetChanged();
                deleteImage(imgid);
            } else {
                imageItems.remove(position);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        } else {

            Intent intent = new Intent(ImageForVisitCardActivity.this, ImageDetailActivity.class);
            // The whole list goes with the tapped index.
            intent.putExtra("imageList", (Serializable) imageItems);
            intent.putExtra("imagePosition", position);
            startActivity(intent);
        }
    }

    private void showImagePickerDialog() {
        // Failures while building or showing the dialog are caught and ignored, and no picker
        // appears.
        try {
            // Choices are matched by their label text below, so a renamed label must be changed in
            // both places.
            final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle("Add Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Intent intent;

                    if (items[item].equals("Take Photo")) {
                        intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                        // Newer versions get the photo written to a FileProvider URI
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                            // Code 1 starts only when a file was created. If no file comes back,
                            // or creation throws, nothing launches; a throw shows a message.
                            try {
                                FileUploadInfo fileUploadInfo = CommonUtils.createImageFile(Environment.DIRECTORY_DCIM);
                                // Stored before the null check; onActivityResult parses it as a
                                // URI for code 1.
                                cameraImagePath = fileUploadInfo.getName();
                                if (fileUploadInfo.getFile() != null) {
                                    // The authority must match the provider declared for the app,
                                    // or getUriForFile throws.
                                    Uri photoURI = FileProvider.getUriForFile(ImageForVisitCardActivity.this, "com.jalsalio.navneet.provider", fileUploadInfo.getFile());
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                                    startActivityForResult(intent, 1);
                                }
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                Toast.makeText(ImageForVisitCardActivity.this, "Unable to open camera.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // On KitKat and below the plain capture intent uses code 2, so its
                            // reply goes through the gallery branch and needs a URI in the result
                            // data.
                            startActivityForResult(intent, 2);
                        }
                    } else if (items[item]
                            .equals("Choose from Gallery")) {

                        intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across process death; onCreate reads it back.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    private void refreshAdapter() {
        // Builds a new adapter over the same list on each call, with this activity as its item
        // listener.
        imageAdapter = new ImageAdapter(ImageForVisitCardActivity.this, imageItems, this);
        recyclerView.setAdapter(imageAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the FileProvider camera path; a result other than RESULT_OK is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri photoUri = Uri.parse(cameraImagePath);
            CommonUtils.scanMediaFile(this, photoUri.getPath());
            capturedFile = null;

            // The path is resolved from the stored URI. When it resolves to null, capturedFile
            // stays null and no entry is added.
            if (UriPathResolver.getPath(ImageForVisitCardActivity.this, photoUri) != null) {
                File file = new File(UriPathResolver.getPath(ImageForVisitCardActivity.this, photoUri));

                long length = file.length();

                // An empty file returns at once, without adding an entry or rebuilding the
                // adapter.
                if (length == 0) {
                    return;
                } else {
                    FileUploadInfo fileUploadInfo1 = null;
                    try {
                        fileUploadInfo1 = CommonUtils.compressImage(UriPathResolver.getPath(ImageForVisitCardActivity.this, photoUri), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // capturedFile is set only when compression yields a file; otherwise it
                    // stays null and nothing is saved below.
                    if (fileUploadInfo1 != null && fileUploadInfo1.getFile() != null) {
                        capturedFile = fileUploadInfo1.getFile();
                    }
                    if (fileUploadInfo1 != null && fileUploadInfo1.getUri() != null) {
                        Uri fileUri = fileUploadInfo1.getUri();
                    }
                }
            }

            // Names count from one past the photos kept so far: with two kept, the next is
            // card-<user>-3-<timestamp>.jpg. The US locale keeps the stamp's digits ASCII, and the
            // millisecond part separates names made within one second.
            int index = takenImagePaths.size();
            index += 1;
            String imageName = "";
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());
            imageName = "card" + "-" + SessionPreferences.getUserName() + "-" + index
                    + "-" + timeStamp + ".jpg";
            // Saving runs only when compression produced a file; a null result from saving adds
            // nothing to the grid.
            String imgSaved = capturedFile == null ? null : CommonUtils.saveImageFromUri(ImageForVisitCardActivity.this, Uri.fromFile(new File(capturedFile + "")), imageName);
            if (imgSaved != null) {
                takenImagePaths.add(imgSaved);
                if (imageName != null) {
                    imageNames.add(imageName);
                    ThreePartRecord imgRecord = new ThreePartRecord();
                    imgRecord.setThirdPart(imgSaved.toString());
                    imgRecord.setFirstPart(imageName.toString());
                    imageItems.add(imgRecord);
                }
            }


            // The adapter is replaced even when nothing was added.
            ImageAdapter sdAdapt = new ImageAdapter(
                    ImageForVisitCardActivity.this, imageItems, ImageForVisitCardActivity.this);

            recyclerView.setAdapter(sdAdapt);

        } else if (requestCode == 2 && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                Toast.makeText(this, "Unable to read the selected image", Toast.LENGTH_SHORT).show();
                return;
            }
            String stringImage = selectedImage.toString();
            // The file path is read from the DATA column; a null cursor, no row or a null value
            // ends with a toast and adds nothing.
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage,
                    filePath, null, null, null);
            if (c == null || !c.moveToFirst()) {
                if (c != null)
                    c.close();
                Toast.makeText(this, "Unable to read the selected image", Toast.LENGTH_SHORT).show();
                return;
            }
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = c.getString(columnIndex);
            c.close();
            if (picturePath == null) {
                Toast.makeText(this, "Unable to read the selected image", Toast.LENGTH_SHORT).show();
                return;
            }


            // Naming and saving follow the camera branch, except that the picked file is saved as
            // it is, without compression.
            int index = takenImagePaths.size();
            index += 1;
            String imageName = "";
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());
            imageName = "card" + "-" + SessionPreferences.getUserName() + "-" + index
                    + "-" + timeStamp + ".jpg";
            String imgSaved = CommonUtils.saveImageFromUri(ImageForVisitCardActivity.this, Uri.fromFile(new File(picturePath)), imageName);


            if (imgSaved != null) {
                takenImagePaths.add(imgSaved);
                if (imageName != null) {
                    imageNames.add(imageName);
                    ThreePartRecord imgRecord = new ThreePartRecord();
                    imgRecord.setThirdPart(imgSaved.toString());
                    imgRecord.setFirstPart(imageName.toString());
                    imageItems.add(imgRecord);
                }
            }


            ImageAdapter sdAdapt = new ImageAdapter(
                    ImageForVisitCardActivity.this, imageItems, ImageForVisitCardActivity.this);

            recyclerView.setAdapter(sdAdapt);
        }
    }
}
