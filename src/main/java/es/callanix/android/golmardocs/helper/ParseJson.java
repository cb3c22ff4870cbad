/*
 * Turns server JSON into app data in two modes, chosen by the constructor. The string constructor
 * parses a plain array of country codes, which getLocaleAvailable compares with the device locale.
 * The manager-and-array constructor feeds setManualsDataTo, which walks a nested menu tree,
 * records its types and families in the database and builds Manual objects through ManualFactory.
 */
package es.callanix.android.golmardocs.helper;

import android.content.Context;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Manual;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
    DataBaseManager manager;
    JSONArray data;
    /**
     * Set only by the string constructor; getLocaleAvailable needs it, so that method fails on an
     * object made with the other constructor.
     */
    JSONArray jArray = null;

    public ParseJson(DataBaseManager mManager, JSONArray mData) {
        manager = mManager;
        data = mData;
    }

    public ParseJson(String resultData) throws JSONException {
        jArray = new JSONArray(resultData);
    }

    /**
     * Matches on country alone and keeps the device's language. Example: a device set to es_ES
     * with server list ES, GB returns es_ES; a device set to fr_FR with the same list returns
     * en_GB.
     */
    public String getLocaleAvailable(Context context) throws JSONException {
        String result = LocaleApp.DEFAULT_LOCALE;
        ArrayList<String> countries = getAvailableLocales();
        Locale currentUserLocale = LocaleApp.getCurrentLocale(context);

        for(int i=0; i<countries.size(); i++){
            if(currentUserLocale.getCountry().equals(countries.get(i))){
                result = currentUserLocale.getLanguage() + "_" + currentUserLocale.getCountry();
                break;
            }
        }

        // Reached only when the matched country and the device language are both empty, which
        // gives an underscore alone.
        if(result.equals(LocaleApp.LOCALE_UNDEFINED)) result = LocaleApp.DEFAULT_LOCALE;

        return result;
    }

    private ArrayList<String> getAvailableLocales() throws JSONException {
        ArrayList<String> countries = new ArrayList<String>();

        for(int i=0; i < jArray.length(); i++){
            countries.add(jArray.getString(i));
        }

        return countries;
    }

    /**
     * Four levels: each top entry is a type, its content holds families, each family's content
     * holds groups, and each group's content holds manuals. Types and families go to the database
     * only when a manager was given; manuals are only added to manualsList. A JSONException here
     * stops the walk but keeps manuals already added; errors inside one manual are handled by
     * ManualFactory and do not stop it.
     */
    public void setManualsDataTo(ArrayList<Manual> manualsList) {
        try {
            for(int i=0; i < data.length(); i++){
                JSONObject jObject = data.getJSONObject(i);

                JSONArray jArrayContentMenuTipo = jObject.getJSONArray("content");

                if(manager != null) manager.insertarTipo(jObject.getLong("id"), jObject.getString("description"));

                for(int j=0; j < jArrayContentMenuTipo.length(); j++){

                    JSONObject jArrayMenuFamilias = jArrayContentMenuTipo.getJSONObject(j);
                    JSONArray jArrayMenuFamiliasContent = jArrayMenuFamilias.getJSONArray("content");

                    if(manager != null) manager.insertarFamilias(jArrayMenuFamilias.getLong("id"), jArrayMenuFamilias.getString("description"));

                    for(int k=0; k < jArrayMenuFamiliasContent.length(); k++){
                        JSONArray jArrayMenuFamiliasContentManual = jArrayMenuFamiliasContent.getJSONObject(k).getJSONArray("content");

                        for(int l=0; l < jArrayMenuFamiliasContentManual.length(); l++) {
                            Manual manual = new Manual();
                            ManualFactory.fromJSONObject(jArrayMenuFamiliasContentManual.getJSONObject(l), manual);
                            manualsList.add(manual);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
