/*
 * Calendar handler: it keeps only the parsed result, whose display text
 * ResultHandler.getDisplayContents returns.
 */
package es.callanix.android.client.zxing.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles calendar events.
 */
public final class CalendarResultHandler extends ResultHandler {

  public CalendarResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }

}
