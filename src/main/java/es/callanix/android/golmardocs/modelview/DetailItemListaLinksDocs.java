/*
 * Builds a plain list adapter over the link documents of the item whose id MenuStorage holds for
 * this context. The manager's cursor is bound to the platform one-line row, and the adapter is set
 * on the list view when present. The cursor and adapter are kept in fields.
 */
package es.callanix.android.golmardocs.modelview;

import android.content.Context;
import android.database.Cursor;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class DetailItemListaLinksDocs {
    Context context;
    DataBaseManager manager;
    ListView listView;
    SimpleCursorAdapter adapter;
    Cursor c;

    public DetailItemListaLinksDocs(Context active, DataBaseManager manager, ListView listView)
    {
        this.context = active;
        this.manager = manager;
        this.listView = listView;
    }

    public Adapter getListaLinksDocs()
    {
        String[] from = new String[] {"nombre", "nombre"};
        int[] to = new int[] { android.R.id.text1, android.R.id.text2};

        c = manager.selectListaDocumentosEnlaces(MenuStorage.GetIdItem(context));
        // The cursor is moved to its first row only when the query returned rows; an empty cursor
        // is handed to the adapter as is.
        if(c.getCount()>0)
            c.moveToFirst();

        adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, c, from, to, 0);

        // With a null list view the caller must attach the returned adapter itself.
        if(listView != null)
            listView.setAdapter(adapter);

        return adapter;
    }
}
