package es.callanix.android.golmardocs.interfaces;

/**
 * ObjectListener
 * <p>
 * Define la interfaz para un listener
 */
public interface ObjectListener {

    /**
     * These carry no data, so a listener only learns how the call ended; ObjectListenerResult adds
     * a code and a Bundle.
     */
    void onRemoteCallComplete();

    void onRemoteCallCancelled();
}
