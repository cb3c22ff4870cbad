/*
 * Wipes stored menu and document data in the background behind a progress dialog, then reports to
 * a ResultReceiver. onPreExecute builds the dialog and shows it only when a network connection is
 * active; otherwise it sends RESULT_CANCELED and cancels. doInBackground clears the database
 * through the DataBaseManager and then the external cache. It passes this task as the listener, so
 * cache callbacks become dialog messages through publishProgress. onPostExecute sends the finished
 * message under "result" and dismisses the dialog.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.UpdateWebDataActivity;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.listeners.ObjectListenerNotifyToProgressDialog;

public class ClearCurrentDataOnDBAT extends AsyncTask<String, String, String> implements
        ObjectListenerResult {

    Context context;
    private ProgressDialog progressDialog;
    ResultReceiver receiver;
    DataBaseManager manager;
    String result = "";

    ObjectListenerNotifyToProgressDialog listener;

    public ClearCurrentDataOnDBAT(Context ctx, ResultReceiver mRreceiver, DataBaseManager mManager) {
        this.context = ctx;
        this.receiver = mRreceiver;
        this.manager = mManager;
    }

    @Override
    protected void onPreExecute(){
        progressDialog = new ProgressDialog(context);

        // With setCancelable(false) the back key cannot close the dialog, so the Cancel button is
        // the user's way out.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.setMessage(context.getString(R.string.cancel_body_process));
                        cancel(true);
                        // A cancelled task skips onPostExecute, so the receiver hears of it here.
                        receiver.send(Activity.RESULT_CANCELED, new Bundle());
                    }
                });

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and it takes the same path as a
        // disconnected one.
        if (networkInfo != null && networkInfo.isConnected()) {
            progressDialog.setMessage(context.getString(
                    R.string.adapters_clear_data_start));
            progressDialog.show();
        } else {
            // The receiver is told before cancel(true) so the caller hears of the refusal.
            // onPostExecute then never runs, and the dialog was never shown.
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
    protected String doInBackground(String... params){

        manager.clearMenuAndDocumentsData();
        // Passing this as ObjectListenerResult sends the cache clearer's messages to
        // onRemoteCallComplete and onRemoteCallCancelled below.
        ExternalCacheData.clearCacheData(this, context);

        // The message is kept in a field because onPostExecute ignores the returned "done" and
        // sends this field instead.
        result = context.getString(R.string.adapters_clear_data_done);
        return "done";

    }

    @Override
    protected void onPostExecute(String v) {


        Bundle b = new Bundle();
        b.putString("result", result);
        // The code is DATA_CLEARED (200), not Activity.RESULT_OK (-1), so receivers must test for it.
        receiver.send(UpdateWebDataActivity.DATA_CLEARED, b);

        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is shown, and each new message replaces the one before it.
        progressDialog.setMessage(values[0]);
    }

    @Override
    public void onRemoteCallComplete(int resultInt, Bundle dataResult) {
        // RESULT_OK and RESULT_CANCELED are shown the same way; any other code is ignored.
        if (resultInt == Activity.RESULT_OK  ) {
            publishProgress(dataResult.getString("result"));
        }
        if (resultInt == Activity.RESULT_CANCELED ) {
            publishProgress(dataResult.getString("result"));
        }
    }

    @Override
    public void onRemoteCallCancelled(int result, Bundle dataResult) {
        publishProgress(dataResult.getString("result"));
    }
}
