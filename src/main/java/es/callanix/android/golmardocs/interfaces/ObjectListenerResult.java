package es.callanix.android.golmardocs.interfaces;

import android.os.Bundle;

/**
 * ObjectListenerResult
 *
 * Define la interfaz para un listener
 */
public interface ObjectListenerResult {

    /**
     * ObjectListenerNotifyToProgressDialog reads a message under key "result" when the code is -1
     * or 0.
     */
    void onRemoteCallComplete(int result, Bundle dataResult);
    void onRemoteCallCancelled(int result, Bundle dataResult);
}
