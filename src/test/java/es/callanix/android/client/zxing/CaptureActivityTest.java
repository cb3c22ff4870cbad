package es.callanix.android.client.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

  private static final String SCAN = "es.callanix.android.client.zxing.SCAN";

  @Before
  public void addBackCamera() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, info);
  }

  @Test
  public void frameWithEan13AnswersItsCode() throws Exception {
    Intent intent = new Intent(SCAN).putExtra("SCAN_MODE", "EAN_CODE_MODE");
    CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    Camera camera = ReflectionHelpers.getField(activity, "camera");
    Camera.Size size = camera.getParameters().getPreviewSize();

    shadowOf(camera).invokePreviewCallback(frame("4006381333931", size.width, size.height));

    assertTrue(activity.isFinishing());
    assertTrue(shadowOf(camera).isReleased());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent answer = shadowOf(activity).getResultIntent();
    assertEquals("4006381333931", answer.getStringExtra("SCAN_RESULT"));
    assertEquals("EAN_13", answer.getStringExtra("SCAN_RESULT_FORMAT"));
  }

  @Test
  public void backAnswersCanceled() {
    CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, new Intent(SCAN)).setup().get();

    activity.onBackPressed();

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  /** An NV21 frame whose Y plane draws the EAN-13 black on white, centred and scaled up. */
  private static byte[] frame(String ean, int width, int height) throws Exception {
    BitMatrix matrix = new MultiFormatWriter().encode(ean, BarcodeFormat.EAN_13, 0, 60);
    int scale = Math.min(width / matrix.getWidth(), height / matrix.getHeight());
    int left = (width - matrix.getWidth() * scale) / 2;
    int top = (height - matrix.getHeight() * scale) / 2;
    byte[] frame = new byte[width * height * 3 / 2];
    Arrays.fill(frame, 0, width * height, (byte) 255);
    Arrays.fill(frame, width * height, frame.length, (byte) 128);
    for (int y = 0; y < matrix.getHeight() * scale; y++) {
      for (int x = 0; x < matrix.getWidth() * scale; x++) {
        if (matrix.get(x / scale, y / scale)) {
          frame[(top + y) * width + left + x] = 0;
        }
      }
    }
    return frame;
  }
}
