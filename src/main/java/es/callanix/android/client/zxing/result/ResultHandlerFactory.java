/*
 * Turns a raw ZXing scan result into the handler that acts on it. The raw result is parsed by
 * ZXing's ResultParser, and the parsed type picks one handler class, with a text handler as the
 * fallback. Every handler gets the activity and the parsed result; the product, ISBN and text
 * handlers also get the raw result.
 */
package es.callanix.android.client.zxing.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import es.callanix.android.client.zxing.CaptureActivity;

/**
 * Factory class used to efficiently create {@link ResultHandler}s based on a barcode's content's type.
 */
public final class ResultHandlerFactory {

  /**
   * Private and empty, so the class is used only through its static method.
   */
  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    return switch (result.getType()) {
      case ADDRESSBOOK -> new AddressBookResultHandler(activity, result);
      case EMAIL_ADDRESS -> new EmailAddressResultHandler(activity, result);
      case PRODUCT -> new ProductResultHandler(activity, result, rawResult);
      case URI -> new URIResultHandler(activity, result);
      case WIFI -> new WifiResultHandler(activity, result);
      case GEO -> new GeoResultHandler(activity, result);
      case TEL -> new TelResultHandler(activity, result);
      case SMS -> new SMSResultHandler(activity, result);
      case CALENDAR -> new CalendarResultHandler(activity, result);
      case ISBN -> new ISBNResultHandler(activity, result, rawResult);
      // Any type without its own case above, TEXT included, lands here.
      default -> new TextResultHandler(activity, result, rawResult);
    };
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }
}
