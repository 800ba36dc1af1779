// Stand-in for Firebase ML Vision (com.google.firebase:firebase-ml-vision, not served here), written for this app: only the members it calls, decoding with ZXing.
package com.google.firebase.ml.vision.barcode;

/**
 * Which barcode formats a detector looks for; all of them unless some are set.
 */
public class FirebaseVisionBarcodeDetectorOptions {
    private final int _formats;

    private FirebaseVisionBarcodeDetectorOptions(int formats) {
        _formats = formats;
    }

    /** The formats' flags or-ed together; FORMAT_ALL_FORMATS (0) for all. */
    int getBarcodeFormats() {
        return _formats;
    }

    public static class Builder {
        private int _formats = FirebaseVisionBarcode.FORMAT_ALL_FORMATS;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            _formats = format;
            for (int more : moreFormats) {
                _formats |= more;
            }
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(_formats);
        }
    }
}
