/*
 * Scans a barcode with the back camera and then finishes. onCreate chooses the format hints and
 * whether the caller gets a reply, and onResume opens the camera. The preview needs both the
 * camera and the surface, so it starts from whichever of onResume and surfaceCreated runs second.
 * onPreviewFrame decodes each frame and sends the first success to handleDecode, which fills the
 * reply, releases the camera and finishes.
 */
package es.callanix.android.client.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import es.callanix.android.client.zxing.camera.open.CameraFacing;
import es.callanix.android.client.zxing.result.ResultHandler;
import es.callanix.android.client.zxing.result.ResultHandlerFactory;

/**
 * Shows the back camera's preview, decodes its frames and answers the SCAN intent with the first
 * barcode found.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

  /**
   * Only an intent with exactly this action gets a reply with the scan result.
   */
  private static final String SCAN_ACTION = "es.callanix.android.client.zxing.SCAN";

  /**
   * One reader serves every frame; its hints are set once in onCreate and its state is reset after
   * each frame.
   */
  private final MultiFormatReader reader = new MultiFormatReader();
  private IntentSource source;
  private SurfaceHolder surfaceHolder;
  /**
   * Set and cleared by the surface callbacks, so onResume knows whether it can start the preview
   * at once.
   */
  private boolean hasSurface;
  private Camera camera;
  /**
   * Read from the camera in onResume; onPreviewFrame takes each frame's width and height from it.
   */
  private Camera.Size previewSize;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SurfaceView surfaceView = new SurfaceView(this);
    setContentView(surfaceView);
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);

    Intent intent = getIntent();
    source = SCAN_ACTION.equals(intent.getAction()) ? IntentSource.NATIVE_APP_INTENT : IntentSource.NONE;

    // Without a known SCAN_MODE no format hint is given, so every format is tried.
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    String mode = intent.getStringExtra("SCAN_MODE");
    if ("QR_CODE_MODE".equals(mode)) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
    } else if ("EAN_CODE_MODE".equals(mode)) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS,
          EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8));
    }
    reader.setHints(hints);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // With no back camera the activity finishes at once, without setting a result.
    camera = openBackCamera();
    if (camera == null) {
      finish();
      return;
    }
    camera.setPreviewCallback(this);
    previewSize = camera.getParameters().getPreviewSize();
    if (hasSurface) {
      startPreview();
    }
  }

  @Override
  protected void onPause() {
    releaseCamera();
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    hasSurface = true;
    if (camera != null) {
      startPreview();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  /**
   * Decodes the whole NV21 frame; a frame without a barcode just waits for the next one.
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera c) {
    // The luminance area is the whole frame, from (0, 0) at the preview's full width and height,
    // not mirrored.
    PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(data, previewSize.width,
        previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
    Result rawResult;
    try {
      rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminance)));
    } catch (NotFoundException e) {
      return;
    } finally {
      // Runs after a miss as well as after a hit, so the next frame starts with a fresh reader
      // state.
      reader.reset();
    }
    handleDecode(rawResult);
  }

  private void handleDecode(Result rawResult) {
    // Any other launch gets no reply data; the activity only finishes.
    if (source == IntentSource.NATIVE_APP_INTENT) {
      ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
      Intent intent = new Intent(getIntent().getAction());
      intent.putExtra("SCAN_RESULT", rawResult.getText());
      intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
      // QR_RESULT holds the display text from the content type's handler, alongside the raw text
      // and the format name.
      intent.putExtra("QR_RESULT", resultHandler.getDisplayContents());
      setResult(RESULT_OK, intent);
    }
    // Releasing the camera here keeps more frames from reaching onPreviewFrame while the activity
    // finishes.
    releaseCamera();
    finish();
  }

  /**
   * Opens the first back-facing camera, or returns null when there is none.
   */
  private static Camera openBackCamera() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      // Maps the camera's facing value onto CameraFacing by ordinal; the first match wins.
      if (CameraFacing.values()[info.facing] == CameraFacing.BACK) {
        return Camera.open(i);
      }
    }
    return null;
  }

  private void startPreview() {
    try {
      camera.setPreviewDisplay(surfaceHolder);
    } catch (IOException e) {
      e.printStackTrace();
    }
    camera.startPreview();
  }

  private void releaseCamera() {
    if (camera != null) {
      // The callback is cleared before the camera stops and is released. Setting camera to null
      // makes the second call, from onPause after handleDecode, do nothing.
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

}
