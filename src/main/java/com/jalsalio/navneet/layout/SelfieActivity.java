package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.ThreePartRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Takes one check-in selfie with the front camera, shown in a CameraPreview, and hands it back
 * through the caller's static lists: DistributorDetailActivity's selfieItems and selfieFiles when
 * started with "Type" = "Distributor", otherwise NewRetailerAction's selfieList and selfieFiles.
 * The record's first part is the file name sent in "listfile" (the uploaded file keeps that name),
 * its third part the path the selfie row shows. The caller reopens its selfie dialog on resume.
 */
public class SelfieActivity extends Activity {
    private static final String TAG = "SelfieActivity";

    private Camera camera;
    private CameraPreview preview;
    private boolean forDistributor = false;

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            try {
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File image = File.createTempFile("SELFIE_" + timeStamp + "_", ".jpg", dir);
                FileOutputStream out = new FileOutputStream(image);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }

                ThreePartRecord record = new ThreePartRecord();
                record.setFirstPart(image.getName());
                record.setThirdPart(image.getAbsolutePath());
                List<ThreePartRecord> records = forDistributor ? DistributorDetailActivity.selfieItems : NewRetailerAction.selfieList;
                ArrayList<File> files = forDistributor ? DistributorDetailActivity.selfieFiles : NewRetailerAction.selfieFiles;
                // Each capture rebuilds the files to upload from the records the caller lists, so
                // files of an earlier visit, or of a selfie removed before this capture, are not sent.
                records.add(record);
                files.clear();
                for (ThreePartRecord item : records) {
                    files.add(new File(item.getThirdPart()));
                }
            } catch (Exception e) {
                Log.e(TAG, "onPictureTaken > Exception: " + e);
            }
            finish();
        }
    };

    /**
     * The front camera, or the default one when the device has none facing the user.
     */
    private Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        return Camera.open();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);

        forDistributor = "Distributor".equals(getIntent().getStringExtra("Type"));

        camera = openCamera();
        preview = new CameraPreview(this, camera);
        ((FrameLayout) findViewById(R.id.cameraPreview)).addView(preview);

        findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One picture per visit to this screen.
                v.setEnabled(false);
                camera.takePicture(null, null, pictureCallback);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null) {
            camera = openCamera();
            preview = new CameraPreview(this, camera);
            ((FrameLayout) findViewById(R.id.cameraPreview)).addView(preview);
            findViewById(R.id.btnCapture).setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(preview);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
