package es.callanix.android.client.zxing;

/**
 * Enumerates different ways Intents can be used to launch this app.
 */
enum IntentSource {

  /**
   * Each constant names one kind of launch; NONE stands for a launch that matches none of the
   * others.
   */
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
  
}
