/*
 * Builds the list adapter for the installer documents of the item whose id MenuStorage holds for
 * this context. The manager's query cursor is wrapped in a SimpleCursorAdapterDocument using the
 * one-line-plus-image row, and the adapter is attached to the list view when one was given. The
 * cursor and adapter stay in fields after the call.
 */
package es.callanix.android.golmardocs.modelview;

import android.content.Context;
import android.database.Cursor;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.adapters.SimpleCursorAdapterDocument;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class DetailItemListaInstaladorDocs {
    Context context;
    DataBaseManager manager;
    ListView listView;
    SimpleCursorAdapter adapter;
    Cursor c;

    public DetailItemListaInstaladorDocs(Context active, DataBaseManager manager, ListView listView)
    {
        this.context = active;
        this.manager = manager;
        this.listView = listView;
    }

    public Adapter getListaInstaladorDocs()
    {
        // The name column feeds both the icon view and the file name view, and idioma feeds the
        // flag view; the adapter class decides how each value is drawn.
        String[] from = new String[] {"nombre", "nombre", "idioma"};
        int[] to = new int[] { R.id.file_icon, R.id.file_name, R.id.flag_icon};

        c = manager.selectListaDocumentosInstalador(MenuStorage.GetIdItem(context));
        if(c.getCount()>0)
            c.moveToFirst();
        adapter = new SimpleCursorAdapterDocument(context, R.layout.row_layout_one_line_plus_img, c, from, to, 0);

        // A null list view is allowed; the adapter is still built and returned.
        if(listView != null)
            listView.setAdapter(adapter);

        return adapter;
    }
}
