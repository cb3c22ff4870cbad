/*
 * Builds the ACTION_VIEW intent that hands a stored file, or its folder, to another app through
 * CallanixFileProvider content URIs. Both entry points read "path" and "contentType" from the
 * bundle. They report failures to the listener: RESULT_ACTIVITY_NOT_FOUND when nothing can handle
 * the intent, and RESULT_CANCELED for any other exception, which is also shown as a Toast.
 * openFile reports RESULT_OK after a launch, except to a manager receiver.
 */
package es.callanix.android.golmardocs.receivers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import es.callanix.android.golmardocs.MainActivity;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.providers.CallanixFileProvider;

import java.io.File;

/**
 * DocumentOpenerResultReceiver.
 *
 *         Object in charge of generating the intent to open the file
 */
public class DocumentOpenerResultReceiver {

    private Context context;
    private int result;
    private Bundle dataResult;
    /**
     * Receives every failure callback. The three-argument constructor fills it with a
     * DocumentOpenerManagerResultReceiver, so failures still reach the dialog and folder-fallback
     * logic.
     */
    private ObjectListenerResult listener;

    private DocumentOpenerResultReceiver() {}

    public DocumentOpenerResultReceiver(Context ctx, int res, Bundle dResult) {

        context = ctx;
        result = res;
        dataResult = dResult;
        listener = new DocumentOpenerManagerResultReceiver(context);
    }

    public DocumentOpenerResultReceiver(Context ctx, int res, Bundle dResult,
                                        ObjectListenerResult mListener) {

        context = ctx;
        result = res;
        dataResult = dResult;
        listener = mListener;
    }

    public void openFolder() {

        Uri selectedUri;
        File file = null;
        if(dataResult != null && dataResult.getString("path") != null) {
            file = new File(dataResult.getString("path"));
            dataResult.getString("contentType");
        }

        try {
            // The authority is the package name plus the provider's class path, and it has to
            // equal the authority the provider is declared with. FileProvider throws
            // IllegalArgumentException on a mismatch or for a file outside its configured paths,
            // which lands in the catch below.
            selectedUri = CallanixFileProvider.getUriForFile(
                    context,
                    context.getPackageName()
                            + ".es.callanix.android.golmardocs.providers.CallanixFileProvider",
                    file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(selectedUri, "resource/folder");

            // Checks for a handler before starting, rather than catching ActivityNotFoundException
            // as openFile does.
            if (intent.resolveActivityInfo(context.getPackageManager(), 0) != null)
            {
                //---------------------------
                //--- START ACTIVITY INTENT
                //---------------------------
                context.startActivity(intent);
            }
            else
            {
                //---------------------------
                // NO ACTIVITY TO OPEN THE FOLDER
                //---------------------------
                if(listener != null) {
                    // When this instance comes from the manager receiver's folder retry, this
                    // callback ends in that receiver's no-app dialog.
                    listener.onRemoteCallCancelled(MainActivity.RESULT_ACTIVITY_NOT_FOUND, dataResult);
                }

                Log.d(getClass().toString(), "Not found to open file " + selectedUri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                listener.onRemoteCallCancelled(Activity.RESULT_CANCELED, dataResult);
            }
            Toast.makeText(context,
                    e.getMessage() + e.getCause(),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void openFile() {

        Uri path;
        String mime = "";
        File file = null;
        if(dataResult != null && dataResult.getString("path") != null) {
            file = new File(dataResult.getString("path"));
            mime = dataResult.getString("contentType");
        }

        try {
            path = CallanixFileProvider.getUriForFile(
                    context,
                    context.getPackageName()
                            + ".es.callanix.android.golmardocs.providers.CallanixFileProvider",
                    file);

            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces all flags, so it has to come before addFlags or the read grant
            // would be lost.
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            pdfOpenintent.setDataAndType(path, mime);

            // Without this grant the receiving app could not read the content URI.
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // -1 is reported only after startActivity returns without throwing, and never to a
            // manager receiver, which reads -1 as a file to open and would start the viewer again.
            try {
                context.startActivity(pdfOpenintent);
                if(listener != null && !(listener instanceof DocumentOpenerManagerResultReceiver)) {
                    listener.onRemoteCallComplete(Activity.RESULT_OK, dataResult);
                }
            } catch (ActivityNotFoundException e) {
                // Without a listener, a manager receiver is created here so that a missing viewer
                // still leads to the folder fallback or the dialog.
                if(listener == null) {
                    listener = new DocumentOpenerManagerResultReceiver(context);
                }
                if(listener != null) {
                    listener.onRemoteCallCancelled(MainActivity.RESULT_ACTIVITY_NOT_FOUND, dataResult);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                listener.onRemoteCallCancelled(Activity.RESULT_CANCELED, dataResult);
            }
            Toast.makeText(context,
                    e.getMessage() + e.getCause(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
