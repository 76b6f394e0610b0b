/*
 * Keeps one process-wide instance; init creates it, and get returns null until init has run.
 * openDriver must attach a surface before startPreview. Frame and focus requests do nothing unless
 * the preview is running, and the previewing flag lets start and stop be called repeatedly. Frames
 * and focus results arrive as messages on the caller's handler, tagged with the what code the
 * caller chooses.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the camera for the scanner and hands single preview frames and auto-focus results to a handler.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    /**
     * Read once in openDriver, so each frame message reports dimensions without querying the
     * camera parameters.
     */
    private Camera.Size previewSize;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() returns null when the device has no back-facing camera, hence the
            // check.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
        }
        // Runs even when the camera is already open, so a new surface can be attached.
        camera.setPreviewDisplay(holder);
        // The scanner is a portrait activity.
        camera.setDisplayOrientation(90);
        previewSize = camera.getParameters().getPreviewSize();
    }

    public void closeDriver() {
        if (camera != null) {
            // The flag is reset so startPreview works again after the driver is reopened.
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so no frame message arrives after stopping.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with arg1/arg2 = width/height and obj = the YUV data.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback delivers a single frame; the caller must request again for each
            // further frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
                }
            });
        }
    }

    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    // Focus again a little later.
                    handler.sendEmptyMessageDelayed(what, 1500L);
                }
            });
        }
    }
}
