/*
 * Downloads the document structure for the stored locale country over HTTPS and hands the body to
 * a ResultReceiver, with a progress dialog shown throughout. onPreExecute prepares the dialog and
 * a Cancel button, then either shows the dialog or, when Utiles.isOnline is false, sends
 * RESULT_CANCELED and cancels. doInBackground connects, reads the whole response line by line into
 * the result field, and publishes each stage as a dialog message through onProgressUpdate. A
 * completed run reaches onPostExecute, which sends RESULT_OK with the body under "result".
 * Failures cancel the task, so onCancelled dismisses the dialog instead.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import es.callanix.android.golmardocs.R;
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

public class GetCurrentDataOnWebAT extends AsyncTask<String, String, String> {

    private Context context;
    private ResultReceiver receiver;
    private ProgressDialog progressDialog;
    private HttpURLConnection urlConnection;
    private Proxy proxy;
    private InputStream inputStream = null;
    private String result = "";

    public GetCurrentDataOnWebAT(Context ctx){
        this.context = ctx;
        // With no handler, this receiver drops every result it is sent.
        receiver = new ResultReceiver(null);
    }

    public GetCurrentDataOnWebAT(Context ctx, ResultReceiver mRreceiver) {
        this.context = ctx;
        this.receiver = mRreceiver;
    }

    @Override
    protected void onPreExecute(){

        // The property is set for the whole JVM, but the connection below is opened with
        // Proxy.NO_PROXY, which goes direct whatever the property says.
        System.setProperty("java.net.useSystemProxies", "true");

        progressDialog = new ProgressDialog(context);

        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the stream from this click handler can make a read blocked in
                        // doInBackground throw. That sends the run into the catch that reports
                        // RESULT_CANCELED.
                        try {
                            progressDialog.setMessage(context.getString(R.string.cancel_body_process));
                            cancel(true);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

        if (Utiles.isOnline(context)) {
            progressDialog.setMessage(context.getString(R.string.asynctasks_downloading_data_start));
            progressDialog.show();
        } else {
            receiver.send(Activity.RESULT_CANCELED, new Bundle());
            cancel(true);
        }

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                cancel(true);
            }
        });

    }

    @Override
    protected void onCancelled(){
        super.onCancelled();
        // A failed or cancelled run skips onPostExecute, so the dialog is dismissed here.
        progressDialog.dismiss();
        try {
            finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params){

        // Read timeout in milliseconds: 100000 ms is 100 seconds, while only 3 seconds are allowed
        // to connect.
        int timeout = 100000;

        // The country code from Storage is added as the last path segment of the request.
        String url_select = "https://docs.example/public_api/get_docs_web_structure_on/" + Storage.GetLocaleCountry(context);

        try {
            URL url = new URL(url_select);

            publishProgress(context.getString(R.string.asynctasks_downloading_data_in_progress, url_select));

            String USER_AGENT = "Mozilla/5.0";

            urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);
            urlConnection.setConnectTimeout(3000); //set timeout to 3 seconds
            urlConnection.setReadTimeout(timeout);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();

            publishProgress(context.getString(R.string.asynctasks_downloading_data_done));

            try {
                // Keeps the "done" message on screen for a second before reading begins.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Each failure here cancels the task, which makes the isCancelled check below take the
            // error branch instead of reading.
            cancel(true);

        } catch (ProtocolException e) {
            e.printStackTrace();
            cancel(true);

        } catch (SocketTimeoutException e) {

            // SocketTimeoutException is a subclass of IOException, so this clause must come before
            // the general one. It sends result, still empty at this point, with RESULT_CANCELED.
            Bundle b = new Bundle();
            b.putString("result", result);
            receiver.send(Activity.RESULT_CANCELED, b);
            progressDialog.dismiss();

            cancel(true);

        } catch (IOException e) {
            e.printStackTrace();
            cancel(true);

        }

        try {
            if (!isCancelled()) {
                BufferedReader bReader = new BufferedReader(
                        new InputStreamReader(inputStream, "utf-8"), 8);
                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                String message = context.getString(R.string.asynctasks_reading_data_start);
                publishProgress(message);
                // Each line read adds one dot to the message, so after three lines it reads as the
                // start message plus "...".
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                    message = message + ".";
                    publishProgress(message);
                }

                inputStream.close();
                // Every line, the last one included, gets a trailing newline, so a body of "a" and
                // "b" on two lines becomes "a\nb\n".
                result = sBuilder.toString();
                publishProgress(context.getString(R.string.asynctasks_reading_data_done));

            } else {
                inputStream.close();
                publishProgress(context.getString(R.string.asynctasks_downloading_data_error_connection));

                // The error message stays on screen for a second before the dialog goes away.
                Thread.sleep(1000);
                progressDialog.dismiss();

            }

        } catch (Exception e) {
            // Any exception while reading lands here, including an interrupted sleep. The result
            // field is set only once the read loop has finished, so the bundle sent carries an
            // empty string.
            Log.e("StrBuild&BuffReader", "Error converting result " + e.toString());
            publishProgress(context.getString(R.string.asynctasks_reading_data_error));

            Bundle b = new Bundle();
            b.putString("result", result);
            receiver.send(Activity.RESULT_CANCELED, b);

            cancel(true);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // The task is already cancelled, so this return value never reaches onPostExecute.
            return "error";
        }

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        // disconnect releases the connection once the body has been read or the error branch has
        // run.
        urlConnection.disconnect();

        return "done";

    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is shown, and it replaces the previous message.
        progressDialog.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(String v) {


        if (!isCancelled()) {
            Bundle b = new Bundle();
            b.putString("result", result);
            // The full body goes under the "result" key with RESULT_OK.
            receiver.send(Activity.RESULT_OK, b);
        } else {
            Bundle b = new Bundle();
            b.putString("result", result);
            receiver.send(Activity.RESULT_CANCELED, b);
        }

        progressDialog.dismiss();
    }
}
