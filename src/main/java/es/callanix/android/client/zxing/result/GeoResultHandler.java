/*
 * Geo handler: it keeps only the parsed result, whose display text
 * ResultHandler.getDisplayContents returns.
 */
package es.callanix.android.client.zxing.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles geographic coordinates.
 */
public final class GeoResultHandler extends ResultHandler {

  public GeoResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }

}
