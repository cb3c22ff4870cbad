/*
 * doInBackground reads the url given to the constructor and returns the body, or null on any
 * IOException. onPostExecute, on the main thread, turns that into the receiver's result code.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import es.callanix.android.golmardocs.helper.CallanixResultReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * GETs the given url and sends the body under "result" with RESULT_OK, or RESULT_CANCELED
 * with an empty bundle when the request fails.
 */
public class GetJSonDataFromWeb extends AsyncTask<String, String, String> {

    private Context context;
    private String url;
    private CallanixResultReceiver receiver;

    public GetJSonDataFromWeb(Context ctx, String mUrl, CallanixResultReceiver mReceiver) {
        this.context = ctx;
        this.url = mUrl;
        this.receiver = mReceiver;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            // Connects directly, bypassing any proxy set on the device.
            urlConnection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            urlConnection.setRequestMethod("GET");
            // Allows 3 seconds to connect and up to 100 seconds of waiting for data on each read.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(100000);
            BufferedReader bReader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
            StringBuilder sBuilder = new StringBuilder();
            String line;
            // readLine drops line endings and each line gets a "\n" back, so "a\r\nb" comes out as
            // "a\nb\n".
            while ((line = bReader.readLine()) != null) {
                sBuilder.append(line).append("\n");
            }
            bReader.close();
            return sBuilder.toString();
        } catch (IOException e) {
            Log.e(getClass().toString(), "Error reading " + url + ": " + e);
            return null;
        } finally {
            // Runs after success and failure alike.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Bundle b = new Bundle();
        // An empty but successful body is "" rather than null, so it still arrives as RESULT_OK.
        if (result == null) {
            receiver.send(Activity.RESULT_CANCELED, b);
        } else {
            b.putString("result", result);
            receiver.send(Activity.RESULT_OK, b);
        }
    }
}
