/*
 * Product handler: of its three arguments it keeps only the parsed result, whose display text
 * getDisplayContents returns.
 */
package es.callanix.android.client.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Handles product codes.
 */
public final class ProductResultHandler extends ResultHandler {

  public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(result);
  }

}
