/*
 * Static helpers used by the app's screens. They pick a photo from the camera or gallery, and
 * copy, create, compress and media-scan image files under public DCIM/Camera. They also check
 * connectivity, format text, and prompt for an upgrade through the Play Store. The four public
 * static lists are shared, mutable state that any caller can read or replace. Methods that start
 * activities for a result cast the Context to Activity, so callers must pass an Activity.
 */
package com.jalsalio.navneet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.layout.UserHomeActivity;
import com.jalsalio.navneet.model.AllowanceResponse;
import com.jalsalio.navneet.model.FieldListResponse;
import com.jalsalio.navneet.model.FileUploadInfo;
import com.jalsalio.navneet.model.ListStatusResponse;
import com.jalsalio.navneet.model.TransactionDetailsResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommonUtils {
	public static ArrayList<ListStatusResponse.StatusItem> imageItems = new ArrayList<ListStatusResponse.StatusItem>();
	public static ArrayList<FieldListResponse.FieldItem> addressItems = new ArrayList<FieldListResponse.FieldItem>();
	public static ArrayList<AllowanceResponse.AllowanceItem> categoryItems = new ArrayList<AllowanceResponse.AllowanceItem>();
	public static ArrayList<TransactionDetailsResponse.TransactionDetail> productItems = new ArrayList<TransactionDetailsResponse.TransactionDetail>();

	public static AlertDialog showPhotoPickerDialog(Context context, final Uri uri) {
		String[] sourceList = { "TAKE FROM CAMERA", "SELECT FROM GALLERY" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, sourceList);

		AlertDialog.Builder b = new  AlertDialog.Builder(context, R.style.MyDialogTheme);
		b.setTitle("Add Photo!");
		b.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row 0 is the camera and any other row opens the gallery. Results come back to
				// the Activity's onActivityResult with request code 101 for the camera and 102 for
				// the gallery.
				if (which == 0) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without a uri, no EXTRA_OUTPUT is set.
					if (uri != null) {
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					}
					try {
						cameraIntent.putExtra("return-data", true);
						((Activity)context).startActivityForResult(cameraIntent, 101);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					((Activity)context).startActivityForResult(Intent.createChooser(intent, "Complete action using"),
							102);
				}
			}
		});

		return b.create();
	}
	public static void applyStatusBarColor(Activity activity) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
		}
	}
	/**
	 * The file path of an image picked from the gallery: the MediaStore DATA column of the first
	 * row for its URI. The cursor is closed even when reading it throws.
	 */
	public static String getGalleryImagePath(Context context, Uri imageUri) {
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
		} finally {
			cursor.close();
		}
	}
	/**
	 * Copies the content at imagePath into DCIM/Camera/<shopName>, creating the folder if needed,
	 * and returns that path. Exceptions during the copy are only logged, so the returned path does
	 * not by itself show whether the copy succeeded.
	 */
	public static String saveImageFromUri(Context context, Uri imagePath, String shopName){
		File dir1 = null;
		InputStream inputStream = null;
		OutputStream output = null;
		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				dir1 = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM), "Camera/");
			}
			inputStream = context.getContentResolver().openInputStream(imagePath);
			if(!dir1.exists())
				dir1.mkdirs();

			output = new FileOutputStream(dir1+"/"+shopName);
			Log.e("occurred","Output Stream Opened successfully");
			byte[] buffer = new byte[1000];
			int bytesRead = 0;
			// read returns -1 at the end of the stream; a 0-byte read writes nothing and the loop
			// reads again.
			while((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0)
			{
				output.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			Log.e("Exception occurred ",""+e.getMessage());
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				Log.e("Exception occurred ",""+e.getMessage());
			}
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				Log.e("Exception occurred ",""+e.getMessage());
			}
		}
		String imgPath = dir1.getAbsolutePath()+"/"+shopName;
		return imgPath;

	}
	/**
	 * Makes an empty, uniquely named .jpg in <public dirName>/Camera. createTempFile inserts
	 * random characters between the JPEG_<timestamp>_ prefix and the suffix, so two calls in the
	 * same second still get different files. The stored name is the absolute path with a file:
	 * prefix.
	 */
	public static FileUploadInfo createImageFile(String dirName) throws IOException {
		// Create an image file name
		FileUploadInfo fileInfo = new FileUploadInfo();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_"+ timeStamp + "_";

		File dir = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dir = new File(Environment.getExternalStoragePublicDirectory(
					dirName), "Camera");
		}
		if(!dir.exists())
			dir.mkdirs();

		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				dir      /* directory */
		);

		String mCurrentPhotoPath = "file:" + image.getAbsolutePath();
		fileInfo.setFile(image);
		fileInfo.setName(mCurrentPhotoPath);
		return fileInfo;
	}
	/**
	 * Returns null unless compressedImageFile exists; that file is only checked and is never
	 * written. Otherwise a fresh file from createImageFile in DCIM receives the output of
	 * ImageCompressor.compressImage, which reads sourceImageFilePath and is given the arguments
	 * 1280, 1280 and 80. The new file's URI is stored in the result.
	 */
	public static FileUploadInfo compressImage(String sourceImageFilePath, File compressedImageFile) throws IOException {
		FileUploadInfo imageFile = null;
		if(compressedImageFile != null && compressedImageFile.exists()) {
			long length = compressedImageFile.length() / 1024;
			int res = 2;
			if(length < 1024)
				res = -1;
			else if(length == 1024)
				res = 0;
			else if(length > 1024)
				res = 1;
	
			imageFile = CommonUtils.createImageFile(Environment.DIRECTORY_DCIM);
	
			Uri cameraImageUri = Uri.fromFile(imageFile.getFile());
			imageFile.setUri(cameraImageUri);
	
			String destinationImageFilePath = imageFile.getFile().getAbsolutePath();
	
			ImageCompressor.compressImage(sourceImageFilePath, destinationImageFilePath, 1280, 1280,
					80);
		}
		return imageFile;
	}
	/**
	 * Asks the media scanner to index the file at path. A blank path returns early, and any
	 * exception is swallowed.
	 */
	public static void scanMediaFile(Context context, String path) {
		try {
			if (isEmpty(path))
				return;

			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File imageFileCompressed = new File(path);
			Uri contentUri = Uri.fromFile(imageFileCompressed);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
		} catch (Exception ex) {
		}
	}
	/**
	 * True only when an active network exists and reports itself both connected and available.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if(ni != null && ni.isConnected() && ni.isAvailable())
			result = true;
		return result;
	}

	/** Whether list holds value, ignoring case. */
	public static boolean containsIgnoreCase(ArrayList<String> list, String value) {
		for(String item : list) {
			if(item.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whitespace-only strings count as empty, since "  " trims to length 0.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Looser than isNetworkConnected: a network that is still connecting also counts.
	 */
	public static boolean isNetworkConnectedOrConnecting(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if (ni != null && ni.isConnectedOrConnecting())
			result = true;
		return result;
	}

	public static void setRequiredText(TextView txtView, String caption) {
		// Appends a red "*" after the caption
		SpannableString spannable = new SpannableString(caption + "*");
		// For the caption Name the text becomes Name*, and the span runs from index 4 to 5,
		// covering only the star.
		spannable.setSpan(new ForegroundColorSpan(Color.RED), caption.length(), caption.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spannable);
	}
	/**
	 * Tries the market: scheme first and falls back to the Play Store web page when no app handles
	 * it.
	 */
	public static void openAppInPlayStore(Context context) {
		String packageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
	/**
	 * Shows nothing when offline or when updateRequired equals NO in any letter case. The cancel
	 * label is passed only when the upgrade is optional, otherwise null. Upgrade opens the store;
	 * any other button dismisses the dialog and starts UserHomeActivity.
	 */
	public static void showUpdateDialog(final Context context, String updateRequired, boolean isUpgradeOptional) {
		if(isNetworkConnectedOrConnecting(context)) {
			String cancelButton = null;
			if(isUpgradeOptional)
				cancelButton = com.jalsalio.navneet.AppConstants.cancelLabel;

			if (!updateRequired.equalsIgnoreCase("NO")) {
				DialogUtil.showAlert(context, com.jalsalio.navneet.AppConstants.appDisplayName,
						"New version is available, update?\n", "Upgrade", cancelButton, null,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									openAppInPlayStore(context);
								} else {
									dialog.dismiss();
									Intent intent = new Intent(context, UserHomeActivity.class);
									context.startActivity(intent);
								}
							}
						});
			}
		}
	}
}
