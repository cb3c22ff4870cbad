package es.callanix.android.golmardocs.interfaces;

/**
 * ExposedActivity
 *
 * Interfaz para pedir a la actividad que vuelva a ejecutar su logica de onResume.
 */
public interface ExposedActivity {
    /**
     * Implementers put their onResume work here so it can be run again without a lifecycle event.
     */
    void execOnResume();
}
