/*
 * Runs a full-screen camera preview that detects QR codes and reports the first decoded value to
 * the rest of the app. onCreate binds the preview and overlay, then builds a back-facing camera
 * source whose frames pass through a barcode processor limited to QR codes. That processor calls
 * back into the result listener, which broadcasts the raw value locally and finishes the activity.
 * The preview is started from onCreate and again from onResume and is stopped in onPause. The
 * camera source is released in onDestroy, or earlier if starting fails.
 */
package com.telmevia.inspectaed.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.Utilities.camera.BarcodeScanningProcessor;
import com.telmevia.inspectaed.Utilities.camera.CameraSource;
import com.telmevia.inspectaed.Utilities.camera.CameraSourcePreview;
import com.telmevia.inspectaed.Utilities.camera.FrameMetadata;
import com.telmevia.inspectaed.Utilities.camera.GraphicOverlay;
import com.telmevia.inspectaed.inspectAED;

import java.io.IOException;
import java.util.List;

public class QRCodeScannerActivity extends AppCompatActivity {
    String TAG = "QRCodeScannerActivity";

    @BindView(R.id.barcodeOverlay)
    GraphicOverlay barcodeOverlay;

    private CameraSource mCameraSource = null;
    BarcodeScanningProcessor barcodeScanningProcessor;

    @BindView(R.id.preview)
    CameraSourcePreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before the content view is attached. If there is no window, the
        // activity still runs, just not full screen.
        if (getWindow() != null) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Log.e(TAG, "Barcode scanner could not go into fullscreen mode!");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_scanner_layout);
        // Binding must follow setContentView because it looks up the preview and overlay in the
        // inflated layout. A missing id makes binding throw rather than leave a field null.
        ButterKnife.bind(this);

        // When preview is null, the camera source is never created, and later start calls only log
        // that nothing was started.
        if (preview != null) {
            createCameraSource();
        }
    }

    private void createCameraSource() {
        // Restricting the detector to the QR format means other barcode types in view are not
        // reported.
        FirebaseVisionBarcodeDetectorOptions detectorOptions =
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE).build();

        FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance()
                .getVisionBarcodeDetector(detectorOptions);

        mCameraSource = new CameraSource(this, barcodeOverlay);
        mCameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        barcodeScanningProcessor = new BarcodeScanningProcessor(detector);
        barcodeScanningProcessor.setBarcodeResultListener(getBarcodeResultListener());
        // Frames flow from the camera source into this processor, whose results reach the listener
        // built by getBarcodeResultListener.
        mCameraSource.setMachineLearningFrameProcessor(barcodeScanningProcessor);

        // On first launch, startCameraSource runs here and then again from onResume.
        startCameraSource();
    }

    private void startCameraSource() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        Log.d(TAG, "startCameraSource: " + code);

        // If Play services is not available, the error dialog is shown, but the method does not
        // return and still tries to start the preview.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, 1001);
            dlg.show();
        }

        // All three objects are required. After a failed start mCameraSource is null, so later
        // onResume calls only log and do not retry.
        if (mCameraSource != null && preview != null && barcodeOverlay != null) {
            try {
                Log.d(TAG, "startCameraSource: ");
                preview.start(mCameraSource, barcodeOverlay);
            } catch (IOException e) {
                Log.d(TAG, "Unable to start camera source.", e);
                // Releasing and dropping the source on failure frees the camera; onDestroy then
                // skips its release because the field is null.
                mCameraSource.release();
                mCameraSource = null;
            }
        } else {
            Log.d(TAG, "startCameraSource: not started");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        // Permission results are passed to the preview unchanged.
        preview.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            // Only the preview is stopped; mCameraSource is kept, so onResume can start it again.
            preview.stop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraSource != null)
            mCameraSource.release();

    }


    public BarcodeScanningProcessor.BarcodeResultListener getBarcodeResultListener() {
        // Builds a new listener on each call. Its onSuccess runs for every processed frame with
        // that frame's detected barcodes.
        return new BarcodeScanningProcessor.BarcodeResultListener() {
            @Override
            public void onSuccess(@NonNull Bitmap originalCameraImage, @NonNull List<FirebaseVisionBarcode> barcodes, @NonNull FrameMetadata frameMetadata, @NonNull GraphicOverlay graphicOverlay) {
                Log.d(TAG, "onSuccess barCodes size: " + barcodes.size());
                // Only the first barcode with a raw value is sent; once finish() has been called,
                // later barcodes and frames are ignored.
                for (FirebaseVisionBarcode barcode : barcodes) {
                    if (barcode.getRawValue() != null && !isFinishing()) {
                        Log.d(TAG, "onSuccess raw value: " + barcode.getRawValue());
                        Log.d(TAG, "onSuccess getFormat " + barcode.getFormat());
                        Log.d(TAG, "onSuccess getValueType: " + barcode.getValueType());
                        String result = barcode.getRawValue();

                        // The receiver must listen on the same local broadcast manager and match
                        // both this action string and the extra key.
                        Intent intent = new Intent("qr.code.scan.success");
                        intent.putExtra("qr_code_result", result);
                        inspectAED.mLocalBroadcastManager.sendBroadcast(intent);

                        finish();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Exception e) {

            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
