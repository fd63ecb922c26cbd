/*
 * Shows one product taken from the static selectedProduct map (name, description, HTML story,
 * current rating and remark) and submits a new rating and remark. Product images from "listimage"
 * are cached one at a time in a folder on external storage. downloadNextImage moves
 * currentImageIndex forward past files already cached and starts an ImageDownloadTask for the
 * first missing one; that task's onPostExecute advances the index and continues the chain. Only
 * the first image is shown inline; tapping it opens ImageViewActivity with local paths for cached
 * images and remote paths for the rest. Submitting writes the new values back into selectedProduct
 * and posts them through RequestHelper2.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RatingSubmitActivity extends Activity {
    private Header header = null;
    private WebView webView = null;
    private ImageView productImage = null;
    private EditText remarkEdit = null;
    private TextView nameText = null;
    private TextView descText = null;
    private RatingBar ratingBar;
    private ArrayList<HashMap<String, String>> imageList;

    /**
     * The launching screen must set this before starting the activity; onCreate reads it and the
     * submit button writes into it.
     */
    public static HashMap<String, Object> selectedProduct;

    private String productId = "";
    private String rating = "";
    private String remark = "";
    private String productName = "";
    private String description = "";
    private String productStory = "";

    /**
     * Shared by the download chain and the background task, which reads it to pick the target
     * file. It advances only in onPostExecute, so it cannot change while a download runs.
     */
    int currentImageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_submit);

        header = (Header) findViewById(R.id.header);
        header.attachActivity(this, submitClickListener, "Back", "Submit", "Submit Product Rating");
        header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);

        webView = (WebView) findViewById(R.id.webView);
        nameText = (TextView) findViewById(R.id.txtProductName);
        descText = (TextView) findViewById(R.id.txtProductDesc);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        productImage = (ImageView) findViewById(R.id.imgProductView);
        remarkEdit = (EditText) findViewById(R.id.editLeaveReson);

        productImage.setOnClickListener(imageClickListener);

        // A missing key throws at toString() and skips every assignment after it, including the
        // download. For example, with no "remark", the name, description and story keep their ""
        // defaults.
        try {
            productId = selectedProduct.get("pid").toString();
            rating = selectedProduct.get("prate").toString();
            remark = selectedProduct.get("remark").toString();
            productName = selectedProduct.get("pnm").toString();
            description = selectedProduct.get("descr").toString();
            productStory = selectedProduct.get("productstory").toString();

            imageList = (ArrayList<HashMap<String, String>>) selectedProduct.get("listimage");
            downloadNextImage();
        } catch (Exception e) {
            Log.e("RatingSubmitActivity", "onCreate > Exception: " + e);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        String mimeType = "text/html";
        String encoding = "utf-8";
        // The story is loaded as an HTML string with empty base and history URLs.
        webView.loadDataWithBaseURL("", productStory, mimeType, encoding, "");
        nameText.setText(productName);
        descText.setText(description);

        // An empty rating becomes "0"; "3.5" gives 3.5 stars. A value that is not numeric throws
        // NumberFormatException, which nothing here catches.
        if (rating.length() <= 0)
            rating = "0";

        ratingBar.setRating((float) Double.parseDouble(rating));
        Log.d("RatingSubmitActivity", "productRemark: " + remark);
        remarkEdit.setText("");
        remarkEdit.append(remark);
    }

    private void downloadNextImage() {
        // Trace with three images where the first two are cached: image 0 is shown, the index
        // skips ahead to 2, and image 2 is downloaded; onPostExecute then moves the index to 3,
        // which ends the chain.
        if (currentImageIndex < imageList.size()) {
            File imageFile = getImageFile(currentImageIndex);

            if (imageFile.exists()) {
                // Only the first image is displayed; the others are only cached.
                if (currentImageIndex == 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    productImage.setImageBitmap(bitmap);
                }

                currentImageIndex++;
                downloadNextImage();
            } else {
                String urlStr = imageList.get(currentImageIndex).get("path").toString();
                new ImageDownloadTask(this).execute(urlStr);
            }
        }
    }

    private File getImageFile(int imageIndex) {
        // Cache name is productId + "_" + server file name; for example pid "12" and "a.jpg" give
        // "12_a.jpg".
        String imageFileName = productId + "_" + imageList.get(imageIndex).get("filename").toString();

        //SD Card
        String storageDir = Environment.getExternalStorageDirectory().toString();
        File tempDir = new File(storageDir + "/Navneet/SE");
        // mkdirs() is called only when the folder is missing, and its result is not checked.
        if (!tempDir.exists())
            tempDir.mkdirs();

        File imageFile = new File(tempDir, imageFileName);
        // If the name resolves outside the folder, only its last part is used. For example,
        // "12_../../../x.jpg" leaves the folder, so "x.jpg" is used instead.
        if (!isInsideDir(tempDir, imageFile))
            imageFile = new File(tempDir, new File(imageFileName).getName());
        return imageFile;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The separator is appended so that a sibling folder such as "SE2" does not pass as
            // being inside "SE". A failure to resolve a path counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null on success or an error text on failure. onPostExecute ignores this result and
     * moves to the next image either way.
     */
    private class ImageDownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;

        public ImageDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream fileOutput = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(sUrl[0]);
                Log.d("RatingSubmitActivity", "doInBackground > url: " + url);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // This is the same index that downloadNextImage checked, because only
                // onPostExecute changes it.
                File imageFile = getImageFile(currentImageIndex);

                fileOutput = new FileOutputStream(imageFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    fileOutput.write(data, 0, count);
                }
            } catch (Exception e) {
                // The partial file is deleted so that a later visit downloads it again, instead of
                // treating it as cached because exists() is true.
                if (fileOutput != null)
                    getImageFile(currentImageIndex).delete();
                return e.toString();
            } finally {
                try {
                    if (fileOutput != null)
                        fileOutput.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download; onPostExecute
            // releases it. Acquiring it needs the WAKE_LOCK permission.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();

            // After a failed download of image 0 the file is missing, decodeFile returns null, and
            // the view is cleared.
            if (currentImageIndex == 0) {
                File imageFile = getImageFile(currentImageIndex);
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                productImage.setImageBitmap(bitmap);
            }

            // Advancing even after a failure keeps one bad image from stopping the rest of the
            // chain.
            currentImageIndex++;
            downloadNextImage();
        }
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (imageList != null && imageList.size() > 0) {
                try {
                    ArrayList<String> imageUrlList = new ArrayList<>();
                    // The list keeps imageList's order, and the viewer always opens at position 0.
                    for (int i = 0; i < imageList.size(); i++) {
                        String imgUrl;

                        File imageFile = getImageFile(i);
                        if (imageFile.exists())
                            imgUrl = imageFile.getAbsolutePath();
                        else
                            imgUrl = imageList.get(i).get("path").toString();

                        imageUrlList.add(imgUrl);
                    }

                    int imagePos = 0;

                    Intent newIntent = new Intent(RatingSubmitActivity.this, ImageViewActivity.class);
                    newIntent.putExtra("pos", imagePos);
                    newIntent.putStringArrayListExtra("imgUrls", imageUrlList);
                    startActivity(newIntent);
                } catch (Exception e) {
                    DialogUtil.showAlert(RatingSubmitActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            } else {
                Toast.makeText(RatingSubmitActivity.this, "No image found", Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                // These writes change the map the product list passed in, so that list sees the
                // new values. A rating of 3.5 stars is sent as "3.5".
                selectedProduct.put("prate", String.valueOf(ratingBar.getRating()));
                selectedProduct.put("remark", remarkEdit.getText().toString());

                params.put("req", AppConstants.screenCode58);
                params.put("un", SessionPreferences.getUserName());
                params.put("pid", productId);
                params.put("prate", String.valueOf(ratingBar.getRating()));
                params.put("remark", remarkEdit.getText().toString());

                RequestHelper2 requestHelper = new RequestHelper2(RatingSubmitActivity.this, submitResponseListener);
                requestHelper.sendRequest(AppConstants.submitProductRatingPage, params);
            } catch (Exception e) {
                DialogUtil.showAlert(RatingSubmitActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    private final ResponseListener submitResponseListener = new ResponseListener() {
        @Override
        public void onResponse(String action, HashMap data) {
            try {
                // Any response shows this success alert; the returned data is not inspected.
                DialogUtil.showAlert(RatingSubmitActivity.this, AppConstants.appDisplayName, "Rating subimted successfuly", AppConstants.ALERT_BUTTON, null, null, null);
            } catch (Exception e) {
                Log.e("RatingSubmitActivity", "RequestHelperListener > Exception: " + e);
                DialogUtil.showAlert(RatingSubmitActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };
}
