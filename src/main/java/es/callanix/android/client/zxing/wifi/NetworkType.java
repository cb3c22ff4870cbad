/*
 * Maps the security-type string of a Wi-Fi result to one of three kinds. Null and "nopass" both
 * count as an open network, and "WPA2" counts as WPA.
 */
package es.callanix.android.client.zxing.wifi;

/**
 * An enumeration representing the type of Wifi network security expected.
 */
enum NetworkType {

  WEP,
  WPA,
  NO_PASSWORD;

  static NetworkType forIntentValue(String networkTypeString) {
    NetworkType type;
    if (networkTypeString == null) {
      type = NO_PASSWORD;
    } else
    switch (networkTypeString) {
      case "WPA" -> type = WPA;
      case "WPA2" -> type = WPA;
      case "WEP" -> type = WEP;
      case "nopass" -> type = NO_PASSWORD;
      // Matching is exact and case-sensitive, so "wpa" or an empty string throws, with the string
      // as the message.
      default -> throw new IllegalArgumentException(networkTypeString);
    }
    return type;
  }

}
