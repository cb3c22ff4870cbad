/*
 * Reports the outcome of a document deletion back to the user and to the screen that asked for it.
 * onRemoteCallComplete dispatches on the result code. Success shows the message held under
 * "result" in the bundle, and cancellation forwards to an optional listener. Both then call
 * execOnResume when the context is an ExposedActivity. The constructor used decides the feedback:
 * with a View the message goes into a Snackbar, otherwise into a Toast, and only the listener
 * constructor sets a listener.
 */
package es.callanix.android.golmardocs.receivers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import es.callanix.android.golmardocs.interfaces.ExposedActivity;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;

/**
 * DocumentDeleteManagerResultReceiver.
 *
 *         Object in charge of receiving the results of document deletion calls.
 */
public class DocumentDeleteManagerResultReceiver implements es.callanix.android.golmardocs.interfaces.ObjectListenerResult {

    Context mContext;
    /**
     * Null unless the listener constructor was used; no constructor sets both this and mView, so a
     * listener always comes with Toast feedback.
     */
    ObjectListenerResult mListener;
    View mView;

    public DocumentDeleteManagerResultReceiver(Context context) {
        mContext = context;
    }

    public DocumentDeleteManagerResultReceiver(Context context, View view) {
        mContext = context;
        mView = view;
    }

    public DocumentDeleteManagerResultReceiver(Context context, ObjectListenerResult listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onRemoteCallComplete(int result, Bundle dataResult) {
        switch (result) {
            case Activity.RESULT_OK:
                // A Snackbar needs a view to anchor to; without one the Toast on the context is
                // used instead.
                if(mView != null) {
                    Snackbar snackbar = Snackbar.make(mView, dataResult.getString("result"), Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    Toast.makeText(
                            mContext,
                            dataResult.getString("result"),
                            Toast.LENGTH_LONG).show();
                }
                if(mContext instanceof ExposedActivity) {
                    ((ExposedActivity) mContext).execOnResume();
                }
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
        // Nothing is done here for any code; cancellations from the delete call are handled in
        // onRemoteCallComplete.
        switch (result) {
            default:
                break;
        }
    }
}
