/*
 * Turns the outcome of a document-open request into either an attempt to launch a viewer or a
 * warning dialog. On success, onRemoteCallComplete hands the bundle to a
 * DocumentOpenerResultReceiver, which calls back into its listener's onRemoteCallCancelled when
 * opening fails. onRemoteCallCancelled then chooses among four cases: a retried open, no network,
 * no app for the type, and a Wi-Fi-only limit. The bundle keys "path" and "contentType" carry the
 * file location and MIME type through every step. Each dialog branch, and the cancellation in
 * onRemoteCallComplete, calls execOnResume when the context is an ExposedActivity.
 */
package es.callanix.android.golmardocs.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import es.callanix.android.golmardocs.MainActivity;
import es.callanix.android.golmardocs.OpenDocumentActity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.interfaces.ExposedActivity;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;

import java.io.File;

/**
 * DocumentOpenerManagerResultReceiver.
 *
 *         Object in charge of receiving the results of document opening calls.
 */
public class DocumentOpenerManagerResultReceiver implements es.callanix.android.golmardocs.interfaces.ObjectListenerResult {

    Context mContext;
    ObjectListenerResult mListener;

    public DocumentOpenerManagerResultReceiver(Context context) {
        mContext = context;
    }

    public DocumentOpenerManagerResultReceiver(Context context, ObjectListenerResult listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onRemoteCallComplete(int result, Bundle dataResult) {
        switch (result) {
            case Activity.RESULT_OK:
                // The listener is passed on unchanged; if it is null, openFile creates a manager
                // receiver only when no activity is found.
                DocumentOpenerResultReceiver docReceiver = new DocumentOpenerResultReceiver(mContext, result, dataResult, mListener);
                docReceiver.openFile();
                break;
            case Activity.RESULT_CANCELED:
                if(mListener != null) {
                    mListener.onRemoteCallCancelled(result, dataResult);
                }
                if(mContext instanceof ExposedActivity) {
                    ((ExposedActivity) mContext).execOnResume();
                }
                break;
        }
    }

    @Override
    public void onRemoteCallCancelled(int result, Bundle dataResult) {
        // These stay empty when the bundle or its "path" is missing, so the dialogs and logs then
        // show empty placeholders.
        String link = "";
        String mime = "";
        File file = null;
        if(dataResult != null && dataResult.getString("path") != null) {
            link = dataResult.getString("path");
            file = new File(link);
            mime = dataResult.getString("contentType");
        }
        if(file != null) {
            file.getAbsolutePath();
        }

        // A plain dismiss button by default; the no-app branch swaps it for one that also closes
        // OpenDocumentActity.
        DialogInterface.OnClickListener neutralButton = Utiles.makeDismisButton();
        switch (result) {
            // A success code that arrives here still opens the file, the same as in
            // onRemoteCallComplete.
            case Activity.RESULT_OK:
                DocumentOpenerResultReceiver docReceiver = new DocumentOpenerResultReceiver(mContext, result, dataResult, mListener);
                docReceiver.openFile();
                break;
            case Activity.RESULT_CANCELED:
                Log.e(getClass().toString(), "No hay conexión a internet y no existe el archivo " + link
                        + " con mime " + mime);

                Utiles.makeAlertDialog(
                        mContext,
                        mContext.getString(R.string.receiver_message_cancelled_no_network_title),
                        mContext.getString(R.string.receiver_message_cancelled_no_network_message,
                                link),
                        1,
                        neutralButton,
                        0, null,
                        0, null,
                        Utiles.ICON_WARNING);

                if(mContext instanceof ExposedActivity) {
                    ((ExposedActivity) mContext).execOnResume();
                }
                break;
            case MainActivity.RESULT_ACTIVITY_NOT_FOUND:
                if(dataResult != null && dataResult.getString("path") != null) {
                    // True when the path names a file rather than a folder, judged by its last
                    // character. Example: "/sdcard/docs/a.pdf" ends in "f", so the parent
                    // "/sdcard/docs/" is tried next.
                    boolean notParentPath = !String.valueOf(dataResult.getString("path")
                            .charAt(dataResult.getString("path").length() - 1)).equals("/");

                    if(notParentPath) {
                        String parentPath = dataResult.getString("path")
                                .substring(0, dataResult.getString("path").lastIndexOf("/") + 1);

                        // The bundle is changed in place, so the retry's callback sees the folder
                        // path. The three-argument constructor gives the retry a fresh manager
                        // receiver as its listener. If no app can open the folder either, this
                        // method runs again with a path ending in "/" and reaches the dialog
                        // branch, so the fallback stops after one retry.
                        dataResult.putString("path", parentPath);
                        docReceiver = new DocumentOpenerResultReceiver(mContext, Activity.RESULT_OK, dataResult);
                        docReceiver.openFolder();
                    } else {
                        if(mContext instanceof OpenDocumentActity) {
                            neutralButton = Utiles.makeDismisAndCloseButton(mContext);
                        }

                        // Here link holds the folder path written by the retry, while mime is
                        // still the original file's content type.
                        Utiles.makeAlertDialog(
                                mContext,
                                mContext.getString(R.string.receiver_message_cancelled_no_app_title),
                                mContext.getString(R.string.receiver_message_cancelled_no_app_message_o,
                                        link)
                                        + mContext.getString(R.string.receiver_message_cancelled_no_app_message_t,
                                        mime),
                                1,
                                neutralButton,
                                0, null,
                                0, null,
                                Utiles.ICON_WARNING);

                        if(mContext instanceof ExposedActivity) {
                            ((ExposedActivity) mContext).execOnResume();
                        }
                        Log.e(getClass().toString(), "El archivo está descargado en la ubicación " + link
                                + ", pero no existe una aplicación instalada para abrirlo");
                    }
                }
                break;
            case MainActivity.RESULT_ONLY_WIFI:
                Log.e(getClass().toString(), "La conexión es mediante red movil pero tiene " +
                        "configurado limitacion solo wifi");

                String maxLength = SettingsStorage.GetSyncActionMinDataLengthToSwitchToWiFi(mContext);
                // Integer division turns the stored byte count into whole megabytes and truncates:
                // "5120000" gives "5MB" and "2000000" gives "1MB". A setting that is not a number
                // throws NumberFormatException.
                maxLength = Integer.valueOf(maxLength) / 1024000 + "MB";

                Utiles.makeAlertDialog(
                        mContext,
                        mContext.getString(R.string.receiver_message_only_wifi_title),
                        mContext.getString(R.string.receiver_message_only_wifi_message,
                                maxLength),
                        1,
                        neutralButton,
                        0, null,
                        0, null,
                        Utiles.ICON_WARNING);

                if(mContext instanceof ExposedActivity) {
                    ((ExposedActivity) mContext).execOnResume();
                }
                break;
        }
    }
}
