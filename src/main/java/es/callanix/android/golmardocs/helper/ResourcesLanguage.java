/*
 * Starts the fetch of the public country list, handing the given receiver to GetJSonDataFromWeb so
 * that the response reaches that receiver.
 */
package es.callanix.android.golmardocs.helper;

import android.content.Context;

import es.callanix.android.golmardocs.asynctasks.GetJSonDataFromWeb;

public class ResourcesLanguage {
    private Context context;
    private CallanixResultReceiver receiver;

    public ResourcesLanguage(Context mContext, CallanixResultReceiver mReceiver) {
        context = mContext;
        receiver = mReceiver;
    }

    public void getAvailablesLocales(){

        String urlStr = "https://docs.vendor.example/public_api/get_available_countries/";

        GetJSonDataFromWeb jsonData =   new GetJSonDataFromWeb(
                context,
                urlStr,
                receiver
        );

        jsonData.execute();
    }
}
