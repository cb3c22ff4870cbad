/*
 * Sends the same document structure request as the dialog-driven task, but silently, with no
 * dialog or progress messages. onPreExecute cancels at once and sends RESULT_CANCELED when
 * Utiles.isOnline is false. doInBackground connects and reads the body into the result field. On a
 * timeout, an I/O error or a failed read, it sends RESULT_CANCELED with an empty bundle and
 * cancels, then closes whatever was opened. Only a run that stays uncancelled reaches
 * onPostExecute, which delivers the body.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.storage.Storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

public class GetCurrentDataOnWebATNoVisual extends AsyncTask<String, String, String> {

    private Context context;
    private ResultReceiver receiver;
    private HttpURLConnection urlConnection;
    private InputStream inputStream = null;
    private String result = "";

    public GetCurrentDataOnWebATNoVisual(Context ctx){
        this.context = ctx;
        // With no handler, this receiver drops every result it is sent.
        receiver = new ResultReceiver(null);

    }

    public GetCurrentDataOnWebATNoVisual(Context ctx, ResultReceiver mRreceiver) {
        this.context = ctx;
        this.receiver = mRreceiver;
    }

    @Override
    protected void onPreExecute(){

        // This setting applies to the whole JVM, but the Proxy.NO_PROXY connection below goes
        // direct whatever it says.
        System.setProperty("java.net.useSystemProxies", "true");

        if (!Utiles.isOnline(context)) {
            receiver.send(Activity.RESULT_CANCELED, new Bundle());
            cancel(true);
        }

    }

    @Override
    protected String doInBackground(String... params){

        // 100000 ms is a 100-second read timeout, next to a 3-second connect timeout.
        int timeout = 100000;

        String url_select = "https://docs.example/public_api/get_docs_web_structure_on/" + Storage.GetLocaleCountry(context);

        try {
            URL url = new URL(url_select);
            String USER_AGENT = "Mozilla/5.0";

            urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);
            urlConnection.setConnectTimeout(3000); //set timeout to 3 seconds
            urlConnection.setReadTimeout(timeout);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();

        } catch (MalformedURLException e) {
            // These two do not cancel. inputStream stays null, so the read below fails and sends
            // RESULT_CANCELED.
            e.printStackTrace();

        } catch (ProtocolException e) {
            e.printStackTrace();

        } catch (SocketTimeoutException e) {

            // This clause comes before IOException because SocketTimeoutException is a subclass of
            // it. Unlike the dialog-driven task, the bundle sent here is empty.
            receiver.send(Activity.RESULT_CANCELED, new Bundle());

            cancel(true);
            e.printStackTrace();

        } catch (IOException e) {

            // Covers the other I/O failures, such as a refused connection or an HTTP error status
            // that getInputStream turns into an exception.
            receiver.send(Activity.RESULT_CANCELED, new Bundle());
            cancel(true);
            e.printStackTrace();

        }

        // Cancelled runs skip reading entirely and go straight to cleanup.
        if (!isCancelled()) {
            try {
                BufferedReader bReader = new BufferedReader(
                        new InputStreamReader(inputStream, "utf-8"), 8);
                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    // Each line gets a trailing newline, the last one included, so two lines "a"
                    // and "b" give "a\nb\n".
                    sBuilder.append(line + "\n");
                }

                result = sBuilder.toString();

            } catch (Exception e) {
                // A failed read sends RESULT_CANCELED with an empty bundle, and cancelling keeps
                // onPostExecute from sending RESULT_OK.
                Log.e("StrBuild&BuffReader", "Error converting result " + e.toString());
                receiver.send(Activity.RESULT_CANCELED, new Bundle());
                cancel(true);
            }

        }

        // Cleanup runs on every path that gets this far. The null checks cover runs where the
        // connection or stream was never opened.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }

        // onPostExecute ignores this value and sends the result field instead.
        return "done";

    }

    @Override
    protected void onPostExecute(String v) {
        // Always RESULT_OK. Cancelled runs, a failed read among them, never reach this method.
        Bundle b = new Bundle();
        b.putString("result", result);
        receiver.send(Activity.RESULT_OK, b);
    }
}
