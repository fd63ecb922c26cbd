/*
 * Lets the user manage an outlet's logo images: on start it fetches the existing images from the
 * server, the user adds more through the camera or gallery, and then submits. Every image, whether
 * remote or local, is kept in logoImages as a ThreePartRecord. The third part holds either an
 * http(s) URL for a stored image or a local file path for a new one. A grid adapter shares that
 * list and reports taps back through onImageItemSized, which deletes or opens an image. Submitting
 * sends the local files in one Volley multipart request and, only after it succeeds, posts their
 * generated file names, whose reply closes the screen.
 */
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

/**
 * Acts as the click handler for its own views and as the adapter's item callback, so every adapter
 * built here is given this activity.
 */
public class ImageForLogoActivity extends AppCompatActivity implements View.OnClickListener, ImageItemSizeListener
{
    private RecyclerView recyclerView;
    ImageListAdapter logoAdapter;
    private TextView submitButton;
    private ImageView logoIconView;
    /**
     * Static so the path set before the camera launches survives until onActivityResult, even if
     * the activity is recreated; it is also written to and read from the saved instance state.
     */
    public static String cameraImagePath;
    private File cameraImageFile;
    private Header header = null;
    /**
     * Only ever grows, because deletions never remove from it, so its size drives the counter in
     * generated file names.
     */
    private List<String> filePaths = new ArrayList<>();
    private List<String> fileNames = new ArrayList<>();
    String outletId = "",  imageFor = "";
    /**
     * Rebuilt on each submit from the local entries of logoImages and handed to both the adapter
     * and the multipart request.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    private ArrayList<HashMap<String,Object>> imageListData=new ArrayList<>();

    private com.android.volley.RequestQueue requestQueue;
    private ImageUploadRequest multiPartRequest;

    /**
     * Single source of truth for the grid; entries from the server carry the URL and file id,
     * while locally added entries carry the saved path and generated file name.
     */
    private List<ThreePartRecord> logoImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only restores when the static field was cleared, so a value still held in memory wins
        // over the saved copy.
        if (savedInstanceState != null && cameraImagePath == null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        setContentView(R.layout.activity_image_for_logo);
        header = findViewById(R.id.headerRetailerImage);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this, null, "Back", "", "Retailer Logo Image");

        AppHelper appHelper = new AppHelper(this);
        requestQueue = AppHelper.getInstance().getManager();

        // The launching intent must supply the outlet id and the image-for value under these keys;
        // both are sent with the load, upload and multipart requests.
        Bundle bundle = getIntent().getExtras();
        outletId = bundle.getString("OutLetId");
        imageFor = bundle.getString("logo");
        // Views must exist before loadLogoImages, because its response handler calls
        // refreshAdapter on the RecyclerView.
        initViews();
        setClickListeners();
        loadLogoImages();
    }

    /**
     * Second step of submit, called from the multipart success callback: it posts the generated
     * names of all local images so the server can link the uploaded files to the outlet.
     */
    private void uploadImages()
    {
        if (logoImages != null && logoImages.size() > 0)
        {
            List<HashMap<String,String>> imagesData=new ArrayList<>();
            if (logoImages != null && logoImages.size() > 0)
            {
                for (int i = 0; i < logoImages.size(); i++)
                {
                    String imageFile=logoImages.get(i).getThirdPart();
                    // Entries holding an http or https URL already live on the server, so only
                    // local ones contribute a file name.
                    if(!imageFile.contains("https://") && !imageFile.contains("http://"))
                    {
                        HashMap<String,String> imageData=new HashMap<>();
                        imageData.put("filename",logoImages.get(i).getFirstPart());
                        imagesData.add(imageData);
                    }
                }
            }

            HashMap<String, Object> postData = new HashMap<>();
            // The image list travels under listfile as a list of single-key maps, for example
            // [{filename=retailer-logo-...-1-....jpg}].
            postData.put("req", "107");
            postData.put("un", SessionPreferences.getUserName());
            postData.put("outid", outletId);
            postData.put("Image_For", imageFor);
            postData.put("listfile", imagesData);

            new RequestHelper2(this, uploadListener).sendRequest(AppConstants.retailerImagePage, postData);
        }
        else
        {
            DialogUtil.showAlert(this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null,null, null);

        }
    }

    /**
     * Fetches the outlet's record; loadListener reads the logo list from the reply and appends it
     * to logoImages.
     */
    private void loadLogoImages()
    {
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("req", "42");
        postData.put("un", SessionPreferences.getUserName());
        postData.put("outid", outletId);

        new RequestHelper2(this, loadListener).sendRequest(AppConstants.getOutletPage, postData);
    }

    /**
     * Asks the server to remove a stored image by its id; the grid has already dropped the entry
     * before this runs.
     */
    private void deleteImage(String fileId)
    {
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("req", "109");
        postData.put("un", SessionPreferences.getUserName());
        postData.put("ImageID", fileId);

        new RequestHelper2(this, deleteListener).sendRequest(AppConstants.deleteImagePage, postData);

    }

    /**
     * Starts the shared queue and sends every file in selectedFiles in one request, together with
     * the outlet id and image-for value.
     */
    private void startMultiPartUpload()
    {
        requestQueue.start();
        multiPartRequest = new ImageUploadRequest
         (
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Volley errors can arrive without a message, so a toast is shown only when
                    // there is text to show.
                    if (null != error.getMessage() && !error.getMessage().isEmpty()) {
                        Toast.makeText(ImageForLogoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.Listener() {
                @Override
                public void onResponse(Object response)
                {

                   // Success chains straight into the name-list post, so a failed multipart upload
                   // never registers any names.
                   uploadImages();
                }
            },
            selectedFiles,selectedFiles.size(),outletId,imageFor
        );

        multiPartRequest.setTag("MultiRequest");
        // Timeout of 1,000,000 ms with zero retries and backoff 1.0, so a slow upload is waited on
        // rather than sent twice.
        multiPartRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000000,0,1.0f));
        requestQueue.add(multiPartRequest);

    }

    private void initViews()
    {
        logoIconView = findViewById(R.id.iv_image_icon);
        submitButton = findViewById(R.id.tv_submit_image);
        recyclerView = findViewById(R.id.recyclerView);
        // Three images per grid row.
        GridLayoutManager gridManager  = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridManager);
        refreshAdapter();
    }

    /**
     * Offers camera, gallery or cancel; the result comes back in onActivityResult under request
     * code 1 (camera) or 2 (gallery).
     */
    private void showPhotoPicker() {

        try {

            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            alertDialogBuilder.setTitle("Add Photo!");
            alertDialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Intent intent;
                    // The choice is matched by the label text, so the strings in options and in
                    // these checks must change together.
                    if (options[item].equals("Take Photo")) {

                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            // FOR API > 19
                            try {
                                FileUploadInfo uploadInfo = CommonUtils.createImageFile(Environment.DIRECTORY_DCIM);
                                // Stored before the camera opens because the camera app writes to
                                // that file and onActivityResult reads it back from here.
                                cameraImagePath = uploadInfo.getName();
                                if (uploadInfo.getFile() != null) {
                                    // The camera gets a content URI from FileProvider; the
                                    // authority string must match a provider declared by the app
                                    // or getUriForFile throws.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ImageForLogoActivity.this, "com.jalsalio.navneet.provider", uploadInfo.getFile()));
                                    startActivityForResult(intent, 1);
                                }
                            } catch (IOException e) {
                                Toast.makeText(ImageForLogoActivity.this, "Unable to open camera.", Toast.LENGTH_SHORT).show();
                            }
                            // Returning here keeps the camera from also being launched under
                            // request code 2 below.
                            return;
                        }
                        // Older versions start the capture under the gallery request code
                        startActivityForResult(intent, 2);

                    } else if (options[item].equals("Choose from Gallery")) {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 2);
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            alertDialogBuilder.show();
        } catch (Exception ex) {

        }

    }

    /**
     * Builds a new adapter over the same lists rather than notifying the old one, so the grid
     * fully reflects logoImages.
     */
    private void refreshAdapter()
    {
        logoAdapter = new ImageListAdapter(this, logoImages, selectedFiles,this);
        recyclerView.setAdapter(logoAdapter);
    }

    private void setClickListeners()
    {
        logoIconView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Adapter callback; a size of 0 marks a delete tap and any other value opens the image.
     */
    @Override
    public void onImageItemSized(ImageListAdapter.ImageViewHolder holder, int position, int size)
    {
        String imageFile=logoImages.get(position).getThirdPart();
        String fileId=logoImages.get(position).getSecondPart();

        if(size==0) // For delete image
        {
            // Remote images also need a server delete using their file id; local ones only leave
            // the list, because nothing was uploaded yet.
            if(imageFile.contains("https://") || imageFile.contains("http://"))
            {
                logoImages.remove(position);
                logoAdapter.notifyDataSetChanged();
                deleteImage(fileId);
            }
            else
            {
                logoImages.remove(position);
                logoAdapter.notifyDataSetChanged();
            }
        }
        else // for Detail image
        {
            Intent intent=new Intent(this,ImageDetailActivity.class);
            // The detail screen gets the whole list plus the tapped index, so it can page through
            // all images.
            intent.putExtra("imageList", (Serializable) logoImages);
            intent.putExtra("imagePosition",position);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path in the saved state for when the process is recreated
        // during capture.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // The camera result is read from cameraImagePath, not from the returned intent, because
        // the photo was written to a file supplied up front.
        if (requestCode == 1) {

            // 1 for Camera Photo
            cameraImageFile = null;
            Uri imgUri=Uri.parse(cameraImagePath);
            // Asks the media scanner to index the new photo.
            CommonUtils.scanMediaFile(this,imgUri.getPath());

            if (UriPathResolver.getPath(this,imgUri) != null) //Check for null to prevent crash
            {
                File file = new File(UriPathResolver.getPath(this,imgUri));
                // A zero-length file means no image was written, so the method stops without
                // adding anything or rebuilding the grid.
                if (file.length() == 0) {
                    return;
                }

                // Scale resized down image
                FileUploadInfo compressedFileInfo = null;
                try {
                    // The compressed copy is what gets saved and uploaded; if compression throws,
                    // cameraImageFile stays null.
                    compressedFileInfo = CommonUtils.compressImage(UriPathResolver.getPath(this,imgUri), file);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // cameraImageFile is set only when compression yields a file. Otherwise it
                // stays null and nothing is saved.
                if (compressedFileInfo != null && compressedFileInfo.getFile() != null) {
                    cameraImageFile = compressedFileInfo.getFile();
                }

                Uri compressedUri = null;
                if (compressedFileInfo != null && compressedFileInfo.getUri() != null) {
                    compressedUri = compressedFileInfo.getUri();
                }
            }

            // Example: with two images already saved and user "ravi", the name is
            // retailer-logo-ravi-3-yyyyMMdd-HHmmss.SSS.jpg with the current time filled in.
            int counter_id = filePaths.size() + 1;
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US);
            String formattedDate = dateFormatter.format(new Date());
            String generatedFileName = "retailer-logo"+"-"+SessionPreferences.getUserName()+"-"+counter_id+"-"+formattedDate+".jpg";

            // The saved copy's location becomes the entry's third part; it has no http prefix,
            // which marks the entry as local for submit and delete.
            String outputUrl = cameraImageFile == null ? null : CommonUtils.saveImageFromUri(this,Uri.fromFile(cameraImageFile),generatedFileName);

             if (outputUrl != null) {
                 filePaths.add(outputUrl);

                 if (generatedFileName!= null)
                 {
                     fileNames.add(generatedFileName);

                     ThreePartRecord imageData=new ThreePartRecord();
                     imageData.setThirdPart(outputUrl);
                     imageData.setFirstPart(generatedFileName);
                     logoImages.add(imageData);
                 }
             }

            // The grid is rebuilt even when nothing was added, for example when compression
            // produced no file.
            logoAdapter = new ImageListAdapter(this, logoImages, selectedFiles,this);
            recyclerView.setAdapter(logoAdapter);

        } else if (requestCode == 2) {

            // A null intent means nothing was picked, so the branch does nothing.
            if (intent != null)
            {
                // 2 for Gallery image
                Uri selectedImage = intent.getData();
                // Resolves the picked content URI to a file path through the DATA column; if there
                // is no row, no column or no path, the method returns without changes.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex >= 0) {
                            picturePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
                if (picturePath == null) {
                    return;
                }

                BitmapFactory.decodeFile(picturePath);

                int counter_id = filePaths.size() + 1;
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US);
                String formattedDate = dateFormatter.format(new Date());
                String generatedFileName = "retailer-logo"+"-"+SessionPreferences.getUserName()+"-"+counter_id+"-"+formattedDate+".jpg";

                // The gallery file is copied under a generated name, like the camera photo, so
                // both sources produce the same kind of local entry.
                String outputUrl=CommonUtils.saveImageFromUri(this,Uri.fromFile(new File(picturePath)),generatedFileName);
                    if (outputUrl != null) {
                        filePaths.add(outputUrl);

                        if (generatedFileName!= null)
                        {
                            fileNames.add(generatedFileName);

                            ThreePartRecord imageData=new ThreePartRecord();
                            imageData.setThirdPart(outputUrl);
                            imageData.setFirstPart(generatedFileName);
                            logoImages.add(imageData);
                        }
                    }

                logoAdapter = new ImageListAdapter(this, logoImages, selectedFiles,this);
                recyclerView.setAdapter(logoAdapter);
               }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches the two clickable views: the icon opens the picker and the submit text starts
        // the upload.
        switch (v.getId())
        {
            case R.id.iv_image_icon:

                showPhotoPicker();
                break;

            case R.id.tv_submit_image:

                // Cleared first so files from an earlier submit aren't sent again.
                selectedFiles.clear();
                if (logoImages != null && logoImages.size() > 0)
                {
                    for (int i = 0; i < logoImages.size(); i++)
                    {
                        String imageFile=logoImages.get(i).getThirdPart();
                        if(!imageFile.contains("https://") && !imageFile.contains("http://"))
                        {
                            File someFile = new File(logoImages.get(i).getThirdPart());
                            selectedFiles.add(someFile);
                        }
                    }

                    // startMultiPartUpload runs once, on the last index, so a single request
                    // carries all the files; with no local files only the alert appears.
                    if (selectedFiles != null && selectedFiles.size() > 0)
                    {
                        for (int i = 0; i < selectedFiles.size(); i++)
                        {
                            if (i == selectedFiles.size() - 1)
                            {
                                startMultiPartUpload();
                            }
                        }
                    }
                    else
                    {
                        DialogUtil.showAlert(this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null,null, null);
                    }

                }
                else
                {
                    DialogUtil.showAlert(this, AppConstants.appDisplayName, AppConstants.selectImageMessage, AppConstants.ALERT_BUTTON, null,null, null);
                }
                break;
        }
    }

    /**
     * Handles the reply to the name-list post: it clears the staged files and shows the server's
     * msg, and pressing the button closes the activity.
     */
    private final ResponseListener uploadListener = new ResponseListener()
    {
        @Override
        public void onResponse(String url,HashMap responseData)
        {
            try
            {
                if (url.equalsIgnoreCase(AppConstants.retailerImagePage))
                {
                    Log.e("RESPONSE URL ==", "=> " + AppConstants.retailerImagePage);
                    selectedFiles.clear();
                    // A missing msg key throws here and lands in the catch, which shows the
                    // exception message instead of closing.
                    DialogUtil.showAlert(ImageForLogoActivity.this, AppConstants.appDisplayName, responseData.get("msg").toString(), AppConstants.ALERT_BUTTON, null,null, new CloseOnClickListener(1));
                }
            }
            catch (Exception ex)
            {
                Log.e("ImageForLogoActivity", "Exception: " + ex);
                DialogUtil.showAlert(ImageForLogoActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null,null, null);
            }
        }
    };

    /**
     * Fills logoImages from the outlet reply; if lstimage_Logo is absent, the list and grid stay
     * as they were.
     */
    private final ResponseListener loadListener = new ResponseListener()
    {
        @Override
        public void onResponse(String url, HashMap responseData)
        {
            try
            {
                if (url.equalsIgnoreCase(AppConstants.getOutletPage))
                {
                    Log.e("Response URL ==>", "==" + AppConstants.getOutletPage);
                    Log.e("Response DATA ==> ", "" + responseData);
                  try
                    {
                        if(responseData.containsKey("lstimage_Logo"))
                        {
                            // Each entry must have FilePathName and Fileid; a missing key throws,
                            // is only logged by the inner catch, and leaves any entries added so
                            // far in the list.
                            imageListData= (ArrayList<HashMap<String, Object>>) responseData.get("lstimage_Logo");
                            for (int i=0;i<imageListData.size();i++)
                            {
                                ThreePartRecord logoImageData = new ThreePartRecord();
                                logoImageData.setThirdPart(imageListData.get(i).get("FilePathName").toString());
                                logoImageData.setSecondPart(imageListData.get(i).get("Fileid").toString());
                                logoImages.add(logoImageData);
                            }
                            // Rebuilt once after the loop so the grid shows all the loaded images
                            // together.
                            refreshAdapter();
                        }
                    } catch (Exception ex) {
                        Log.e("ImageForLogoActivity", "Exception: " + ex);
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e("ImageForLogoActivity", "Exception: " + ex);
                DialogUtil.showAlert(ImageForLogoActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null,null, null);
            }
        }
    };

    /**
     * Only shows the server's msg for a delete; the list was already updated when the tap was
     * handled.
     */
    private final ResponseListener deleteListener = new ResponseListener()
    {
        @Override
        public void onResponse(String url, HashMap responseData)
        {
            try
            {
                if (url.equalsIgnoreCase(AppConstants.deleteImagePage))
                {
                    Log.e("RESPONSE URL ==", "=> " + AppConstants.deleteImagePage);
                    DialogUtil.showAlert(ImageForLogoActivity.this, AppConstants.appDisplayName, responseData.get("msg").toString(), AppConstants.ALERT_BUTTON, null,null, null);
                }
            }
            catch (Exception ex)
            {
                Log.e("ImageForLogoActivity", "Exception: " + ex);
                DialogUtil.showAlert(ImageForLogoActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null,null, null);
            }
        }
    };

    /**
     * Dialog button handler whose action code decides what happens on press; 1 finishes the
     * activity and any other value only closes the dialog.
     */
    private class CloseOnClickListener implements DialogInterface.OnClickListener
    {
        int action = 0;
        public CloseOnClickListener(int act)
        {
            action = act;
        }

        @Override
        public void onClick(DialogInterface arg0, int arg1)
        {
            if(action==1) {
                finish();
            }
        }
    }
}
