/*
 * Runs the QR scan path from end to end under Robolectric. The test signs in, opens the inspect
 * list and taps the scan button, then builds the scanner activity from the intent the app
 * recorded. It starts the camera preview by hand, feeds it a generated QR frame, and checks that
 * the decoded serial fills the search box and narrows the list. The camera info and the permission
 * must be set before the scanner is built, and the surface callbacks must run before the camera is
 * read through reflection.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SearchView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telmevia.inspectaed.Utilities.camera.CameraSource;
import com.telmevia.inspectaed.Utilities.camera.CameraSourcePreview;
import com.telmevia.inspectaed.activities.QRCodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends AppTestSupport {

    @Test
    public void scannedSerialFillsSearchAndNarrowsTheList() throws Exception {
        // Registers camera 0 as back-facing with ShadowCamera, so the scanner has a back camera to
        // open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Granting the permission up front lets the scanner's camera permission check pass without
        // any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        click(R.id.btnBarInspect);
        // Seven rows is the full inspect list before any search, while two rows at the end show
        // the narrowed result.
        waitFor("the inspect list", () -> rows(R.id.lvListContainerWithSearch) == 7);
        tapWord(activity.getWindow().getDecorView(), R.id.qrCodeButton, R.string.action_scan);
        // Robolectric records started activities instead of launching them, so the test takes the
        // recorded intent and builds the scanner from it below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QRCodeScannerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<QRCodeScannerActivity> scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup();
        // Play services answers SERVICE_INVALID here: its dialog shows, and the camera still starts
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        CameraSourcePreview preview = scanner.get().findViewById(R.id.preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        // The fake holder keeps the callbacks the preview registered on its SurfaceView, and the
        // loop below calls surfaceCreated on each of them so the preview can start the camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reflection ties the test to the private field names mCameraSource and _camera, and
        // renaming either one fails here with NoSuchFieldException.
        Field sourceField = QRCodeScannerActivity.class.getDeclaredField("mCameraSource");
        sourceField.setAccessible(true);
        Field cameraField = CameraSource.class.getDeclaredField("_camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(sourceField.get(scanner.get()));
        assertTrue(shadowOf(camera).isPreviewing());

        // The frame is built at the camera's own preview size, so its byte count fits the buffer
        // layout the source decodes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame("AED-2002", size.width, size.height));
        waitFor("the scanner to finish", () -> scanner.get().isFinishing());
        waitFor("the list to narrow", () -> rows(R.id.lvListContainerWithSearch) == 2);
        assertEquals("AED-2002", ((SearchView) activity.findViewById(R.id.lvSearch)).getQuery().toString());
        assertEquals("AED-2002", text(row(R.id.lvListContainerWithSearch, 0), R.id.tvListItemAedSerNum));
    }

    /**
     * Builds a YUV 4:2:0 frame in the layout of NV21, Android's default preview format. The frame
     * holds width*height luma bytes, followed by half as many chroma bytes. For a 640x480 preview
     * that is 307200 + 153600 = 460800 bytes. QRCodeWriter scales the code to fit the given size
     * and adds a quiet zone around it.
     */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling every byte with 128 first leaves the chroma at neutral grey, and the loop then
        // overwrites only the luma plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // BitMatrix.get takes the column before the row. A dark module becomes luma 0
                // (black) and a light one becomes 255 (white).
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
