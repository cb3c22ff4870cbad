/*
 * Handles a long press on a document row by cancelling its pending entry rather than deleting
 * anything. It loads the Documento for the stored id and then looks up its pending status row. If
 * such a row exists, it marks the row canceled, writes it back through DataBaseManager and reports
 * a success message to the listener.
 */
package es.callanix.android.golmardocs.onLongClickListener;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.DocumentoStatus;

public class OnLongClickListenerDeleteFileFromPending implements View.OnLongClickListener {

  private long pId;
  private ObjectListenerResult mListener;

  public OnLongClickListenerDeleteFileFromPending(long id) {
    this.pId = id;
  }

  /**
   * The listener is optional; with the one-argument constructor no result is reported.
   */
  public OnLongClickListenerDeleteFileFromPending(long id, ObjectListenerResult listener) {
    this.pId = id;
    this.mListener = listener;
  }

  @Override
  public boolean onLongClick(View v) {
    // get data
    ExternalCacheData.getInstance();
    DataBaseManager manager = DataBaseManager.getInstance(v.getContext());
    Cursor c = manager.selectDocumento(pId);
    c.moveToFirst();
    Documento d = new Documento(c);
    c.close();

    // cancel the pending entry of the document, if any
    c = manager.selectIdDocumentoPendingForDocumento(d.getId());
    // With no pending row, nothing is updated and the listener is not called.
    if(c.getCount() > 0) {
      c.moveToFirst();
      DocumentoStatus status = new DocumentoStatus(c);
      status.setStatusCanceled();
      status.updateDataToDB(manager);
      if (mListener != null) {
        Bundle b = new Bundle();
        // The message is formatted with the document name and sent under the "result" key with
        // RESULT_OK.
        b.putString("result", v.getContext().getString(R.string.helper_cache_delete_pending_sucess, d.getNombre()));
        mListener.onRemoteCallComplete(Activity.RESULT_OK, b);
      }
    }
    // Only the second cursor is closed here; the first was closed after building the Documento.
    c.close();
    return true;
  }

}
