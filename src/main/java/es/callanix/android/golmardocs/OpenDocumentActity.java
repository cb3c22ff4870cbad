/*
 * Opens one document and closes the screen once that succeeds. onCreate reads a code type and a
 * string id from the intent extras, loads the matching Documento row when the type is "Documento",
 * and hands it to GetDocumentFromInet. The task's results come back to this activity's callbacks
 * through a DocumentOpenerManagerResultReceiver. A RESULT_OK in either callback finishes the
 * activity; a cancelled result keeps it open.
 */
package es.callanix.android.golmardocs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import es.callanix.android.golmardocs.asynctasks.GetDocumentFromInet;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.receivers.DocumentOpenerManagerResultReceiver;

/*
* OpenDocumentActity:
* - Carga el documento indicado en el Intent y lo abre de forma asíncrona
* - Recoge el resultado y cierra la actividad cuando el documento se ha abierto
* */

public class OpenDocumentActity extends AppCompatActivity implements ObjectListenerResult {

    private static String TIPO_DOCUMENTO = "Documento";
    private Documento documento;

    /**
     * setIntent makes later getIntent calls return this intent instead of the one that started the
     * activity.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataBaseManager manager;
        manager= DataBaseManager.getInstance(this);

        Intent intent = getIntent();
        if (intent.getExtras() != null)
        {
            Bundle extras = intent.getExtras();
            String tipoCodigo = extras.getString("tipoCodigo");
            // Only this code type loads a row; for any other type documento keeps its field
            // default.
            if (tipoCodigo.equals(TIPO_DOCUMENTO)) {
                // The id arrives as a string extra and is parsed to a long, so "42" selects row
                // 42.
                long id = Long.valueOf( extras.getString("_id_str"));
                Cursor cursor = manager.selectDocumento( id );
                if ( cursor.getCount() > 0 ) {
                    cursor.moveToFirst();
                    this.documento = new Documento(cursor);
                }
                cursor.close();
            }
        };

        // Listener of Activity:
        DocumentOpenerManagerResultReceiver mListener = new DocumentOpenerManagerResultReceiver(this, this);

        /* Get document from internet asynchronously.
        * */
        GetDocumentFromInet openDoc = new GetDocumentFromInet( this, documento, mListener );
        openDoc.execute();


    }

    @Override
    public void onRemoteCallComplete(int result, Bundle dataResult)  {
        switch ( result ) {
            case Activity.RESULT_CANCELED:
                break;
            case Activity.RESULT_OK:
                finish();
                break;
        }
    }

    @Override
    public void onRemoteCallCancelled(int result, Bundle dataResult) {
        switch ( result ) {
            case Activity.RESULT_OK:
                Log.d(getClass().toString(), "onRemoteCallCancelled.RESULT_OK");
                finish();
                break;
            case Activity.RESULT_CANCELED:
                Log.d(getClass().toString(), "onRemoteCallCancelled.RESULT_CANCELED");
                break;
            // The not-found case is passed on to a fresh DocumentOpenerManagerResultReceiver for
            // this activity rather than handled here.
            case MainActivity.RESULT_ACTIVITY_NOT_FOUND:
                Log.d(getClass().toString(), "onRemoteCallCancelled.RESULT_ACTIVITY_NOT_FOUND");
                DocumentOpenerManagerResultReceiver mListener = new DocumentOpenerManagerResultReceiver(this, this);
                mListener.onRemoteCallCancelled( MainActivity.RESULT_ACTIVITY_NOT_FOUND, dataResult );
                break;
        }
    }
}
