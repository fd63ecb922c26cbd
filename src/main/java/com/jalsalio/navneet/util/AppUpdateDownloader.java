/*
 * Downloads an APK from AppConstants.apkDownloadUrl with the system DownloadManager and shows a
 * modal progress dialog while it runs. On completion it opens the package installer for the file
 * if the file passes a package check. startDownload registers downloadReceiver, enqueues the
 * request and starts a background thread that polls the download's row to update the dialog. The
 * thread, the Cancel button and the receiver share downloadId, downloadManager, progressDialog and
 * the downloading flag. Cancel and the completion broadcast each clear the flag, dismiss the
 * dialog and unregister the receiver. The context passed to startDownload must be an Activity.
 */
package com.jalsalio.navneet.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalsalio.navneet.R;

import java.io.File;
import java.util.Arrays;

public class AppUpdateDownloader {

    /**
     * Id returned by enqueue; the polling thread, Cancel and the receiver all use it to filter
     * their queries or the removal.
     */
    long downloadId;
    DownloadManager downloadManager;
    ProgressDialog progressDialog;
    /**
     * Set true by the polling thread when it starts and cleared by the receiver, by Cancel, or by
     * a successful status; the polling loop runs while it is true.
     */
    boolean downloading = false;
    /**
     * Kept so the polling thread can reach runOnUiThread, and so the receiver and Cancel
     * unregister from the same context that registered it.
     */
    Context context = null;

    public void startDownload(Context context) {
        this.context = context;

        String url = com.jalsalio.navneet.AppConstants.apkDownloadUrl;
        // The last path segment becomes the saved file name, e.g. a URL ending in /app.apk gives
        // app.apk; a URL with no slash gives the whole string, since lastIndexOf returns -1 and
        // the start becomes 0.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

        // Registered before enqueue so the receiver is in place before the download can finish; it
        // stays registered until Cancel or onReceive removes it.
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getResources().getString(R.string.app_name));
        request.setDescription("Updating application...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);

        progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);

        // set dialog message
        progressDialog.setMessage("Downloading application...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside touches cannot close the dialog, so the Cancel button is the only way
        // for the user to stop the download and remove the receiver.
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloading = false;
                // Cancels the download in DownloadManager, then unregisters the receiver so
                // onReceive is not reached for it.
                downloadManager.remove(downloadId);
                AppUpdateDownloader.this.context.unregisterReceiver(downloadReceiver);
                progressDialog.dismiss();
            }
        });
        progressDialog.show();

        // Polls the download row in a loop until it reports success, or the receiver or Cancel
        // clears downloading. Progress is posted with runOnUiThread, so context must be an Activity.
        new Thread(new Runnable() {

            @Override
            public void run() {

                downloading = true;
                while (downloading) {

                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);

                    Cursor cursor = downloadManager.query(q);
                    // A removed download has no row, so moveToFirst fails and the cursor is only
                    // closed; the loop keeps going until downloading is cleared.
                    if(cursor.moveToFirst()) {

                        int bytes_downloaded = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        if (cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false;
                        }

                        // The 100l literal makes the product a long, so large byte counts do not
                        // overflow int; e.g. 512000 of 2048000 bytes gives 51200000 / 2048000 =
                        // 25. A zero or negative total leaves progress at 0.
                        final int dl_progress = bytes_total > 0
                                ? (int) ((bytes_downloaded * 100l) / bytes_total) : 0;
                        ((Activity) AppUpdateDownloader.this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(dl_progress);
                            }
                        });
                    }
                    // Closed on every pass, whether or not a row was found.
                    cursor.close();
                }
            }
        }).start();
    }

    /**
     * Stops polling, dismisses the dialog and unregisters itself first, then looks up the row for
     * downloadId. On success it checks the file with isSameAppPackage and starts the installer
     * through a FileProvider URI; otherwise it shows the status text in a toast.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            downloading = false;
            progressDialog.dismiss();
            AppUpdateDownloader.this.context.unregisterReceiver(this);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);
                Cursor c = downloadManager.query(q);

                try {
                if (c.moveToFirst()) {

                    String downloadStatus = getDownloadStatus(c);

                    // getDownloadStatus returns this exact text only for STATUS_SUCCESSFUL, so
                    // every other status goes to the toast in the else branch.
                    if(downloadStatus.equalsIgnoreCase("Download complete!")) {

                        String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        if (filename.substring(0, 7).matches("file://")) {
                            filename = filename.substring(7);
                        }
                        Toast.makeText(context, "File downloaded: " + filename, Toast.LENGTH_SHORT).show();

                        // The installer is started only when the archive's package name matches
                        // this app and its signatures pass the comparison in isSameAppPackage.
                        if (!isSameAppPackage(context, filename)) {
                            Toast.makeText(context, "Downloaded file could not be verified", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        Uri apkUri = FileProvider.getUriForFile(context,
                                "androidx.multidex.provider", new File(filename));
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(apkUri,
                                "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(install);
                    }
                    else {
                        Toast.makeText(context, "" + downloadStatus, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                } finally {
                    // Closed in finally, so the cursor is released even when reading the row or
                    // starting the installer throws.
                    c.close();
                }
            }
            else {
                Toast.makeText(context, "Download canceled", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Returns false if the archive cannot be parsed, if its package name differs from this app's,
     * if its signature array differs from the installed one, or if anything throws. An archive
     * that reports no signatures passes on the name check alone.
     */
    private boolean isSameAppPackage(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            if (archiveInfo.signatures != null && archiveInfo.signatures.length > 0) {
                Signature[] installed = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES).signatures;
                return Arrays.equals(installed, archiveInfo.signatures);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps COLUMN_STATUS to a display message; any status not listed yields an empty string.
     */
    private String getDownloadStatus(Cursor c) {

        String downloadStatus = "";
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        switch (status)
        {
            case DownloadManager.STATUS_FAILED:
                downloadStatus = "Download failed!";
                break;
            case DownloadManager.STATUS_PAUSED:
                downloadStatus = "Download paused!";
                break;
            case DownloadManager.STATUS_PENDING:
                downloadStatus = "Download pending!";
                break;
            case DownloadManager.STATUS_RUNNING:
                downloadStatus = "Download in progress!";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                downloadStatus = "Download complete!";
                break;
            default:
                downloadStatus = "";
                break;
        }
        return downloadStatus;
    }
}
