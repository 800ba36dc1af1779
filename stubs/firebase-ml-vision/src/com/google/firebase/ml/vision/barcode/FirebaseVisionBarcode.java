// Stand-in for Firebase ML Vision (com.google.firebase:firebase-ml-vision, not served here), written for this app: only the members it calls, decoding with ZXing.
package com.google.firebase.ml.vision.barcode;

/**
 * One barcode found in a frame: its text, its format and the kind of value the text holds.
 */
public class FirebaseVisionBarcode {
    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_QR_CODE = 256;

    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    private final String _rawValue;
    private final int _format;
    private final int _valueType;

    FirebaseVisionBarcode(String rawValue, int format, int valueType) {
        _rawValue = rawValue;
        _format = format;
        _valueType = valueType;
    }

    public String getRawValue() {
        return _rawValue;
    }

    public int getFormat() {
        return _format;
    }

    public int getValueType() {
        return _valueType;
    }
}
