/*
 * Builds NV21 image metadata from each frame's FrameMetadata, turns the frame's luminance into a
 * grey bitmap, then runs the detector asynchronously. The success and failure callbacks forward to
 * whichever listener is set when detection finishes, so results that arrive after the listener is
 * cleared are dropped.
 */
package com.telmevia.inspectaed.Utilities.camera;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Passes each camera frame to the barcode detector and hands its result, with the frame as a
 * bitmap, to the listener on the main thread.
 */
public class BarcodeScanningProcessor {

    public interface BarcodeResultListener {
        void onSuccess(@NonNull Bitmap originalCameraImage, @NonNull List<FirebaseVisionBarcode> barcodes, @NonNull FrameMetadata frameMetadata, @NonNull GraphicOverlay graphicOverlay);

        void onFailure(@NonNull Exception e);
    }

    private final FirebaseVisionBarcodeDetector _detector;
    /**
     * Read when each detection completes, not when it starts; null discards the result.
     */
    private BarcodeResultListener _barcodeResultListener;

    public BarcodeScanningProcessor(FirebaseVisionBarcodeDetector detector) {
        _detector = detector;
    }

    public void setBarcodeResultListener(BarcodeResultListener barcodeResultListener) {
        _barcodeResultListener = barcodeResultListener;
    }

    /**
     * Takes one NV21 frame of the size the metadata gives.
     */
    public void process(ByteBuffer data, final FrameMetadata frameMetadata, final GraphicOverlay graphicOverlay) {
        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                .setWidth(frameMetadata.getWidth())
                .setHeight(frameMetadata.getHeight())
                .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                .build();
        // Built before detection from the same buffer, so the listener gets the pixels of this
        // very frame alongside its barcodes.
        final Bitmap originalCameraImage = toBitmap(data, frameMetadata.getWidth(), frameMetadata.getHeight());

        _detector.detectInImage(FirebaseVisionImage.fromByteBuffer(data, metadata))
                .addOnSuccessListener(barcodes -> {
                    if (_barcodeResultListener != null) {
                        _barcodeResultListener.onSuccess(originalCameraImage, barcodes, frameMetadata, graphicOverlay);
                    }
                })
                .addOnFailureListener(e -> {
                    if (_barcodeResultListener != null) {
                        _barcodeResultListener.onFailure(e);
                    }
                });
    }

    /**
     * The frame's luminance plane, the first width * height bytes of NV21, as a grey bitmap.
     */
    private static Bitmap toBitmap(ByteBuffer data, int width, int height) {
        // The buffer must hold at least width * height bytes; for 640 x 480 the first 307200 bytes
        // are read by absolute index, and the chroma bytes after them are ignored.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int luminance = data.get(i) & 0xFF;
            // Copies the luminance into red, green and blue at full alpha, so a byte 0x80 gives
            // 0xFF808080. The & 0xFF above keeps bytes over 127 from turning negative and spilling
            // into the alpha.
            pixels[i] = 0xFF000000 | (luminance << 16) | (luminance << 8) | luminance;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
