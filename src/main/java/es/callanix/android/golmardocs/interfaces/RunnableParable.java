package es.callanix.android.golmardocs.interfaces;

/**
 * RunnableParable
 * <p>
 * Interface para procesos runnable.
 * Se implementa un método stopIt() para poder cancelar el proceso.
 * <p>
 */
public interface RunnableParable extends Runnable {

    /**
     * Lets a caller cancel the task; how run() reacts to this is up to each implementation.
     */
    void stopIt();

}
