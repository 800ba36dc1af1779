// Stand-in for Firebase ML Vision (com.google.firebase:firebase-ml-vision, not served here), written for this app: only the members it calls, decoding with ZXing.
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Finds the barcode in an NV21 frame with ZXing, looking only for the formats of its options.
 * The task it returns is already complete: with the barcodes found (none when the frame shows
 * none), or failed when the frame can't be read.
 */
public class FirebaseVisionBarcodeDetector {
    private final Map<DecodeHintType, Object> _hints = new EnumMap<>(DecodeHintType.class);

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        EnumSet<BarcodeFormat> formats = EnumSet.allOf(BarcodeFormat.class);
        if (options.getBarcodeFormats() != FirebaseVisionBarcode.FORMAT_ALL_FORMATS) {
            formats.clear();
            if ((options.getBarcodeFormats() & FirebaseVisionBarcode.FORMAT_QR_CODE) != 0) {
                formats.add(BarcodeFormat.QR_CODE);
            }
        }
        _hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        _hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        FirebaseVisionImageMetadata metadata = image.getMetadata();
        if (metadata.getFormat() != FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21) {
            return Tasks.forException(new IllegalArgumentException("Unsupported image format " + metadata.getFormat()));
        }
        ByteBuffer data = image.getData();
        byte[] frame = new byte[data.remaining()];
        data.get(frame);
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, metadata.getWidth(), metadata.getHeight(),
                    0, 0, metadata.getWidth(), metadata.getHeight(), false);
            MultiFormatReader reader = new MultiFormatReader();
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), _hints);
            int format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? FirebaseVisionBarcode.FORMAT_QR_CODE : FirebaseVisionBarcode.FORMAT_UNKNOWN;
            int valueType = ResultParser.parseResult(result).getType() == ParsedResultType.URI ? FirebaseVisionBarcode.TYPE_URL : FirebaseVisionBarcode.TYPE_TEXT;
            barcodes.add(new FirebaseVisionBarcode(result.getText(), format, valueType));
        } catch (NotFoundException e) {
            // no barcode in this frame
        } catch (ReaderException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(barcodes);
    }
}
