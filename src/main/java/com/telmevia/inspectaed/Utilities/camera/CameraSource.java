/*
 * start opens the first camera whose facing matches, picks the preview size nearest 640x480 in
 * NV21, and records that size with the sensor orientation in one FrameMetadata shared by every
 * frame of the session. The preview callback hands each frame buffer, that metadata and the
 * overlay to the processor. stop detaches the callback before stopping and releasing the camera.
 * start and stop are synchronized so they cannot interleave on _camera.
 */
package com.telmevia.inspectaed.Utilities.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Opens the camera that setFacing names, shows its preview on a surface and streams every
 * preview frame to the frame processor.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    private final Activity _activity;
    private final GraphicOverlay _graphicOverlay;
    private int _facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private BarcodeScanningProcessor _frameProcessor;
    /**
     * Non-null exactly while a preview runs; start uses it to refuse a second open, and stop to do
     * nothing when nothing runs.
     */
    private Camera _camera;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        _activity = activity;
        _graphicOverlay = graphicOverlay;
    }

    /**
     * Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1).
     */
    public void setFacing(int facing) {
        _facing = facing;
    }

    public void setMachineLearningFrameProcessor(BarcodeScanningProcessor frameProcessor) {
        _frameProcessor = frameProcessor;
    }

    Activity getActivity() {
        return _activity;
    }

    /**
     * Opens the camera and starts its preview on the surface; does nothing while it is running.
     */
    public synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
        if (_camera != null) {
            return;
        }
        int cameraId = findCamera();
        if (cameraId < 0) {
            // findCamera gives -1 when no camera matches; start reports this as an IOException, as
            // it does a failed open, so callers handle one exception type.
            throw new IOException("No camera with facing " + _facing);
        }
        Camera camera;
        try {
            // Camera.open throws a RuntimeException when the camera is in use or unavailable.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Unable to open camera " + cameraId, e);
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // One metadata object serves every frame until the next start; its rotation is the sensor
        // orientation as CameraInfo reports it.
        final FrameMetadata frameMetadata = new FrameMetadata(size.width, size.height, info.orientation, _facing);

        camera.setPreviewDisplay(surfaceHolder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The processor is read on each frame, so setting or clearing it while the preview
                // runs takes effect on the next frame.
                if (_frameProcessor != null && data != null) {
                    _frameProcessor.process(ByteBuffer.wrap(data), frameMetadata, _graphicOverlay);
                }
            }
        });
        camera.startPreview();
        _camera = camera;
    }

    public synchronized void stop() {
        if (_camera != null) {
            // Detaching the callback first keeps frames from reaching the processor while the
            // camera is torn down.
            _camera.setPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    /**
     * Stops the camera and lets go of the frame processor.
     */
    public void release() {
        stop();
        _frameProcessor = null;
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the lowest id with the wanted facing, so with two back cameras the first is
        // used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == _facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The supported preview size nearest to 640 x 480, or the current one when none is listed.
     */
    private static Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDifference = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // The distance is the sum of the width and height gaps: 1280x720 scores
                // 640+240=880 and 352x288 scores 288+192=480, so 352x288 wins. Because the test is
                // strict, ties keep the earlier size.
                int difference = Math.abs(size.width - PREFERRED_WIDTH) + Math.abs(size.height - PREFERRED_HEIGHT);
                if (difference < bestDifference) {
                    best = size;
                    bestDifference = difference;
                }
            }
        }
        return best;
    }
}
