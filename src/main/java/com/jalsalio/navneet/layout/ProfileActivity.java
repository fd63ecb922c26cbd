/*
 * Shows the signed-in user's profile, lets them replace the profile picture from the camera or the
 * gallery, and saves changes to the mobile number and email. loadProfile fetches the profile
 * through Retrofit and fills the picture, name, mobile and email views. onActivityResult turns a
 * captured or picked image into a saved copy, recorded in selectedFiles and imageParams. When an
 * image is pending, the update button first uploads selectedFiles with a Volley multipart request,
 * and updateProfile runs only if that upload succeeds; updateProfile posts the form and then
 * reloads the profile. Without a new image, updateProfile resends the file name of the image
 * already on the last loaded profile.
 */
package com.jalsalio.navneet.layout;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.model.FileUploadInfo;
import com.jalsalio.navneet.model.MessageResponse;
import com.jalsalio.navneet.model.UriPathResolver;
import com.jalsalio.navneet.model.UserProfileResponse;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.AppHelper;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.ImageUploadRequest;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ProfileActivity extends DrawerBaseActivity {
    ImageView profileImage;
    TextView nameText, editImageText;
    EditText mobileEdit, emailEdit;
    Button updateButton;
    /**
     * Image from the last camera capture, either the original file or its compressed copy; it is
     * the source of the copy that gets uploaded.
     */
    private File photoFile;
    /**
     * Holds at most one file, because onActivityResult clears it before adding. A non-empty list
     * makes the update button upload before saving the profile.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    private ImageUploadRequest multiRequest;
    private RequestQueue requestQueue;
    /**
     * Last body returned by loadProfile, stored even when its response code is not "1"; it stays
     * null until the first response arrives, and updateProfile depends on it.
     */
    UserProfileResponse profile;
    /**
     * Set in showImageChooser before the camera starts and parsed back into a URI when request
     * code 1 returns. Being static, it is not tied to one instance of this activity.
     */
    public static String capturedPhotoPath;
    /**
     * Maps with a single "filename" key, sent as "lstimage_profile". They are filled either from a
     * newly chosen image or from the loaded profile.
     */
    ArrayList<HashMap<String, String>> imageParams = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        new AppHelper(this);
        // The Volley queue is used only by uploadImages; the AppHelper instance is constructed on
        // the line above, before getInstance() is read.
        requestQueue = AppHelper.getInstance().getManager();
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(this, null, "Back", "", "Profile");
        profileImage = (ImageView) findViewById(R.id.sdvImage);
        nameText = (TextView) findViewById(R.id.txtName);
        mobileEdit = (EditText) findViewById(R.id.editMobile);
        emailEdit = (EditText) findViewById(R.id.editEmail);
        updateButton = (Button) findViewById(R.id.btnUpdate);
        editImageText = (TextView) findViewById(R.id.txtEditImg);
        loadProfile();
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a pending image, the profile is saved from the upload's success listener.
                // If the upload fails, only a toast is shown and the form is not sent.
                if (selectedFiles.size() > 0) {
                    uploadImages();
                } else
                    updateProfile();
            }
        });
        editImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooser();
            }
        });
    }

    private void uploadImages() {
        try {
            requestQueue.start();
            multiRequest = new ImageUploadRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ProfileActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The upload's response content is ignored; succeeding is enough to go on and
                    // save the form.
                    updateProfile();
                }
            }, selectedFiles, selectedFiles.size(), "Profile");
            multiRequest.setTag("MultiRequest");
            // DefaultRetryPolicy takes (timeout ms, max retries, backoff multiplier): 1,000,000 ms
            // is about 16.7 minutes, with a single attempt and no retries.
            multiRequest.setRetryPolicy(new DefaultRetryPolicy(1000000, 0, 1));
            requestQueue.add(multiRequest);
        } catch (Exception e) {
        }
    }

    private void loadProfile() {
        HashMap<String, Object> params1 = new HashMap<>();
        // Request code screenCode138 together with the session user name selects the profile
        // fetch.
        params1.put("req", AppConstants.screenCode138);
        params1.put("un", SessionPreferences.getUserNameValue());
        RetrofitClient.getClient().create(ApiService.class).getProfile(params1).enqueue(new Callback<UserProfileResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<UserProfileResponse> call, retrofit2.Response<UserProfileResponse> response) {
                profile = response.body();
                // Only a body whose response is "1" updates the views. Any other body leaves the
                // screen as it was, although it is still kept in profile.
                if (profile != null && "1".equals(profile.getResponse())) {
                    if (profile.getImages() != null && !profile.getImages().isEmpty()) {
                        Uri imageUri;
                        // Only the first image of the profile is shown.
                        String filePath = profile.getImages().get(0).getFilePathName();
                        // load plain http images over https
                        if (filePath.startsWith("http://")) {
                            filePath = "https://" + filePath.substring("http://".length());
                        }
                        imageUri = Uri.parse(filePath);
                        RequestCreator creator = Picasso.with(ProfileActivity.this).load(imageUri);
                        // The placeholder shows while Picasso loads, and stays if the load fails.
                        creator.placeholder(R.mipmap.profile_icon);
                        creator.into(profileImage);
                    }
                    nameText.setText(profile.getSeName() + " (" + profile.getSapCode() + ")");
                    mobileEdit.setText(profile.getMobile());
                    emailEdit.setText(profile.getEmail());
                    // Clears the shared flag once a successful profile has been shown.
                    AppConstants.updateRequired = false;
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                // A failure while the network is up shows the exception message; without a
                // network, an alert is shown instead.
                if (NavneetApp.isNetworkConnected())
                    Toast.makeText(ProfileActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else
                    DialogUtil.showAlert(ProfileActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
            }
        });
    }

    private void showImageChooser() {
        try {
            //options to choose camera or gallery
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
            //create alert dialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme);
            //set title
            builder.setTitle("Add Photo!");
            //set items
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    //intent to hold selected operation (item)
                    Intent image = null;
                    // Choices are matched by their label text, so these strings must stay the same
                    // as the ones in options.
                    if (options[item].equals("Take Photo")) {
                        //camera selected
                        image = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //check os version to make sure of backward compatibility
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            try {
                                //create file to store image
                                FileUploadInfo imageInfo = CommonUtils.createImageFile(Environment.DIRECTORY_DCIM);
                                // The path is recorded before the null check. If no file was
                                // created, the camera is not started and no message is shown.
                                capturedPhotoPath = imageInfo.getName();
                                if (imageInfo.getFile() != null) {
                                    //put output file in intent
                                    image.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ProfileActivity.this,
                                            "com.jalsalio.navneet.provider", imageInfo.getFile()));
                                    //start intent to capture
                                    startActivityForResult(image, 1);
                                }
                            } catch (IOException ioe) {
                                Toast.makeText(ProfileActivity.this, "Unable to create image file.", Toast.LENGTH_SHORT).show();
                            }
                            // Returning here skips the request-code-2 launch below, which is only
                            // for older versions.
                            return;
                        }
                        // older versions start the camera with the gallery request code
                        startActivityForResult(image, 2);
                    } else if (options[item].equals("Choose from Gallery")) {
                        //gallery selected
                        image = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        //start intent to pick
                        startActivityForResult(image, 2);
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
        }

    }

    private void updateProfile() {
        HashMap<String, Object> params1 = new HashMap<>();
        // screenCode139 marks an edit; mobile and email are sent exactly as typed, with no checks.
        params1.put("req", AppConstants.screenCode139);
        params1.put("un", SessionPreferences.getUserNameValue());
        params1.put("mobile", mobileEdit.getText().toString());
        params1.put("email", emailEdit.getText().toString());
        // With a new image pending, imageParams already holds its name from onActivityResult.
        // Otherwise the list is rebuilt from the loaded profile, so the request names the image
        // the profile already has.
        if (selectedFiles.size() <= 0) {
            // Before the profile has loaded, the form is blank: nothing is sent.
            if (profile == null)
                return;
            imageParams.clear();
            if (profile.getImages() != null && !profile.getImages().isEmpty()) {
                HashMap<String, String> imageMap = new HashMap<>();
                imageMap.put("filename", profile.getImages().get(0).getFileName());
                imageParams.add(imageMap);
            }
        }
        // This may be an empty list when the profile has no images.
        params1.put("lstimage_profile", imageParams);
        RetrofitClient.getClient().create(ApiService.class).editProfile(params1).enqueue(new Callback<MessageResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<MessageResponse> call, retrofit2.Response<MessageResponse> response) {
                // This local variable hides the profile field; the field is refreshed only by the
                // loadProfile call below.
                MessageResponse profile = response.body();
                if (profile != null)
                    Toast.makeText(ProfileActivity.this, profile.getMessage(), Toast.LENGTH_LONG).show();
                // Reloads after any server response, even a null body, so the screen shows what
                // the server now stores.
                loadProfile();
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected())
                    Toast.makeText(ProfileActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else
                    DialogUtil.showAlert(ProfileActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 1 is the camera with an output file. Code 2 is the gallery, or the camera on
            // older versions; it is handled whenever data is present, whatever the result code.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                Uri imageUri;
                Uri photoURI = Uri.parse(capturedPhotoPath);
                //scan image so it appears in gallery
                CommonUtils.scanMediaFile(this, photoURI.getPath());
                // A path that cannot be resolved, or an empty file, returns before anything is
                // changed.
                if (UriPathResolver.getPath(this, photoURI) != null) {
                    File file = new File(UriPathResolver.getPath(ProfileActivity.this, photoURI));
                    if (file.length() == 0) { // if file is empty then return
                        return;
                    }
                    // Size in KB, using integer division: 1,536,000 bytes gives 1500 KB and is
                    // compressed, while 1,048,576 bytes gives exactly 1024 KB and is not.
                    long fileSize = file.length() / 1024;
                    photoFile = file;
                    FileUploadInfo compressedFileInfo = null;
                    if (fileSize > 1024) {
                        try {
                            compressedFileInfo = CommonUtils.compressImage(UriPathResolver.getPath(ProfileActivity.this, photoURI), file);
                        } catch (IOException e) {
                            // If compression fails, the original file stays in photoFile.
                            e.printStackTrace();
                        }
                        if (compressedFileInfo != null && compressedFileInfo.getFile() != null) {
                            file = compressedFileInfo.getFile();
                            photoFile = file;
                        }
                    } else
                        photoFile = file;
                    // The preview uses the compressed image's URI when there is one, and the
                    // captured URI otherwise.
                    if (compressedFileInfo != null && compressedFileInfo.getUri() != null) {
                        imageUri = compressedFileInfo.getUri();
                    } else {
                        imageUri = photoURI;
                    }
                    if (compressedFileInfo != null && compressedFileInfo.getUri() != null) {
                        imageUri = compressedFileInfo.getUri();
                    }
                    profileImage.setImageURI(imageUri);
                } else {
                    return;
                }
                // The stamp goes down to milliseconds, so two images chosen within the same second
                // still get different names.
                String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());
                String fileName = "profile-" + SessionPreferences.getUserName()+ "-" + timeStamp + ".jpg";
                // Copies the chosen image under fileName. The returned path is what gets uploaded,
                // and fileName is also the name sent in imageParams.
                String savedFilepath = CommonUtils.saveImageFromUri(ProfileActivity.this, Uri.fromFile(new File(String.valueOf(photoFile))), fileName);
                // Any earlier selection is replaced only after the copy succeeds. If an exception
                // is thrown above, the previous pending image is kept.
                selectedFiles.clear();
                imageParams.clear();
                selectedFiles.add(new File(savedFilepath));
                HashMap<String, String> imageMap = new HashMap<>();
                imageMap.put("filename", fileName);
                imageParams.add(imageMap);
            } else if (requestCode == 2 && data != null) {
                //get image from gallery and use as needed
                Uri selectedImageUri = data.getData();
                // Unlike the camera branch, the gallery image is neither compressed nor
                // size-checked; the full-size bitmap is decoded for the preview.
                final String picturePath = CommonUtils.getGalleryImagePath(this, selectedImageUri);
                Bitmap result = BitmapFactory.decodeFile(picturePath);
                profileImage.setImageBitmap(result);

                String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());
                String fileName = "profile-" + SessionPreferences.getUserName()+ "-" + timeStamp + ".jpg";
                String savedFilepath = CommonUtils.saveImageFromUri(ProfileActivity.this, Uri.fromFile(new File(picturePath)), fileName);
                selectedFiles.clear();
                imageParams.clear();
                selectedFiles.add(new File(savedFilepath));
                HashMap<String, String> imageMap = new HashMap<>();
                imageMap.put("filename", fileName);
                imageParams.add(imageMap);
            }
        } catch (Exception e) {
            // Any failure while handling the image shows this toast.
            Toast.makeText(ProfileActivity.this, "Unable to use the selected image.", Toast.LENGTH_SHORT).show();
        }
    }
}
