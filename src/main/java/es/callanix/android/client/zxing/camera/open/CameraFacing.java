/*
 * Names the two directions a camera can face, back or front.
 */
package es.callanix.android.client.zxing.camera.open;

/**
 * Camera facing.
 */
public enum CameraFacing {

  BACK,
  FRONT

}
