/*
 * Reads the app's user settings from the default SharedPreferences, with each getter returning the
 * stored value or a fixed default when the key is absent. Keys are built as "settings_" plus a
 * section ("general_", "notify_" or "sync_") plus a name. For example, "settings_notify_sound" is
 * the literal that NotificationPreferenceFragment binds. The sync keys and the ACTION_* values are
 * public because DataSyncPreferenceFragment binds those keys and CheckModifiedDataService compares
 * the chosen action with equals. The getters are static and fetch the preferences on every call.
 */
package es.callanix.android.golmardocs.settings.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

public class SettingsStorage {

    private static final String TAG = "SettingsStorage";

    /**
     * Changing this prefix, a section or any key suffix changes the stored key name. Values
     * already saved under the old name are then no longer read, and the getters fall back to their
     * defaults, so spellings such as "dowloads" are part of the key.
     */
    private static final String PREFIX = "settings_";

    private static final String SECTION_GENERAL = "general_";
    private static final String SECTION_NOTIFY = "notify_";
    private static final String SECTION_SYNC = "sync_";

    // ACTION_NOTHING shows no message and does nothing
    public static final String ACTION_NOTHING = "-1";
    // ACTION_ASK asks to the user if it wants to update the data
    public static final String ACTION_ASK = "0";
    // ACTION_DO_UPDATE downloads the new data
    public static final String ACTION_DO_UPDATE = "1";

    public static final String DOWNLOAD_ALL_BY_WIFI = "-1";

    /**
     * Resolves to "settings_general_show_buttons_documentos"; the other general keys follow the
     * same pattern.
     */
    private static final String SETTINGS_PREF_SHOW_BT_DOCS = PREFIX + SECTION_GENERAL + "show_buttons_documentos";
    private static final String SETTINGS_PREF_SHOW_BT_PRODS = PREFIX + SECTION_GENERAL + "show_buttons_productos";
    private static final String SETTINGS_PREF_SHOW_BT_QR = PREFIX + SECTION_GENERAL + "show_buttons_qr";
    private static final String SETTINGS_PREF_SHOW_BT_EAN = PREFIX + SECTION_GENERAL + "show_buttons_ean";
    private static final String SETTINGS_PREF_SHOW_PENDING_DOWNLOADS = PREFIX + SECTION_GENERAL + "show_pendings_dowloads";
    private static final String SETTINGS_PREF_SHOW_MANUALS = PREFIX + SECTION_GENERAL + "show_manuals";
    private static final String SETTINGS_PREF_SHOW_PRODS = PREFIX + SECTION_GENERAL + "show_products";

    /**
     * This key has no suffix: it is just "settings_notify_", the section string itself.
     */
    private static final String SETTINGS_PREF_NOTIFY = PREFIX + SECTION_NOTIFY;
    private static final String SETTINGS_PREF_NOTIFY_SOUND = PREFIX + SECTION_NOTIFY + "sound";
    private static final String SETTINGS_PREF_NOTIFY_VIBRATE = PREFIX + SECTION_NOTIFY + "vibrate";
    private static final String SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_NEW_DATA =
            PREFIX + SECTION_NOTIFY + "show_message_new_data_retrieved";
    private static final String SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_NO_NEW_DATA =
            PREFIX + SECTION_NOTIFY + "show_message_no_new_data_retrieved";
    private static final String SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_BEFORE_EXIT =
            PREFIX + SECTION_NOTIFY + "show_message_before_exit";

    public static final String SETTINGS_PREF_SYNC_FREQUENCY = PREFIX + SECTION_SYNC + "frequency";
    /**
     * Milliseconds: 24 × 60 × 60 × 1000 = 86400000, one day. It is kept as a string because
     * GetSyncFrequency reads a string and parses it with Long.valueOf.
     */
    public static final String DEFAULT_SYNC_FREQUENCY = "86400000"; // DÍA

    // -1: nothing, 0: ask, 1: download the new data
    public static final String SETTINGS_PREF_SYNC_ACTION_ON_NEW_DATA = PREFIX + SECTION_SYNC + "action_on_new_data";
    /**
     * The order is nothing, ask, update. The values are strings so they can be compared with what
     * GetSyncActionOnNewData returns.
     */
    public static final String[] ACTIONS = new String[]{ACTION_NOTHING, ACTION_ASK, ACTION_DO_UPDATE};
    /**
     * With no saved choice, the user is asked.
     */
    public static final String DEFAULT_SYNC_ACTION_ON_NEW_DATA = ACTION_ASK;

    public static final String SETTINGS_PREF_SYNC_ONLY_WIFI = PREFIX + SECTION_SYNC + "only_wifi";
    public static final Boolean DEFAULT_SYNC_ONLY_WIFI = false;

    public static final String SETTINGS_PREF_SYNC_MIN_DATA_LENGTH_TO_GO_WIFI =
            PREFIX + SECTION_SYNC + "min_data_length_to_switch_to_wifi";
    /**
     * GetSyncActionMinDataLengthToSwitchToWiFi returns this as a string without parsing it; any
     * conversion is left to the caller.
     */
    public static final String DEFAULT_SYNC_MIN_DATA_LENGTH_TO_GO_WIFI = "10240";

    private static final Boolean DEFAULT_SHOW_BT_DOCS = true;
    private static final Boolean DEFAULT_SHOW_BT_PRODS = true;
    private static final Boolean DEFAULT_SHOW_BT_QR = true;
    private static final Boolean DEFAULT_SHOW_BT_EAN = true;
    private static final Boolean DEFAULT_SHOW_PENDING_DOWNLOADS = true;
    private static final Boolean DEFAULT_SHOW_MANUALS = true;
    private static final Boolean DEFAULT_SHOW_PRODS = true;

    private static final Boolean DEFAULT_NOTIFY = true;
    /**
     * Computed once when the class is initialised. It holds the system's default notification tone
     * URI as a string and is used while no tone has been chosen.
     */
    private static final String DEFAULT_NOTIFY_SOUND = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    private static final Boolean DEFAULT_NOTIFY_VIBRATE = true;
    private static final Boolean DEFAULT_NOTIFY_SHOW_MESSAGE_NEW_DATA = true;
    private static final Boolean DEFAULT_NOTIFY_SHOW_MESSAGE_NO_NEW_DATA = true;
    private static final Boolean DEFAULT_NOTIFY_SHOW_MESSAGE_BEFORE_EXIT = true;

    // Nombres del path de preferencias
    private static final String SETTINGS_PREF_SHOW_BT_DOCS_NAME = PREFIX + SECTION_GENERAL
            + "show_buttons_documentos_name";
    /**
     * Each *_NAME key appends "_name" to its value key, giving for example
     * "settings_general_show_buttons_productos_name".
     */
    private static final String SETTINGS_PREF_SHOW_BT_PRODS_NAME = PREFIX + SECTION_GENERAL
            + "show_buttons_productos_name";
    private static final String SETTINGS_PREF_SHOW_BT_QR_NAME = PREFIX + SECTION_GENERAL
            + "show_buttons_qr_name";
    private static final String SETTINGS_PREF_SHOW_BT_EAN_NAME = PREFIX + SECTION_GENERAL
            + "show_buttons_ean_name";
    private static final String SETTINGS_PREF_SHOW_PENDING_DOWNLOADS_NAME = PREFIX + SECTION_GENERAL
            + "show_pendings_dowloads_name";
    private static final String SETTINGS_PREF_SHOW_MANUALS_NAME = PREFIX + SECTION_GENERAL
            + "show_manuals_name";
    private static final String SETTINGS_PREF_SHOW_PRODS_NAME = PREFIX + SECTION_GENERAL
            + "show_products_name";

    private static final String SETTINGS_PREF_NOTIFY_NAME = PREFIX + SECTION_NOTIFY + "name";
    private static final String SETTINGS_PREF_NOTIFY_SOUND_NAME =
            PREFIX + SECTION_NOTIFY + "sound_name";
    private static final String SETTINGS_PREF_NOTIFY_VIBRATE_NAME =
            PREFIX + SECTION_NOTIFY + "vibrate_name";
    private static final String SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_NEW_DATA_NAME =
            PREFIX + SECTION_NOTIFY + "show_message_new_data_retrieved_name";
    private static final String SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_NO_NEW_DATA_NAME =
            PREFIX + SECTION_NOTIFY + "show_message_no_new_data_retrieved_name";
    private static final String SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_BEFORE_EXIT_NAME =
            PREFIX + SECTION_NOTIFY + "show_message_before_exit_name";

    /**
     * The sync *_NAME keys are built with SECTION_NOTIFY, for example
     * "settings_notify_frequency_name". The matching value keys use "sync_".
     */
    private static final String SETTINGS_PREF_SYNC_FREQUENCY_NAME = PREFIX + SECTION_NOTIFY
            + "frequency_name";
    private static final String SETTINGS_PREF_SYNC_ACTION_ON_NEW_DATA_NAME = PREFIX + SECTION_NOTIFY
            + "action_on_new_data_name";
    private static final String SETTINGS_PREF_SYNC_ONLY_WIFI_NAME = PREFIX + SECTION_NOTIFY
            + "only_wifi_name";
    private static final String SETTINGS_PREF_SYNC_MIN_DATA_LENGTH_TO_GO_WIFI_NAME = PREFIX + SECTION_NOTIFY
            + "min_data_length_to_switch_to_wifi_name";

    private static Boolean sShowDocs;
    private static Boolean sShowEAN;
    private static Boolean sShowFavMan;
    private static Boolean sShowFavProds;
    private static Boolean sShowPendingDownloads;
    private static Boolean sShowProds;
    private static Boolean sShowQR;

    private static final Object sAccountLock = new Object();

    /**
     * Each getter opens the default SharedPreferences for the given context on every call. The
     * Boolean default is unboxed for getBoolean and the primitive result is boxed again, so the
     * returned Boolean is never null.
     */
    public static Boolean GetShowButtonDocumentos(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_SHOW_BT_DOCS, DEFAULT_SHOW_BT_DOCS);
    }

    public static Boolean GetShowButtonProductos(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_SHOW_BT_PRODS, DEFAULT_SHOW_BT_PRODS);
    }

    /**
     * Reads the QR key, "settings_general_show_buttons_qr".
     */
    public static Boolean GetShowButtonQBarCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_SHOW_BT_QR, DEFAULT_SHOW_BT_QR);
    }

    /**
     * The key contains the spelling "show_pendings_dowloads", which must match what the settings
     * screen stores.
     */
    public static Boolean GetShowPendingDownloads(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_SHOW_PENDING_DOWNLOADS,
                DEFAULT_SHOW_PENDING_DOWNLOADS);
    }

    public static Boolean GetShowFavManuals(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_SHOW_MANUALS, DEFAULT_SHOW_MANUALS);
    }

    public static Boolean GetShowFavProds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_SHOW_PRODS, DEFAULT_SHOW_PRODS);
    }

    /**
     * Reads the bare "settings_notify_" key, with a default of true.
     */
    public static Boolean GetNotify(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_NOTIFY, DEFAULT_NOTIFY);
    }

    /**
     * Returns a URI string; if no tone has been set, it is the system default captured in
     * DEFAULT_NOTIFY_SOUND.
     */
    public static String GetNotifySound(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(SETTINGS_PREF_NOTIFY_SOUND, DEFAULT_NOTIFY_SOUND);
    }

    public static Boolean GetNotifyVibrate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_NOTIFY_VIBRATE, DEFAULT_NOTIFY_VIBRATE);
    }

    /**
     * CheckModifiedDataService reads this to decide whether to show its new-data dialog. With
     * ACTION_DO_UPDATE the update still starts when this is false.
     */
    public static Boolean GetNotifyMessageNewData(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_NEW_DATA,
                DEFAULT_NOTIFY_SHOW_MESSAGE_NEW_DATA);
    }

    /**
     * Controls only the no-change dialog in CheckModifiedDataService; the no-change notification
     * is updated either way.
     */
    public static Boolean GetNotifyMessageNoNewData(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_NO_NEW_DATA,
                DEFAULT_NOTIFY_SHOW_MESSAGE_NO_NEW_DATA);
    }

    public static Boolean GetNotifyMessageBeforeExit(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_NOTIFY_SHOW_MESSAGE_BEFORE_EXIT,
                DEFAULT_NOTIFY_SHOW_MESSAGE_BEFORE_EXIT);
    }

    /**
     * The value is stored as a string and parsed here, and the default gives 86400000L. A saved
     * value that is not a valid long makes Long.valueOf throw NumberFormatException.
     */
    public static Long GetSyncFrequency(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return Long.valueOf(prefs.getString(SETTINGS_PREF_SYNC_FREQUENCY,
                DEFAULT_SYNC_FREQUENCY));
    }

    /**
     * Callers compare the result with ACTION_ASK and ACTION_DO_UPDATE using equals. When nothing
     * is saved it returns ACTION_ASK, "0".
     */
    public static String GetSyncActionOnNewData(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(SETTINGS_PREF_SYNC_ACTION_ON_NEW_DATA,
                DEFAULT_SYNC_ACTION_ON_NEW_DATA);
    }

    public static Boolean GetSyncOnlyWiFi(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(SETTINGS_PREF_SYNC_ONLY_WIFI, DEFAULT_SYNC_ONLY_WIFI);
    }

    /**
     * Returns the raw string, by default "10240", without parsing it, unlike GetSyncFrequency.
     */
    public static String GetSyncActionMinDataLengthToSwitchToWiFi(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(SETTINGS_PREF_SYNC_MIN_DATA_LENGTH_TO_GO_WIFI,
                DEFAULT_SYNC_MIN_DATA_LENGTH_TO_GO_WIFI);
    }
}
