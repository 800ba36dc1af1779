/*
 * Two flags gate the start: _startRequested, set by start() and cleared only once the camera runs,
 * and _surfaceAvailable, which follows the surface callbacks. Whichever of start(), surfaceCreated
 * and a granted permission comes last actually starts the camera. Without permission, startCamera
 * asks for it and returns, leaving the request pending. The activity has to pass its permission
 * results to onRequestPermissionsResult.
 */
package com.telmevia.inspectaed.Utilities.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.io.IOException;

/**
 * Shows the camera preview on a SurfaceView. start() starts the camera source as soon as the
 * surface is ready and the camera permission is granted, asking for the permission when it is
 * not.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    private static final int CAMERA_PERMISSION_REQUEST = 2;

    private final SurfaceView _surfaceView;
    /**
     * Stays true after a permission request or a failed start, so the next surface creation or
     * granted permission tries again.
     */
    private boolean _startRequested;
    private boolean _surfaceAvailable;
    private CameraSource _cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        _surfaceView = new SurfaceView(context);
        _surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                _surfaceAvailable = true;
                startIfReady();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A destroyed surface does not stop the camera source here; stop() does that.
                _surfaceAvailable = false;
            }
        });
        addView(_surfaceView);
    }

    /**
     * The overlay is already a child of this view in the layout, laid over the surface.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        _cameraSource = cameraSource;
        _startRequested = true;
        // Here an IOException goes to start()'s caller, while starts from callbacks only log it.
        if (_surfaceAvailable) {
            startCamera();
        }
    }

    public void stop() {
        if (_cameraSource != null) {
            _cameraSource.stop();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or a denial, is ignored, and the start stays pending.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startIfReady();
        }
    }

    private void startIfReady() {
        if (_startRequested && _surfaceAvailable) {
            try {
                startCamera();
            } catch (IOException e) {
                Log.d(TAG, "Unable to start the camera source.", e);
            }
        }
    }

    private void startCamera() throws IOException {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request goes through the CameraSource's activity, so that activity receives the
            // result.
            ActivityCompat.requestPermissions(_cameraSource.getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return;
        }
        _cameraSource.start(_surfaceView.getHolder());
        // Cleared only after a successful start, so a thrown IOException leaves the request open.
        _startRequested = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, the surface and the overlay, fills the whole view from the same origin,
            // so the overlay lies exactly over the preview.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
