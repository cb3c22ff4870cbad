/*
 * Builds a two-line list adapter over the products of the item whose id MenuStorage holds for this
 * context. The codigo column goes to the first line and description to the second. The adapter is
 * set on the list view when one is given, and both cursor and adapter are kept in fields.
 */
package es.callanix.android.golmardocs.modelview;

import android.content.Context;
import android.database.Cursor;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class DetailItemListaProductos {
    Context context;
    DataBaseManager manager;
    ListView listView;
    SimpleCursorAdapter adapter;
    Cursor c;

    public DetailItemListaProductos(Context active, DataBaseManager manager, ListView listView)
    {
        this.context = active;
        this.manager = manager;
        this.listView = listView;
    }

    public Adapter getListaProductos()
    {
        String[] from = new String[] { "codigo", "description"};
        int[] to = new int[] { android.R.id.text1, android.R.id.text2};

        c = manager.selectListaProductos(MenuStorage.GetIdItem(context));
        // The cursor is moved only when rows exist, so an empty result reaches the adapter
        // unmoved.
        if(c.getCount()>0)
            c.moveToFirst();

        adapter = new SimpleCursorAdapter(context, android.R.layout.two_line_list_item, c, from, to, 0);

        // A null list view is allowed; the adapter is returned either way.
        if(listView != null)
            listView.setAdapter(adapter);

        return adapter;
    }
}
