/*
 * Saves a list of Manual objects to the database while a modal progress dialog is shown.
 * onPreExecute, on the UI thread, shows a horizontal, non-cancelable dialog whose maximum is the
 * list size. doInBackground calls setDataToDB on each manual in order with the shared
 * DataBaseManager and publishes each index, which onProgressUpdate turns into bar progress.
 * onPostExecute optionally tells a CallanixResultReceiver that data was saved, then dismisses the
 * dialog.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.UpdateWebDataActivity;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.CallanixResultReceiver;
import es.callanix.android.golmardocs.model.Manual;

import java.util.ArrayList;

public class SetManualDataToDB extends AsyncTask<Integer, Integer, Integer> {

    Context context;
    DataBaseManager manager;
    ArrayList<Manual> manuals;

    private ProgressDialog progressDialog;
    private CallanixResultReceiver mReceiver;

    /**
     * Without a receiver, the dialog closing is the only sign that saving has finished.
     */
    public SetManualDataToDB(Context ctx, DataBaseManager mManager, ArrayList<Manual> mManuals) {
        context = ctx;
        manager = mManager;
        manuals = mManuals;
    }

    public SetManualDataToDB(Context ctx, DataBaseManager mManager, ArrayList<Manual> mManuals, CallanixResultReceiver receiver) {
        context = ctx;
        manager = mManager;
        manuals = mManuals;
        mReceiver = receiver;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.asynctasks_saving_data_title));
        progressDialog.setMessage(context.getString(R.string.asynctasks_saving_data_message));
        // An empty list gives a maximum of 0, and the loop then publishes nothing.
        progressDialog.setMax(manuals.size());
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Integer[] params) {

        for(int i = 0; i < manuals.size(); i++) {

            Manual manfile = manuals.get(i);
            manfile.setDataToDB(manager);

            // Publishes i rather than i+1, so with 3 manuals the bar reaches 2 of 3 before the
            // dialog closes.
            publishProgress(i);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {

        if (mReceiver != null){
            Bundle b = new Bundle();
            // integer is the null returned by doInBackground, so this puts the string "null".
            b.putString("result", String.valueOf(integer));
            mReceiver.send(UpdateWebDataActivity.DATA_SAVED, b);
        }

        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

}
