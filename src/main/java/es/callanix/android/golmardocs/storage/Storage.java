/*
 * Keeps the app's chosen locale, its language and country parts, and the time of the last update
 * check in the default SharedPreferences, each mirrored by a static cache field. Setters commit
 * the preference and then update the cache, and getters load from preferences only while the cache
 * still equals its default ("" or 0). SetLocale also splits the full locale and stores both parts
 * through SetLocaleLanguage and SetLocaleCountry. It can do that inside its own synchronized block
 * because Java monitors are reentrant. All methods share one lock, separate from the one in
 * MenuStorage.
 */
package es.callanix.android.golmardocs.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Storage {	

	private static final String TAG = "Storage";
	
	private static final String		PREF_LOCALE_NAME = "locale_app_name";
	/**
	 * Public, unlike the other keys, so the full locale preference key is visible outside this
	 * class.
	 */
	public static final String		PREF_LOCALE = "locale_app";
	private static final String		DEFAULT_LOCALE = "";
	private static String			sLocale = DEFAULT_LOCALE;
	
	private static final String		PREF_LOCALE_LANG_NAME = "locale_lang_app_name";
	private static final String		PREF_LOCALE_LANG = "locale_lang_app";
	private static final String		DEFAULT_LOCALE_LANG = "";
	private static String			sLocaleLang = DEFAULT_LOCALE_LANG;
	
	private static final String		PREF_LOCALE_COUNTRY_NAME = "locale_country_app_name";
	private static final String		PREF_LOCALE_COUNTRY = "locale_country_app";
	private static final String		DEFAULT_LOCALE_COUNTRY = "";
	private static String			sLocaleCountry = DEFAULT_LOCALE_COUNTRY;
	
	private static final String		PREF_LAST_CHECK_UPDATE_NAME = "last_time_check_update_name";
	private static final String		PREF_LAST_CHECK_UPDATE = "last_time_check_update";
	private static final long		DEFAULT_LAST_CHECK_UPDATE = 0;
	/**
	 * Cached time of the last update check; 0 is both the default and the not-loaded marker.
	 */
	private static long		sLastCheckUpdate = DEFAULT_LAST_CHECK_UPDATE;
	
	private static final Object		sAccountLock = new Object();
	
	public static void SetLocale( Context context, String locale ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting locale " + locale );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putString( PREF_LOCALE, locale ).commit();
            sLocale = locale;
            
            // Only the first two parts are used below: "es_ES" gives "es" and "ES", and "pt_BR_x"
            // still stores "pt" and "BR".
            String[] localeArray = locale.split("_");
            // A locale without "_" is expanded before splitting. For example, "es" becomes
            // "es_ES", which gives language "es" and country "ES", and "" gives two empty parts.
            if (localeArray.length < 2)
            	localeArray = (locale.toLowerCase() + "_" + locale.toUpperCase()).split("_", -1);
            
            // Language is written before country, and each call commits its own preference, so one
            // SetLocale performs three separate commits.
            SetLocaleLanguage( context, localeArray[0] );
            SetLocaleCountry( context, localeArray[1] );
            
            // Debugging
            prefs.getAll();
            Log.d(TAG, "Hello");
        }
	}
	
	public static String GetLocale( Context context ) {
        synchronized (sAccountLock)
        {
            // A stored empty locale can't be told apart from not loaded, so in that case it is
            // re-read from preferences on each call.
            if ( sLocale.equals(DEFAULT_LOCALE) ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sLocale = prefs.getString( PREF_LOCALE, DEFAULT_LOCALE );
            }
            return sLocale;
        }
	}
	
	/**
	 * SetLocale calls this with the part before "_". A direct call changes only the language and
	 * leaves the stored full locale as it was.
	 */
	public static void SetLocaleLanguage( Context context, String locale ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting locale language" + locale );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putString( PREF_LOCALE_LANG, locale ).commit();
            sLocaleLang = locale;
        }
	}
	
	public static String GetLocaleLanguage( Context context ) {
        synchronized (sAccountLock)
        {
            if ( sLocaleLang.equals(DEFAULT_LOCALE_LANG) ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sLocaleLang = prefs.getString( PREF_LOCALE_LANG, DEFAULT_LOCALE_LANG );
            }
            return sLocaleLang;
        }
	}
	
	public static void SetLocaleCountry( Context context, String locale ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting locale Country" + locale );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putString( PREF_LOCALE_COUNTRY, locale ).commit();
            sLocaleCountry = locale;
        }
	}
	
	public static String GetLocaleCountry( Context context ) {
        synchronized (sAccountLock)
        {
            if ( sLocaleCountry.equals(DEFAULT_LOCALE_COUNTRY) ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sLocaleCountry = prefs.getString( PREF_LOCALE_COUNTRY, DEFAULT_LOCALE_COUNTRY );
            }
            return sLocaleCountry;
        }
	}
	
	/**
	 * putLong unboxes the Long, so a null argument throws NullPointerException before anything is
	 * saved.
	 */
	public static void SetLastCheckUpdate( Context context, Long lastCheckUpdate ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting last check update" + lastCheckUpdate );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putLong( PREF_LAST_CHECK_UPDATE, lastCheckUpdate ).commit();
            sLastCheckUpdate = lastCheckUpdate;
        }
	}
	
	public static Long GetLastCheckUpdate( Context context ) {
        synchronized (sAccountLock)
        {
            // The cached time is reloaded only while it is 0; with no stored value, the default 0
            // is returned boxed as a Long.
            if ( sLastCheckUpdate == DEFAULT_LAST_CHECK_UPDATE ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sLastCheckUpdate = prefs.getLong( PREF_LAST_CHECK_UPDATE, DEFAULT_LAST_CHECK_UPDATE );
            }
            return sLastCheckUpdate;
        }
	}

}
