package es.callanix.android.client.zxing.encode;

/**
 * Formats a String.
 */
interface Formatter {

  /**
   * @param input The input String.
   * @return A formatted version of the String.
   */
  CharSequence format(CharSequence input, int digits);

}
