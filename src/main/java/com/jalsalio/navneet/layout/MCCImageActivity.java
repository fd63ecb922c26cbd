/*
 * Handles a capture-then-submit flow. The image button opens the camera directly, or a
 * camera/gallery chooser when a stored gallery flag is set; onActivityResult decodes and scales
 * the chosen picture into the bitmap field. uploadImgToFTP writes that bitmap to a cache file and
 * hands it to FtpUploadHelper. The metadata is posted with HttpPostTask only after the upload
 * succeeds. The bitmap field gates submission: onActivityResult sets it and a confirmed reply
 * clears it.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.FtpUploadHelper;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.MessageParser;
import com.jalsalio.navneet.util.ResponseCallback;
import com.jalsalio.navneet.util.UploadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks or captures one image for a retailer, writes it as a JPEG and uploads it. It then posts
 * the image name and timestamp to the request or retailer image page. The server's reply arrives
 * in onResult.
 */
public class MCCImageActivity  extends Activity implements ResponseCallback<String> {
    private Header header = null;
    private ImageButton imageButton;

    /**
     * Built once in onCreate and shown on each tap while the gallery flag is Y.
     */
    private AlertDialog sourceDialog;

    String retailerId = "";
    String retailerName = "";

    /**
     * Null means nothing is ready; uploadImgToFTP refuses to proceed until onActivityResult has
     * set it.
     */
    Bitmap bitmap = null;
    /**
     * Only openCamera sets this, so it keeps the last camera target across gallery picks; after a
     * successful upload the file at this path is deleted if it exists.
     */
    private Uri imageUri;

    /**
     * Filled in by uploadImgToFTP just before the upload and read by the success callback to build
     * the post.
     */
    String imageDate = "";
    String imageName = "";

    /**
     * Compared case-insensitively with "Request" to choose the request or retailer branch; this
     * initial value does not match, but onCreate replaces it with the "Sender" extra.
     */
    String sender = "Retailer_Request";
    String senderId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mccimageactivity);

        // Only builds the chooser here; the image button's listener shows it.
        showSourceDialog();

        // If the intent carries no extras, the exception is logged and the fields keep their
        // initial values.
        try{
            Bundle extras = getIntent().getExtras();
            retailerId = extras.getString("RetailerId");
            retailerName = extras.getString("RetailerName");
            sender = extras.getString("Sender");
            senderId = extras.getString("SenderId");
            Log.d("MCCImageActivity", "sender:"+sender+" senderId: "+senderId);
        }catch (Exception e){
            Log.e("MCCImageActivity", "onCreate > Exception : " + e);
        }

        header = (Header)this.findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(MCCImageActivity.this,headerClickListener,"Back","Back",retailerName);

        imageButton = (ImageButton) this.findViewById(R.id.imageButtonMCC);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored value of Y, in any case, offers the gallery; null or any other
                // value goes straight to the camera.
                String galleryStatus = SessionPreferences.getPreference(AppConstants.galleryStatusKey);
                if (galleryStatus != null && galleryStatus.equalsIgnoreCase("Y")) {
                    sourceDialog.show();
                } else {
                    openCamera();
                }
            }
        });
    }

    private void showSourceDialog() {
        // Position matters: item 0 opens the camera, any other item opens the content picker with
        // request code 3.
        final String[] items = {"Take from camera", "Select from gallery" };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    openCamera();
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), 3);
                }
            }
        });
        sourceDialog = builder.create();
    }

    /**
     * The photo is written to a file named after the current millisecond time on external storage,
     * and its URI is kept in the field. The camera saves the picture there, and onActivityResult
     * reads it back for request code 1. A missing camera app is reported with a toast instead of
     * failing.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Log.e("MCCImageActivity", "openCamera > Exception : " + e);
            Toast.makeText(MCCImageActivity.this, "No camera app found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the single character right after the first colon as the status; for a reply starting
     * "rc:1" that is "1", which clears the bitmap and image and confirms. With no colon, indexOf
     * gives -1 and the first character is read. Any other status shows the message MessageParser
     * extracts.
     */
    @Override
    public void onResult(String result, String webserviceCb) {
        Log.d("MCCImageActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);

        String temp = result.substring(result.indexOf(":") + 1, result.indexOf(":") + 2);
        Log.d("MCCImageActivity", "onTaskComplete > temp: " + temp);
        if (temp.equals("1")) {
            bitmap = null;
            imageButton.setImageResource(0);
            DialogUtil.showAlert(this, AppConstants.appDisplayName, "Image submited successfully.", "OK", null, null, new ResultClickListener(1));
        } else {
            String message = MessageParser.extractMessage(result, "");
            DialogUtil.showAlert(this, AppConstants.appDisplayName, message, "OK", null, null, new ResultClickListener(0));
        }
    }

    private class ResultClickListener implements DialogInterface.OnClickListener {
        public ResultClickListener(int i) {}
        public void onClick(DialogInterface dialog, int id) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the current bitmap and preview untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // This local shadows the field: code 1 takes the camera target from the field, code 3
        // takes the picker's returned URI, and any other code is ignored.
        Uri imageUri = null;
        switch (requestCode) {
            case 1:
                imageUri = this.imageUri;
                break;
            case 3:
                imageUri = data.getData();
                break;

            default:
                return;
        }

        // Decodes with sampling against the stored image dimension, then scales to that same
        // dimension, so a large photo is reduced before display and compression.
        bitmap = NavneetApp.decodeSampledBitmap(this, imageUri, SessionPreferences.getImageDimension());
        bitmap = NavneetApp.scaleBitmap(bitmap, SessionPreferences.getImageDimension(), true);

        imageButton.setImageBitmap(bitmap);
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("MCCImageActivity", "btnHeaderClickListener...");
        }
    };

    /**
     * Takes a View so it can serve as a click handler. Without a bitmap it only alerts. Otherwise
     * it writes the bitmap as a JPEG into the cache directory and starts the upload; any exception
     * in these steps shows a generic technical error.
     */
    public void uploadImgToFTP(View v) {
        String msg = "";
        if (bitmap == null) {
            msg = "Please select image.";
       }
        Log.d("MCCImageActivity", "btnClickListener > msg: " + msg);
        if (msg.length() > 0) {
            DialogUtil.showAlert(this, AppConstants.appDisplayName, msg, "OK", null, null, new ResultClickListener(1));
        } else {

            try{
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-S");
                Calendar calobj = Calendar.getInstance();
                System.out.println(df.format(calobj.getTime()));
                // Name shape is mret-<user>-<retailerId>-<timestamp>, with .jpg added below; the
                // same calobj time feeds imageDate, so both describe one moment.
                String fileName = "mret-"+SessionPreferences.getUserName()+"-"+retailerId+"-"+df.format(calobj.getTime());
                String uploadedFileName = fileName+".jpg";

                File f = new File(MCCImageActivity.this.getCacheDir(), uploadedFileName);
                f.createNewFile();
                //Convert bitmap to byte array
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                Log.d("MCCImageActivity","bitmapdata: "+bitmapdata.length);
                //write the bytes in file
                FileOutputStream fos = new FileOutputStream(f);
                // The finally closes the stream even if write throws; that exception then reaches
                // the outer catch.
                try {
                    fos.write(bitmapdata);
                } finally {
                    fos.close();
                }

                // The submitted date uses its own pattern, day/month/year with a dashed time, not
                // the file-name timestamp format.
                DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy HH-mm-ss");
                imageDate = df2.format(calobj.getTime());
                imageName = uploadedFileName;
                // Tells FtpUploadHelper the upload kind: 1 when sender is "Request" in any case, 0
                // otherwise.
                int isRequest = sender.equalsIgnoreCase("Request") ? 1 : 0;

                FtpUploadHelper ftpHelper = new FtpUploadHelper(MCCImageActivity.this);
                ftpHelper.uploadFile(f, isRequest, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d("MCCImageActivity", "File upload completed.");
                        Toast.makeText(MCCImageActivity.this, "File upload completed.", Toast.LENGTH_SHORT).show();
                        // Defaults target the retailer image page with type 52 and key mccid;
                        // sender "Request" switches to the request page, type 53 and key
                        // mccrequestid.
                        String pageName = AppConstants.mccRetailerImagePage;
                        String paramKey = "mccid";
                        String paramType = "52";
                        if(sender.equalsIgnoreCase("Request")){
                            pageName = AppConstants.mccRequestImagePage;
                            paramKey = "mccrequestid";
                            paramType = "53";
                        }
                        String url = AppConstants.baseUrl+pageName;
                        // Removes the camera's temporary file now that its scaled copy is
                        // uploaded; errors are swallowed so they cannot stop the post.
                        if (imageUri != null) {
                            try {
                                File fileToDelete = new File(imageUri.getPath());
                                if (fileToDelete.exists()) {
                                    fileToDelete.delete();
                                }
                            } catch (Exception e){
                                // Do nothing
                            }
                        }
                        // Caret-delimited key:value string, e.g.
                        // ^req:52^un:<user>^mccid:<senderId>^imagename:<name>.jpg^imagecdate:<date>^
                        // on the retailer branch.
                        String value = "^req:"+paramType+"^"+"un:"+SessionPreferences.getUserName()+"^"+paramKey+":"+senderId+"^imagename:"+imageName+"^imagecdate:"+imageDate+"^";
                        // This activity is the callback, so the reply goes to onResult.
                        new HttpPostTask(MCCImageActivity.this, MCCImageActivity.this, pageName).execute(new String[]{url, value});
                    }
                    @Override
                    public void onFailure(String error) {
                        // Nothing is posted and the bitmap stays set, so the user can press submit
                        // again.
                        Log.d("MCCImageActivity", "File upload failed");
                        Toast.makeText(MCCImageActivity.this, "File upload failed", Toast.LENGTH_SHORT).show();
                        String msg = "Error occured while uploading image, try again later.";
                        DialogUtil.showAlert(MCCImageActivity.this, AppConstants.appDisplayName, msg, "OK", null, null, null);
                    }
                });
            }catch (Exception e){
                Log.e("MCCImageActivity", "onCreate > Date Exception : " + e);
                msg = "Technical error occured, try again later.";
                DialogUtil.showAlert(this, AppConstants.appDisplayName, msg, "OK", null, null, null);
            }
        }
    }
}
