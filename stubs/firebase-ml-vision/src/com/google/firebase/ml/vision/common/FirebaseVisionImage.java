// Stand-in for Firebase ML Vision (com.google.firebase:firebase-ml-vision, not served here), written for this app: only the members it calls, decoding with ZXing.
package com.google.firebase.ml.vision.common;

import java.nio.ByteBuffer;

/**
 * A camera frame, as its bytes and their metadata.
 */
public class FirebaseVisionImage {
    private final ByteBuffer _data;
    private final FirebaseVisionImageMetadata _metadata;

    private FirebaseVisionImage(ByteBuffer data, FirebaseVisionImageMetadata metadata) {
        _data = data;
        _metadata = metadata;
    }

    public static FirebaseVisionImage fromByteBuffer(ByteBuffer data, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(data, metadata);
    }

    public ByteBuffer getData() {
        return _data.duplicate();
    }

    public FirebaseVisionImageMetadata getMetadata() {
        return _metadata;
    }
}
