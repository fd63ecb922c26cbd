/*
 * Runs as a bottom-anchored popup that lets the user take a photo or pick one from the gallery,
 * then hands a local file back to the activity that started it. Both paths end in the app's
 * private "photos" directory: the camera writes straight into a file made by createImageFile, and
 * a gallery pick is copied into such a file. onActivityResult routes either result to
 * returnImageUri, which downsamples the file in place with compressImage and finishes with
 * RESULT_OK and the file URI in the "_ImageURI" extra. Cancellation and failures end with
 * RESULT_CANCELED. The photoFile field carries the target file across these steps and is kept in
 * the saved instance state.
 */
package com.jalsalio.navneet.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalsalio.navneet.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImagePickerUtil extends Activity {

    private final static String TAG = "ImagePickerUtil";

    /**
     * Target file for the current capture or copy. It is set before the camera or copy starts and
     * read again when the result arrives, possibly in a recreated instance.
     */
    private File photoFile = null;
    private LinearLayout rootLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_picker_util);
        // Restores the path saved by onSaveInstanceState, so a camera result delivered after the
        // activity was recreated still knows which file the camera wrote.
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("photoFile");
            if (savedPath != null) photoFile = new File(savedPath);
        }
        // Touching outside the popup finishes it without calling setResult, which leaves the
        // caller with the default canceled result.
        setFinishOnTouchOutside(true);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;


        rootLayout = (LinearLayout) findViewById(R.id.linRootLayout);

        // The root background colour is applied only 400 ms after creation, not together with the
        // layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.setBackgroundColor(Color.parseColor("#60000000"));
            }
        }, 400);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved, and onCreate rebuilds the File from it.
        if (photoFile != null) outState.putString("photoFile", photoFile.getPath());
    }

    //button click handler
    public void btnCameraClicked(View view) {
        try {
            Uri outputUri = null;
            // Each camera press creates a new empty file and replaces any earlier target.
            photoFile = createImageFile();
            Intent imgCapIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);


            // Below Android M a plain file URI is passed. From M onward the file is exposed
            // through FileProvider, whose authority string has to match a provider declared for
            // the app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                outputUri = Uri.fromFile(photoFile);

                Log.d(TAG, "btnCameraClicked > SDK_INT < M outputUri: " + outputUri);
            } else {
                outputUri = FileProvider.getUriForFile(this, "androidx.multidex.provider",
                        photoFile);

                Log.d(TAG, "btnCameraClicked > SDK_INT >= M > outputUri: " + outputUri);
            }

            imgCapIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the camera app write into the content URI it was given.
                imgCapIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }


            try {
                startActivityForResult(imgCapIntent, REQUEST_CAPTURE_IMAGE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "msg_no_camera", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        catch (Exception ex) {
            // Failures while creating the file or URI are only printed, and the popup stays open.
            ex.printStackTrace();
        }
    }

    //button click handler
    public void btnCancelClicked(View view) {
        cancelCapture();
    }

    /**
     * select image from Gallery
     */
    public void btnPhotoGalleryClicked(View view) {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The result arrives in onActivityResult with a content URI as the returned intent's
            // data.
            startActivityForResult(galleryIntent, REQUEST_SELECT_IMAGE);
        } catch (Exception ex) {

        }

    }

    /**
     * cancel operation...
     */
    private void cancelCapture() {
        Log.i(TAG, "cancelCaptureAction...");
        // The caller sees RESULT_CANCELED and an intent with no extras.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * return photoFile path...
     */
    private void returnImageUri(Uri imageUri) {
        try {
            // The passed URI is replaced, so the result always points at photoFile after it is
            // rewritten in place. Any exception here cancels the activity with RESULT_CANCELED.
            photoFile = compressImage(photoFile);

            imageUri = Uri.fromFile(photoFile);

            Intent imgCapIntent = new Intent();
            // The caller reads the file URI back under this key, and ImagePickerView expects
            // exactly "_ImageURI".
            imgCapIntent.putExtra("_ImageURI", imageUri);
            setResult(RESULT_OK, imgCapIntent);
            finish();
        }
        catch (Exception ex) {
            Log.e(TAG, "returnImageUri: " + ex.getMessage());
            cancelCapture();
        }
    }

    /**
     * called on return from image Gallery/Camera...
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String errorLogText = "";
        // A camera result carries nothing needed here, because the image is already in photoFile
        // through the EXTRA_OUTPUT URI.
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = Uri.fromFile(photoFile);
                returnImageUri(imageUri);
                // Returns early to skip the shared cancel path, since returnImageUri has already
                // finished the activity.
                return;
            } else {
                errorLogText = "onActivityResult > REQUEST_CAPTURE_IMAGE > else...";
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                try {
                    //get fileName from URI
                    Uri selectedImage = data.getData();
                    // The picked image is copied into the private photos directory, so
                    // compression rewrites the copy and never the gallery file.
                    String picturePath = CommonUtils.getGalleryImagePath(this, selectedImage);

                    // camera files directory
                    photoFile = createImageFile();

                    //copy file
                    copyFile(picturePath, photoFile.getPath());

                    //return photo photoFile path
                    Uri imageUri = Uri.fromFile(photoFile);

                    returnImageUri(imageUri);
                    return;
                }
                catch (Exception ex) {
                    errorLogText = "onActivityResult > REQUEST_SELECT_IMAGE: " + ex.getMessage();
                }
            } else {
                errorLogText = "onActivityResult > REQUEST_SELECT_IMAGE > else...";
            }
        } else {
            // Request codes this activity did not start are ignored, and the popup stays open.
            return;
        }

        // Every non-OK result and every failed gallery copy reaches this point and cancels.
        Log.e(TAG, errorLogText);
        cancelCapture();
    }

    /**
     * copyFile....
     */
    private void copyFile(String oldFilePath, String newFilePath) {
        // Failures are logged and rethrown unchecked, so the caller does not carry on with an
        // incomplete destination file.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldFilePath);
            out = new FileOutputStream(newFilePath);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read = 0;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            // The finally block closes both streams again whatever happened, which covers a copy
            // that throws before these calls.
            in.close();

            out.flush();
            out.close();
        } catch (FileNotFoundException fnfe1) {
            Log.e("ImagePickerUtil", "copyFileToInternalDir > Error 1: " + fnfe1.getMessage());
            throw new RuntimeException(fnfe1);
        } catch (Exception e) {
            Log.e("ImagePickerUtil", "copyFileToInternalDir > Error 2: " + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Closes a stream only if it was opened and swallows IOException, so cleanup never replaces
     * the exception already being thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * create image photoFile path on disk...
     */
    private File createImageFile() throws IOException {
        // The name combines the current second with a random part that createTempFile adds, so two
        // presses in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(this.getFilesDir(), "photos");

        // Created on first use. If the directory is still missing, createTempFile below fails with
        // IOException.
        if(!storageDir.exists())  storageDir.mkdir();

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        image.getAbsolutePath();


        return image;
    }

    /**
     * Downsamples an image file by a power of two and rewrites it in place as a JPEG at quality
     * 100. Returns the same File, or null if any step throws.
     */
    public File compressImage(File file) {

        try {
            Bitmap bitmap;
            int IMAGE_SIZE_EACH = 50;
            int scale = 1;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass decodes only the bounds, which fills outWidth and outHeight without
            // allocating pixels.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(file);

            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // Doubles scale while both sides, halved once more, stay at least 50 px. For a
            // 4000x3000 image, scale climbs through 2, 4, 8, 16 and 32. At 32 the height test
            // gives 3000/32/2 = 46 < 50, so the image is decoded at inSampleSize 32, about 125x93
            // px. Images under 100 px on either side keep scale 1.
            while ((o.outWidth / scale / 2 >= IMAGE_SIZE_EACH) && (o.outHeight / scale / 2 >= IMAGE_SIZE_EACH))
                scale *= 2;
            //decode with current scale values

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            inputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            file.createNewFile();
            // Opening the output stream truncates the file, so the downsampled bitmap already held
            // in memory replaces the original bytes.
            FileOutputStream fOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            } finally {
                fOutputStream.close();
            }


            return file;
        } catch (Exception ex) {

            return null;
        }
    }

    /**
     * Request codes used only between this activity and the camera or gallery apps it starts.
     * Results with any other code are ignored.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 711;
    private static final int REQUEST_SELECT_IMAGE = 712;


}
