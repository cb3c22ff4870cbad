/*
 * Telephone handler: it keeps only the parsed result, whose display text
 * ResultHandler.getDisplayContents returns.
 */
package es.callanix.android.client.zxing.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles telephone numbers.
 */
public final class TelResultHandler extends ResultHandler {

  public TelResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }

}
