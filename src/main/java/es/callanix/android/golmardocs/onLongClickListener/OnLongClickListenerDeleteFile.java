/*
 * Handles a long press on a document row by deleting that document's cached file. It reads the
 * document row for the stored id, builds a Documento from it, and passes its cache name to the
 * shared ExternalCacheData together with the optional listener and context.
 */
package es.callanix.android.golmardocs.onLongClickListener;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;

import java.io.IOException;

public class OnLongClickListenerDeleteFile implements View.OnLongClickListener {

  private long pId;
  private ObjectListenerResult mListener;
  private Context mContext;

  /**
   * With this constructor, mListener and mContext stay null and are passed to deteleFile as null.
   */
  public OnLongClickListenerDeleteFile(long id) {
    this.pId = id;
  }

  public OnLongClickListenerDeleteFile(long id, ObjectListenerResult listener, Context context) {
    this.pId = id;
    this.mListener = listener;
    this.mContext = context;
  }

  @Override
  public boolean onLongClick(View v) {
    // get data
    ExternalCacheData cache = ExternalCacheData.getInstance();
    DataBaseManager manager = DataBaseManager.getInstance(v.getContext());
    // The id is fixed when the listener is built, so every long press on the view targets the same
    // document row.
    Cursor c = manager.selectDocumento(pId);
    c.moveToFirst();
    Documento d = new Documento(c);
    c.close();

    // delete the file from the cache
    try {
      cache.deteleFile(d.getNombreCache(), mListener, mContext);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Returning true consumes the long press, so the view does not also fire a normal click for
    // it.
    return true;
  }

}
