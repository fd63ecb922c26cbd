package com.jalsalio.navneet.layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.ImageListAdapter;
import com.jalsalio.navneet.model.FileUploadInfo;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.model.UriPathResolver;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.AppHelper;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ImageItemSizeListener;
import com.jalsalio.navneet.util.ImageUploadRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImageForShopActivity extends AppCompatActivity implements View.OnClickListener, ImageItemSizeListener {
    private ImageView iconView;
    private TextView submitView;
    private RecyclerView recyclerView;
    private File currentPhotoFile;
    /**
     * Holds the name returned by CommonUtils.createImageFile for the pending camera shot, and
     * onActivityResult parses it as a Uri. Being static, it outlives the activity but not the
     * process, so it is also saved in onSaveInstanceState.
     */
    public static String cameraImageUri;
    private Header header = null;
    /**
     * Only appended to, so its size gives a numbering counter that keeps rising even after images
     * are removed from the grid.
     */
    private List<String> imagePaths = new ArrayList<>();
    private List<String> imageNames = new ArrayList<>();
    ImageListAdapter adapter;
    String outletId = "";
    String imageFor = "";
    /**
     * Rebuilt on every submit from the local records. The same list is handed to the adapter and
     * to ImageUploadRequest, and it is cleared once the filename step succeeds.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * Raw list of image maps from the fetch response; it is replaced whole on each response.
     */
    private ArrayList<HashMap<String, Object>> imageMaps = new ArrayList<HashMap<String, Object>>();
    /**
     * Backs the grid. The first part holds the generated filename (local records only), the second
     * the server file id (server records only), and the third a local path or a server URL.
     */
    private List<ThreePartRecord> shopImages = new ArrayList<>();
    private com.android.volley.RequestQueue requestQueue;
    private ImageUploadRequest multiPartRequest;

    // Response Listeners
    private final ResponseListener uploadListener = new ResponseListener() {
        @Override
        public void onResponse(String responseUrl, HashMap map) {
            try {
                // Acts only on responses for the image page, so any other URL delivered here is
                // ignored.
                if (responseUrl.equalsIgnoreCase(AppConstants.retailerImagePage)) {
                    Log.e("RESPONSE URL ==", "=> " + AppConstants.retailerImagePage);
                    selectedFiles.clear();
                    DialogUtil.showAlert(ImageForShopActivity.this, AppConstants.appDisplayName, map.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, new FinishOnClickListener(1));
                }
            } catch (Exception e) {
                Log.e(ImageForShopActivity.class.getSimpleName(), "Exception: " + e);
                DialogUtil.showAlert(ImageForShopActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    /**
     * Turns each "lstimage_Shop" entry into a record whose path is FilePathName and whose id is
     * Fileid. If the key is missing, the grid stays as it was.
     */
    private final ResponseListener fetchListener = new ResponseListener() {
        @Override
        public void onResponse(String responseUrl, HashMap map) {
            try {
                if (responseUrl.equalsIgnoreCase(AppConstants.getOutletPage)) {
                    Log.e("Response URL ==>", "==" + AppConstants.getOutletPage);
                    Log.e("Response DATA ==> ", "" + map);
                    try {
                        if (map.containsKey("lstimage_Shop")) {
                            // Unchecked cast; it assumes the response parser builds this value as
                            // an ArrayList of HashMaps.
                            imageMaps = (ArrayList<HashMap<String, Object>>) map.get("lstimage_Shop");
                            for (int i = 0; i < imageMaps.size(); i++) {
                                ThreePartRecord record = new ThreePartRecord();
                                record.setThirdPart(imageMaps.get(i).get("FilePathName").toString());
                                record.setSecondPart(imageMaps.get(i).get("Fileid").toString());
                                // Appends rather than replaces, so records already in the list are
                                // kept. If an entry lacks a field, the inner catch only logs it:
                                // earlier records stay in the list, but refreshAdapter is skipped.
                                shopImages.add(record);
                            }
                            refreshAdapter();
                        }
                    } catch (Exception e) {
                        Log.e(ImageForShopActivity.class.getSimpleName(), "Exception: " + e);
                    }
                }
            } catch (Exception e) {
                Log.e(ImageForShopActivity.class.getSimpleName(), "Exception: " + e);
                DialogUtil.showAlert(ImageForShopActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    /**
     * Only reports the server message. The record was already removed locally before the request
     * went out, so a failed delete does not bring it back.
     */
    private final ResponseListener deleteListener = new ResponseListener() {
        @Override
        public void onResponse(String responseUrl, HashMap map) {
            try {
                if (responseUrl.equalsIgnoreCase(AppConstants.deleteImagePage)) {
                    Log.e("RESPONSE URL ==", "=> " + AppConstants.deleteImagePage);
                    DialogUtil.showAlert(ImageForShopActivity.this, AppConstants.appDisplayName, map.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            } catch (Exception e) {
                Log.e(ImageForShopActivity.class.getSimpleName(), "Exception: " + e);
                DialogUtil.showAlert(ImageForShopActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    /**
     * Second upload step, reached only from the multipart success listener in startUpload. It
     * sends the generated filenames of the local records so the server can link the files it just
     * received to outletId and imageFor.
     */
    private void uploadImages() {
        if (shopImages != null && shopImages.size() > 0) {
            ArrayList<HashMap<String, Object>> image_list = new ArrayList<HashMap<String, Object>>();
            if (shopImages != null && shopImages.size() > 0) {
                for (int i = 0; i < shopImages.size(); i++) {
                    String path = shopImages.get(i).getThirdPart();
                    if (!path.contains("https://") && !path.contains("http://")) {
                        HashMap<String, Object> j = new HashMap<>();
                        j.put("filename", shopImages.get(i).getFirstPart());
                        image_list.add(j);
                    }
                }
            }
            HashMap<String, Object> request = new HashMap<>();
            request.put("req", "107");
            request.put("un", SessionPreferences.getUserName());
            request.put("outid", outletId);
            request.put("Image_For", imageFor);
            request.put("listfile", image_list);
            new RequestHelper2(ImageForShopActivity.this, uploadListener).sendRequest(AppConstants.retailerImagePage, request);
        } else {
            DialogUtil.showAlert(ImageForShopActivity.this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    /**
     * Request 42 returns the outlet's data. fetchListener reads only its "lstimage_Shop" list.
     */
    private void fetchShopImages() {
        HashMap<String, Object> request = new HashMap<>();
        request.put("req", "42");
        request.put("un", SessionPreferences.getUserName());
        request.put("outid", outletId);
        new RequestHelper2(ImageForShopActivity.this, fetchListener).sendRequest(AppConstants.getOutletPage, request);
    }

    /**
     * img_id is the record's second part, which is the Fileid the server gave in the fetch
     * response.
     */
    private void deleteImage(String img_id) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("req", "109");
        request.put("un", SessionPreferences.getUserName());
        request.put("ImageID", img_id);
        new RequestHelper2(ImageForShopActivity.this, deleteListener).sendRequest(AppConstants.deleteImagePage, request);
    }

    /**
     * One ImageUploadRequest carries every file in selectedFiles, with outletId and imageFor. On
     * error, a toast appears only when the error has a non-empty message, so errors without one
     * pass silently.
     */
    private void startUpload() {
        this.requestQueue.start();
        this.multiPartRequest = new ImageUploadRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.getMessage() != null && !error.getMessage().isEmpty())
                    Toast.makeText(ImageForShopActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                uploadImages();
            }
        }, selectedFiles, selectedFiles.size(), outletId, imageFor);
        // The tag lets the Volley queue cancel this request by tag.
        this.multiPartRequest.setTag("MultiRequest");
        // Timeout of 1,000,000 ms (about 16.7 minutes) with zero retries, so a slow multipart
        // upload is neither cut short nor sent twice.
        this.multiPartRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000000, 0, 1.0f));
        this.requestQueue.add(this.multiPartRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file name only when the static copy was lost, such as after the
        // process was recreated.
        if (savedInstanceState != null && cameraImageUri == null) {
            cameraImageUri = savedInstanceState.getString("cameraImageUri");
        }
        setContentView(R.layout.activity_image_for_shop);
        header = findViewById(R.id.headerRetailerImage);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(ImageForShopActivity.this, null, "Back", "", "Image For Shop");
        new AppHelper(this);
        // Shared queue that startUpload starts and adds the multipart request to.
        requestQueue = AppHelper.getInstance().getManager();
        // The extras must contain "OutLetId" and "shop". If the activity is started with no
        // extras, getExtras returns null and the next line throws.
        Bundle intent = getIntent().getExtras();
        outletId = intent.getString("OutLetId");
        imageFor = intent.getString("shop");
        initViews();
        bindListeners();
        // Runs after initViews because fetchListener calls refreshAdapter, which needs
        // recyclerView.
        fetchShopImages();
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.iv_image_icon);
        submitView = (TextView) findViewById(R.id.tv_submit_image);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        refreshAdapter();

    }

    /**
     * Chooses the action by comparing the option labels, so each label and its equals check must
     * change together. The camera result comes back with request code 1 and the gallery result
     * with code 2. Any exception while building the dialog is swallowed.
     */
    private void showPhotoPicker() {
        try {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageForShopActivity.this, R.style.MyDialogTheme);
            builder.setTitle("Add Photo!");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            FileUploadInfo fileUploadInfo = null;
                            try {
                                fileUploadInfo = CommonUtils.createImageFile(Environment.DIRECTORY_DCIM);
                                // Stored before the camera starts so that onActivityResult case 1
                                // can locate the file the camera writes into.
                                cameraImageUri = fileUploadInfo.getName();
                                if(fileUploadInfo.getFile() != null) {
                                    // The authority string must match a FileProvider declared in
                                    // the manifest, or getUriForFile throws. If file creation
                                    // fails or yields no file, the camera is never started; a
                                    // failure shows a message.
                                    Uri uri = FileProvider.getUriForFile(ImageForShopActivity.this, "com.jalsalio.navneet.provider", fileUploadInfo.getFile());
                                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(takePicture, 1);
                                }
                            } catch (IOException e) {
                                Toast.makeText(ImageForShopActivity.this, "Unable to open camera.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Older devices start the camera under the gallery request code
                            startActivityForResult(takePicture, 2);
                        }
                    } else if (options[item].equals("Choose from Gallery")) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, 2);

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();

        } catch (Exception exception) {

        }
    }

    /**
     * Builds a new adapter over the shared lists instead of notifying the old one. Passing this
     * registers the activity as the adapter's item callback.
     */
    private void refreshAdapter() {
        adapter = new ImageListAdapter(ImageForShopActivity.this, shopImages, selectedFiles, this);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        iconView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    /**
     * Adapter callback. When method is 0, the item is removed; any other value opens
     * ImageDetailActivity on the whole list at that position. A server image is removed locally
     * and then deleted on the server by id, while a local one is only dropped from the list.
     */
    @Override
    public void onImageItemSized(ImageListAdapter.ImageViewHolder holder, int position, int method) {
        String path = shopImages.get(position).getThirdPart();
        String imgiId = shopImages.get(position).getSecondPart();
        if (method == 0) {
            if (path.contains("https://") || path.contains("http://")) {
                shopImages.remove(position);
                adapter.notifyDataSetChanged();
                deleteImage(imgiId);
            } else {
                shopImages.remove(position);
                adapter.notifyDataSetChanged();
            }
        } else {
            Intent intent = new Intent(ImageForShopActivity.this, ImageDetailActivity.class);
            // The ArrayList is passed as Serializable, so the detail screen receives the whole
            // list by value through the intent.
            intent.putExtra("imageList", (Serializable) shopImages);
            intent.putExtra("imagePosition", position);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImageUri", cameraImageUri);
    }

    /**
     * resultCode is not checked. A cancelled camera shot is caught by the zero-length file test,
     * and a cancelled gallery pick by the null-data test.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Uses the name saved when the camera started, or restored in onCreate. The media
                // scan lets the gallery see the new file.
                Uri uri1 = Uri.parse(cameraImageUri);
                CommonUtils.scanMediaFile(ImageForShopActivity.this, uri1.getPath());
                File file1;
                currentPhotoFile = null;
                if (UriPathResolver.getPath(ImageForShopActivity.this, uri1) != null) {
                    file1 = new File(UriPathResolver.getPath(ImageForShopActivity.this, uri1));
                    // An empty file means the camera wrote nothing, so nothing is added.
                    if (file1.length() == 0)
                        return;
                    FileUploadInfo fileUploadInfo = null;
                    try {
                        // currentPhotoFile is set only when compression yields a file; otherwise
                        // the break below skips adding a record.
                        fileUploadInfo = CommonUtils.compressImage(UriPathResolver.getPath(ImageForShopActivity.this, uri1), file1);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    if (fileUploadInfo != null && fileUploadInfo.getFile() != null) {
                        currentPhotoFile = fileUploadInfo.getFile();
                    }
                    if (fileUploadInfo != null && fileUploadInfo.getUri() != null) {
                        Uri uri = fileUploadInfo.getUri();
                    }
                }
                if (currentPhotoFile == null)
                    break;
                // Example: if two images were added earlier, count is 3, giving
                // "shop-<user>-3-<yyyyMMdd-HHmmss.SSS>.jpg". Server images do not raise the count.
                int count = imagePaths.size() + 1;
                String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());
                String imageInfo = "shop-" + SessionPreferences.getUserName() + "-" + count + "-" + timeStamp + ".jpg";
                // String.valueOf on a File yields its path, so this is the compressed file's own
                // Uri.
                Uri uri = Uri.fromFile(new File(String.valueOf(currentPhotoFile)));
                // Copies the image under the generated name. A null path means the copy failed,
                // and no record is added.
                String path = CommonUtils.saveImageFromUri(ImageForShopActivity.this, uri, imageInfo);
                if (path != null) {
                    imagePaths.add(path);
                    if (imageInfo != null) {
                        imageNames.add(imageInfo);

                        ThreePartRecord record = new ThreePartRecord();
                        record.setThirdPart(path);
                        record.setFirstPart(imageInfo);
                        shopImages.add(record);
                    }
                }

                // Rebuilt so that the new record appears in the grid.
                adapter = new ImageListAdapter(ImageForShopActivity.this, shopImages, selectedFiles, this);
                recyclerView.setAdapter(adapter);
                break;

            case 2:
                if (data != null && data.getData() != null) {
                    Uri uri2 = data.getData();
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // Resolves the picked image to a filesystem path through the DATA column. The
                    // cursor is closed on the empty path and on the success path.
                    Cursor cursor = getContentResolver().query(uri2, projection, null, null, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null)
                            cursor.close();
                        break;
                    }

                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    if (picturePath == null)
                        break;

                    BitmapFactory.decodeFile(picturePath);

                    // Same naming as the camera branch, sharing the imagePaths counter, so camera
                    // and gallery images are numbered in one sequence.
                    int count1 = imagePaths.size() + 1;
                    String timeStamp1 = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());
                    String imageInfo1 = "shop-" + SessionPreferences.getUserName() + "-" + count1 + "-" + timeStamp1 + ".jpg";
                    Uri uri11 = Uri.fromFile(new File(picturePath));
                    String path1 = CommonUtils.saveImageFromUri(ImageForShopActivity.this, uri11, imageInfo1);
                    if (path1 != null) {
                        imagePaths.add(path1);
                        if (imageInfo1 != null) {
                            imageNames.add(imageInfo1);
                            ThreePartRecord record = new ThreePartRecord();
                            record.setThirdPart(path1);
                            record.setFirstPart(imageInfo1);
                            shopImages.add(record);
                        }
                    }

                    adapter = new ImageListAdapter(ImageForShopActivity.this, shopImages, selectedFiles, this);
                    recyclerView.setAdapter(adapter);
                }
                break;
        }
    }

    /**
     * Submit collects only the local records. With at least one file, the inner loop calls
     * startUpload exactly once, at its last index, so a single multipart request carries all the
     * files.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image_icon:
                showPhotoPicker();
                break;
            case R.id.tv_submit_image:
                selectedFiles.clear();
                if (shopImages != null && shopImages.size() > 0) {
                    for (int i = 0; i < shopImages.size(); i++) {
                        String path = shopImages.get(i).getThirdPart();
                        if (path.contains("https://") || path.contains("http://")) {

                        } else {
                            File file = new File(shopImages.get(i).getThirdPart());
                            selectedFiles.add(file);
                        }
                    }
                    if (selectedFiles != null && selectedFiles.size() > 0) {
                        for (int j = 0; j < selectedFiles.size(); j++) {
                            if (j == selectedFiles.size() - 1) {
                                startUpload();
                            }
                        }
                    } else {
                        DialogUtil.showAlert(ImageForShopActivity.this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null, null, null);
                    }
                } else {
                    DialogUtil.showAlert(ImageForShopActivity.this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null, null, null);
                }
                break;
        }

    }

    /**
     * Dialog button handler. action 1 closes the activity; any other value leaves it open.
     */
    private class FinishOnClickListener implements DialogInterface.OnClickListener {
        int action = 0;

        public FinishOnClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (action == 1) {
                ImageForShopActivity.this.finish();
            }
        }

    }
}
