package es.callanix.android.client.zxing.result;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers that ResultHandlerFactory picks by content type; it gives the contents
 * to show and answer with.
 */
public abstract class ResultHandler {

  private final ParsedResult result;

  ResultHandler(ParsedResult result) {
    this.result = result;
  }

  public String getDisplayContents() {
    return result.getDisplayResult();
  }

}
