/*
 * Receives document download results and calls execOnResume on the context, when it is an
 * ExposedActivity, for both success and cancellation. A cancellation is first forwarded to the
 * optional listener. Result codes other than RESULT_OK and RESULT_CANCELED pass through the switch
 * with no effect.
 */
package es.callanix.android.golmardocs.receivers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import es.callanix.android.golmardocs.interfaces.ExposedActivity;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;

/**
 * DocumentDownloaderManagerResultReceiver.
 *
 *         Object in charge of receiving the results of document download calls.
 */
public class DocumentDownloaderManagerResultReceiver implements es.callanix.android.golmardocs.interfaces.ObjectListenerResult {

    Context mContext;
    ObjectListenerResult mListener;

    public DocumentDownloaderManagerResultReceiver(Context context) {
        mContext = context;
    }

    public DocumentDownloaderManagerResultReceiver(Context context, ObjectListenerResult listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onRemoteCallComplete(int result, Bundle dataResult) {
        switch (result) {
            case Activity.RESULT_OK:
                if(mContext instanceof ExposedActivity) {
                    ((ExposedActivity) mContext).execOnResume();
                }
                break;
            case Activity.RESULT_CANCELED:
                if(mListener != null) {
                    // The listener runs before execOnResume, so it sees the cancellation first.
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
        // No code is acted on here; download cancellations are handled inside
        // onRemoteCallComplete.
        switch (result) {
            default:
                break;
        }
    }
}
