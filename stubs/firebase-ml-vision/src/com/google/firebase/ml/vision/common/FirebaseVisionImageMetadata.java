// Stand-in for Firebase ML Vision (com.google.firebase:firebase-ml-vision, not served here), written for this app: only the members it calls, decoding with ZXing.
package com.google.firebase.ml.vision.common;

/**
 * Size and pixel format of the frame bytes handed to a detector.
 */
public class FirebaseVisionImageMetadata {
    /** YCrCb 4:2:0 as the camera preview gives it: the luminance plane comes first. */
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final int _width;
    private final int _height;
    private final int _format;

    private FirebaseVisionImageMetadata(int width, int height, int format) {
        _width = width;
        _height = height;
        _format = format;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public int getFormat() {
        return _format;
    }

    public static class Builder {
        private int _width;
        private int _height;
        private int _format = IMAGE_FORMAT_NV21;

        public Builder setWidth(int width) {
            _width = width;
            return this;
        }

        public Builder setHeight(int height) {
            _height = height;
            return this;
        }

        public Builder setFormat(int format) {
            _format = format;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(_width, _height, _format);
        }
    }
}
