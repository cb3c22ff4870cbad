/*
 * Relays the outcome of a remote call into a ProgressDialog. When the call completes with code -1
 * or 0, the dialog shows the text stored under the "result" key of the returned Bundle; a
 * cancellation leaves the dialog untouched.
 */
package es.callanix.android.golmardocs.listeners;

import android.app.ProgressDialog;
import android.os.Bundle;

import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;

/**
 * ObjectListenerNotifyToProgressDialog
 * <p>
 * Usado para modificar el progressDialog
 *
 */
public class ObjectListenerNotifyToProgressDialog implements ObjectListenerResult {

    ProgressDialog dialog;

    public ObjectListenerNotifyToProgressDialog(ProgressDialog mDialog) {
        dialog = mDialog;
    }

    @Override
    public void onRemoteCallComplete(int result, Bundle dataResult) {
        // Any result code other than -1 or 0 leaves the current message in place.
        if (result == -1) {
            dialog.setMessage(dataResult.getString("result"));
        }
        if (result == 0) {
            dialog.setMessage(dataResult.getString("result"));
        }
    }

    @Override
    public void onRemoteCallCancelled(int result, Bundle dataResult) {

    }
}
