/*
 * Robolectric tests of scanning from the main screen. A button or drawer item starts a scan
 * request for a result. The scan helper checks that the implicit request resolves to the app's
 * CaptureActivity, runs that activity against a shadow camera fed with a synthetic NV21 frame of
 * the code, and hands its result back to MainActivity. The tests then check what MainActivity
 * starts: a product screen for a known EAN, a VIEW intent for a QR address, or a not-found dialog.
 * A cancelled scan starts nothing.
 */
package es.callanix.android.golmardocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.design.widget.NavigationView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import es.callanix.android.client.zxing.CaptureActivity;
import es.callanix.android.golmardocs.storage.MenuStorage;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Job 11: the main screen's scan reaches the app's own CaptureActivity, whose answer MainActivity acts on. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestData.setUpInstalledApp();
        // The device's camera: Robolectric's ShadowCamera hands the activity the frames below.
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The back camera is registered as camera 0, so CaptureActivity finds a camera to open
        // under Robolectric.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void anEanOfAProductInTheDatabaseOpensThatProduct() throws Exception {
        main.findViewById(R.id.btn_read_bar_qr_code).performClick();
        // 2001000000012 is the EAN of AK101, stored as product 5001.
        scan("2001000000012", BarcodeFormat.EAN_13);
        assertEquals(ProductoDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5001, MenuStorage.GetIdProducto(main));
    }

    @Test
    public void aQrWithAnAddressOpensIt() throws Exception {
        // The drawer's read-QR item leads to the same scan request as the main-screen button.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_read_qr));
        scan("https://docs.vendor.example/s/m/AK1001", BarcodeFormat.QR_CODE);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://docs.vendor.example/s/m/AK1001", view.getDataString());
    }

    @Test
    public void aCodeThatMatchesNothingSaysNotFoundAndBackAnswersNothing() throws Exception {
        main.findViewById(R.id.btn_read_bar_qr_code).performClick();
        // This EAN belongs to no product in the catalogue.
        scan("4006381333931", BarcodeFormat.EAN_13);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.message_result_not_found_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        main.findViewById(R.id.btn_read_bar_qr_code).performClick();
        // A second scan request is opened only to test backing out of the scanner.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(request.intent)).setup().get();
        capture.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        // Clears earlier starts so the null below can only come from handling the cancelled
        // result.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Resolves the scan request to the app's scanner, shows it a frame holding the code and hands its answer back. */
    private void scan(String code, BarcodeFormat format) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity must use request code 0 for a scan.
        assertEquals(0, request.requestCode);
        // Dropping the explicit component makes the package manager resolve the intent through its
        // filters, which proves the request reaches the app's own scanner.
        Intent intent = new Intent(request.intent).setComponent(null);
        assertEquals(CaptureActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(request.intent)).setup().get();
        // The scanner keeps its open Camera in the private field "camera", read by reflection to
        // reach its shadow.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame is built at the preview size the camera reports, so it matches what the
        // scanner decodes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Hands the frame to the preview callback the scanner installed. Decoding it must finish
        // the activity with a result.
        shadowOf(camera).invokePreviewCallback(frame(code, format, size.width, size.height));
        assertTrue(capture.isFinishing());
        // Clears the scanner's own start from the record, so the test sees only what MainActivity
        // starts on receiving the result.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** An NV21 frame whose Y plane draws the code black on white, centred and scaled up. */
    private static byte[] frame(String code, BarcodeFormat format, int width, int height) throws Exception {
        // Width and height 0 ask the writer for its smallest matrix; the frame scales it up.
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, 0, 0);
        // Uses the largest whole scale that fits both sides. A 640x480 preview and a 100x50 matrix
        // give min(6, 9) = 6. The matrix must fit at least once, since a scale of 0 would make x /
        // scale throw.
        int scale = Math.min(width / matrix.getWidth(), height / matrix.getHeight());
        // Centring offset: (640 - 100 * 6) / 2 = 20 columns in the example.
        int left = (width - matrix.getWidth() * scale) / 2;
        int top = (height - matrix.getHeight() * scale) / 2;
        // NV21 holds a full-resolution Y plane of width * height bytes, followed by interleaved
        // V/U at quarter resolution, which adds width * height / 2 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // 128 is neutral chroma, so the frame has no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < matrix.getHeight() * scale; y++) {
            for (int x = 0; x < matrix.getWidth() * scale; x++) {
                // Each dark module covers a scale x scale block of black luma at the offset
                // position.
                if (matrix.get(x / scale, y / scale)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }
}
