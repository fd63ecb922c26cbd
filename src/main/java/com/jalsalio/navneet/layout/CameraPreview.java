package com.jalsalio.navneet.layout;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * SurfaceView that displays a Camera preview. The camera may be null until one is set.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        this.holder = getHolder();
        holder.addCallback(this);
        // Push-buffer surfaces are what older Android versions require for camera preview.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no camera the surface comes up blank until restartPreview supplies one.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }

        } catch (IOException e) {
            Log.d("View", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Any size or format change restarts the preview with the same camera.
        restartPreview(camera);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Stops the current camera's preview, swaps in cam, and restarts on this holder. Without a
     * surface it returns early, and the camera is not swapped.
     */
    public void restartPreview(Camera cam) {

        if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        setCamera(cam);

        // start preview with the new camera
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();

        } catch (Exception e){
            Log.d("View", "Error starting camera preview: " + e.getMessage());
        }

    }
}
