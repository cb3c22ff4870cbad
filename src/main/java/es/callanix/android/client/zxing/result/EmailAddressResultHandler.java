/*
 * Email handler: it keeps only the parsed result, whose display text
 * ResultHandler.getDisplayContents returns.
 */
package es.callanix.android.client.zxing.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles email addresses.
 */
public final class EmailAddressResultHandler extends ResultHandler {

  public EmailAddressResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }

}
