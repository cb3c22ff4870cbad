/*
 * Works out the app's locale from the country list the web service publishes. getLocale starts a
 * request through ResourcesLanguage, and the answer comes back to onReceiveResult through this
 * object's receiver. That answer is matched against the device locale, saved with
 * Storage.SetLocale and split into the language and country fields. getCurrentLocale reads the
 * device's first configured locale.
 */
package es.callanix.android.golmardocs.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import es.callanix.android.golmardocs.storage.Storage;

import java.util.Locale;

import org.json.JSONException;

public class LocaleApp implements CallanixResultReceiver.Receiver {

    public static String LOCALE_EMPTY = "";
    public static String LOCALE_ES = "es_ES";
    public static String LOCALE_NL = "nl_NL";
    public static String LOCALE_GB = "en_GB";
    public static String LOCALE_IT = "it_IT";
    public static String LOCALE_UNDEFINED = "_";
    public static String DEFAULT_LOCALE = LOCALE_GB;
    public static String[] AVAILABLE_LOCALES = {LOCALE_ES, LOCALE_GB, LOCALE_NL, LOCALE_IT};

    private CallanixResultReceiver receiver;
    private String language;
    private String country;

    private Context context;

    public LocaleApp(Context mContext) {
        context = mContext;

        // Handler() binds to the Looper of the constructing thread, so results are delivered on
        // that thread, and that thread must have a Looper.
        receiver =  new CallanixResultReceiver(new Handler());
        receiver.setReceiver(this);
    }

    /**
     * Substring match against each supported locale; the last match wins, otherwise en_GB.
     * Example: es_ES gives language es and country ES, while ca_ES contains none of them and gives
     * en and GB. definedLocale always holds an underscore, so locale[1] exists.
     */
    private void setLocale(String currentLocale){
        String definedLocale = DEFAULT_LOCALE;

        for(String localeT: AVAILABLE_LOCALES){
            if(currentLocale.indexOf(localeT)>-1) definedLocale = localeT;
        }

        String [] locale = definedLocale.split("_");

        if(locale.length > 0) {
            language = locale[0].toLowerCase();
            country = locale[1].toUpperCase();
        }
    }

    public void getLocale(){
        ResourcesLanguage resLanguage = new ResourcesLanguage(context, receiver);
        resLanguage.getAvailablesLocales();
    }

    /*********************************************************************************************
     ***********************************CallanixResultReceiver Para Asynctask***************************************
     **********************************************************************************************/
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only RESULT_OK with data is acted on; any other code, or a JSON error, leaves the stored
        // locale unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (resultData != null) {
                    try {
                        String result = resultData.get("result").toString();
                        ParseJson parseJson = new ParseJson(result);
                        String localeStr = parseJson.getLocaleAvailable(context);

                        Storage.SetLocale(context, localeStr);
                        setLocale(localeStr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }
    }


    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getCurrentLocale(Context ctx){
        // API 24 and up return the first entry of the locale list; older versions return the
        // single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ctx.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return ctx.getResources().getConfiguration().locale;
        }
    }

}
