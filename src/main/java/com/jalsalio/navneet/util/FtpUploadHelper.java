/*
 * Uploads one file over FTP on a background thread while a progress dialog is shown, then reports
 * the result to an UploadCallback. The worker thread connects in passive mode, logs in with one of
 * two credential pairs, uploads in binary mode and passes progress to UploadProgressListener. That
 * listener and the worker's catch block post message 1 for success or 2 for failure to the
 * handler, which dismisses the dialog and calls the callback. completed, aborted, failed and the
 * catch block post only while the shared notifyOnError flag is true, and a post clears it, so a
 * later event adds no second message. Cancelling the dialog aborts the transfer from another
 * thread.
 */
package com.jalsalio.navneet.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalsalio.navneet.R;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;

public class FtpUploadHelper {
	
	public static String host = "203.0.113.10";
	public static int port = 21;
    private String username = "YOUR_FTP_USERNAME";
    private String password = "YOUR_FTP_PASSWORD";
	
	private String backupUsername = "YOUR_BACKUP_FTP_USERNAME";
    private String backupPassword = "YOUR_BACKUP_FTP_PASSWORD";
    
    private Context context = null;
    private UploadCallback callback = null;
    private ProgressDialog progressDialog = null;
    
    FTPClient ftpClient = null;
    long fileSize = 0;
    boolean notifyOnError = true;
    
    public FtpUploadHelper(Context context) {
        this.context = context;     
    }
    
    /**
     * Online means at least one network of type WIFI or MOBILE is both connected and available.
     * Other types are ignored, and a null ConnectivityManager gives false.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = false;
        if(connec != null)
        {
            NetworkInfo[] netInfo = connec.getAllNetworkInfo();
            for(NetworkInfo ni: netInfo)
            {
                if(ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if(ni.isConnected() && ni.isAvailable())
                        isOnline = true;
                if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if(ni.isConnected() && ni.isAvailable())
                        isOnline = true;
            }
        }       
        return isOnline;
    }
    
    /**
     * An account of 0 selects the primary login and any other value selects the backup login. With
     * no network, onFailure is called at once on the calling thread and no dialog is shown.
     */
    public void uploadFile(final File file, final int account, UploadCallback callback) {
        this.callback = callback;
        // Reset on every upload, so a flag cleared by the previous upload does not suppress this
        // upload's result.
        notifyOnError = true;
        
        if(this.isNetworkAvailable()) {
            progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
            progressDialog.setMessage("Uploading...");
            progressDialog.isIndeterminate();
            progressDialog.show();
            // Abort and disconnect run on a new thread so these blocking network calls stay off
            // the thread that handles the dialog.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if(ftpClient != null) {
                                    // Aborting ends the pending upload call, which then reports
                                    // through aborted() or the worker's catch block as a failure
                                    // message.
                                    ftpClient.abortCurrentDataTransfer(false);
                                    ftpClient.disconnect(true);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                }
            });

            try
            {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try
                        {
                            // Stored in the shared field so the cancel listener and the handler
                            // can reach the same client.
                            ftpClient = new FTPClient();

                            Log.d("FTPUploadHelper", "uploadFile > connecting..."+host);
                            ftpClient.setPassive(true);
                            ftpClient.connect(host, port);
                            if(0 == account) {
                                ftpClient.login(username, password);
                            } else{
                                ftpClient.login(backupUsername, backupPassword);
                            }
                            Log.e("FTPUploadHelper", "uploadFile > logged in..."+host);
                            ftpClient.setType(2);
                            
                            // Recorded before the upload starts so transferred() can compare its
                            // running total against it.
                            fileSize = file.length();
                            Log.e("FTPUploadHelper", "uploadFile > fileSize: "+fileSize);
                            ftpClient.upload(file, new UploadProgressListener());
                            
                            // A disconnect failure here is only logged, because the listener has
                            // already posted the outcome when upload returns.
                            try {
                            	ftpClient.disconnect(true);
                            } catch (Exception fe){
                            	Log.e("FTPUploadHelper", "uploadFile > Exception0: " + fe);
                            }
                        }
                        catch(Exception e)
                        {
                            Log.e("FTPUploadHelper", "uploadFile > Exception1: " + e);
                            
                            // Skipped if a listener already posted. For example, failed() posts 2
                            // and the upload then throws, so the catch block adds nothing.
                            if(notifyOnError) {
                            	handler.sendEmptyMessage(2);
                            }
                            try {
                            	ftpClient.disconnect(true);
                            } catch (Exception fe){
                            	Log.e("FTPUploadHelper", "uploadFile > Exception2: " + fe);
                            }
                        }
                    }
                };
                thread.start();             
            }
            catch (Exception e) {
                
            }
        } else{
            callback.onFailure("No network connection found!");
        }
    }
    
    /**
     * Counts the bytes ftp4j reports and turns its events into handler messages. A new instance is
     * made per upload, so uploadedLength starts at zero each time.
     */
    public class UploadProgressListener implements FTPDataTransferListener {
    	long uploadedLength = 0;
        @Override
        public void started() {
            Log.d("FTPUploadHelper", "Upload started.");
        }
         
        @Override
        public void completed() {
            Log.d("FTPUploadHelper", "Upload completed.");
            if(notifyOnError) {
            	notifyOnError = false;
            	handler.sendEmptyMessage(1);
            }
        }
 
        @Override
        public void aborted() {
            Log.e("FTPUploadHelper", "Upload aborted!");
            
            if(notifyOnError) {
            	notifyOnError = false;
            	handler.sendEmptyMessage(2);
            }
        }
         
        @Override
        public void failed() {
            Log.e("FTPUploadHelper", "Upload failed!");
            
            if(notifyOnError) {
            	notifyOnError = false;
            	handler.sendEmptyMessage(2);
            }
        }

		@Override
		public void transferred(int transferredBytes) {
			Log.e("FTPUploadHelper", "Upload transferred: " + transferredBytes);
			uploadedLength += transferredBytes;
			Log.e("FTPUploadHelper", "Upload uploadedLength: " + uploadedLength + "=" + fileSize);
			// Success is posted as soon as the total equals the file length. For example, a
			// 10,000-byte file sent as 4,096 + 4,096 + 1,808 bytes posts 1 on the third call, and
			// completed() then finds the flag cleared.
			if(uploadedLength == fileSize) {
				notifyOnError = false;
				handler.sendEmptyMessage(1);
			}
		}
    }
    
    /**
     * Created along with the helper, so it delivers on the looper of the thread that constructed
     * it. Message 1 means success and 2 means failure.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            Log.d("FTPUploadHelper", "handler > msg.what: " + msg.what);
             
            if(msg.what == 1){
            	progressDialog.dismiss();
            	
            	try {
            		// The worker also disconnects after the upload, so an exception from this
            		// second disconnect is only logged.
            		ftpClient.disconnect(true);
            	} catch (Exception fe){
            		Log.e("FTPUploadHelper", "uploadFile > Exception0: " + fe);
            	} 
            	
        		callback.onSuccess();
            }
            if(msg.what == 2){
            	progressDialog.dismiss();
        		callback.onFailure("Upload failed");
            }
        }
    };
}
