package es.callanix.android.golmardocs.helper;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

/**
 * ResultReceiver that hands each result on to the Receiver set with setReceiver.
 * Results that arrive while no receiver is set are dropped.
 */
public class CallanixResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public CallanixResultReceiver(Handler handler) {
        super(handler);
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
