/*
 * Builds the adapters for the browsing menu from DataBaseManager queries: types, families of the
 * type in MenuStorage, tag levels, and manual lists. It also builds a deduplicated list of
 * products. Every builder overwrites the shared cursor c and adapter fields and stores the row
 * count in largoUltimaConsulta, which getLargoUltimaConsulta reports for the latest call. The
 * manual and product lists first run the private getMenuLevelNSA to collect manual ids from c,
 * close that cursor, and then run their own queries. close() closes whatever cursor the last
 * builder left in c.
 */
package es.callanix.android.golmardocs.modelview;

import android.content.Context;
import android.database.Cursor;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.adapters.SimpleCursorAdapterMenu;
import es.callanix.android.golmardocs.adapters.SimpleCursorAdapterMenuWSE;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.storage.MenuStorage;

import java.util.ArrayList;
import java.util.Collections;

public class MenuG {
    Context context;
    DataBaseManager manager;
    Cursor c;
    SimpleCursorAdapter adapter;
    ListView listView;
    /**
     * Row count of the most recent query made by any builder.
     */
    long largoUltimaConsulta;

    public MenuG(Context active, DataBaseManager manager, ListView listView)
    {
        this.context = active;
        this.manager = manager;
        this.listView = listView;
    }

    public Adapter getMenu()
    {
        return null;
    }

    public Adapter getMenuTipos()
    {
        String[] from = new String[] { "description", "description"};
        int[] to = new int[] { R.id.file_icon, R.id.file_name};
        c = manager.selectTipos();

        // moveToFirst is called without checking the count; on an empty cursor it only returns
        // false.
        c.moveToFirst();
        largoUltimaConsulta = c.getCount();
        adapter = new SimpleCursorAdapterMenu(context, R.layout.row_layout_one_line_plus_img, c, from, to, 0);

        if(listView != null)
            listView.setAdapter(adapter);

        return adapter;
    }

    public long getLargoUltimaConsulta()
    {
        return largoUltimaConsulta;
    }

    public Adapter getMenuFamilias()
    {
        String[] from = new String[] { "description", "description"};
        int[] to = new int[] { R.id.file_icon, R.id.file_name};

        // Families are filtered by the type id stored in MenuStorage for this context.
        c = manager.selectFamiliasWithChildElements(MenuStorage.GetTipo(context));
        c.moveToFirst();
        largoUltimaConsulta = c.getCount();
        adapter = new SimpleCursorAdapterMenu(context, R.layout.row_layout_one_line_plus_img, c, from, to, 0);

        if(listView != null)
            listView.setAdapter(adapter);

        return adapter;
    }

    public Adapter getMenuLevel(long id_tipo, long id_familia, long n)
    {
        String[] from = new String[] {"description", "description"};
        int[] to = new int[] { R.id.file_icon, R.id.file_name, R.id.star_icon};
        c = manager.selectEtiquetasNivel(id_tipo, id_familia, n);

        c.moveToFirst();
        largoUltimaConsulta = c.getCount();
        adapter = new SimpleCursorAdapterMenu(context, R.layout.row_layout_one_line_plus_img, c, from, to, 0);

        if(listView != null)
            listView.setAdapter(adapter);

        return adapter;
    }

    /**
     * Unlike the public builders, this one never touches the list view; callers use it to leave
     * the tag rows in c, already on the first row.
     */
    private Adapter getMenuLevelNSA(long id_tipo, long id_familia, long n, long item)
    {
        String[] from = new String[] {"description", "description"};
        int[] to = new int[] { R.id.file_icon, R.id.file_name};
        c = manager.selectEtiquetasNivelWOGroup(id_tipo, id_familia, n, item);

        c.moveToFirst();
        largoUltimaConsulta = c.getCount();
        adapter = new SimpleCursorAdapterMenu(context, R.layout.row_layout_one_line_plus_img, c, from, to, 0, "etiquetas");

        return adapter;
    }

    public Adapter getMenuListaManuales(long id_tipo, long id_familia, long n, long item)
    {
        // Called for its side effect: afterwards c holds the tag rows positioned at the first row.
        getMenuLevelNSA(id_tipo, id_familia, n, item);
        ArrayList<Long> res = new ArrayList<>();
        try{
            // On an empty result, isAfterLast is already true after moveToFirst, so no id is read
            // and res stays empty.
            while(!c.isAfterLast())
            {
                long id = c.getLong(c.getColumnIndex("id_manual"));
                res.add(id);
                c.moveToNext();
            }
        }finally {
            // The finally block closes the tag cursor even if reading id_manual throws, before c
            // is replaced below.
            c.close();
        }

        // AHORA CON EL ARRAY CONFECCIONAMOS UN CURSOR
        String[] from = new String[] { "codigo", "description"};
        int[] to = new int[] { R.id.file_name_0, R.id.file_name_1, R.id.star_icon};

        c = manager.selectListaManualesGroupByLevelTres(res);
        c.moveToFirst();
        largoUltimaConsulta = c.getCount();
        // makeHeaders runs on the new adapter before it is attached to the list view.
        adapter = new SimpleCursorAdapterMenuWSE(context, R.layout.row_layout_two_line, c, from, to, 0);

        ((SimpleCursorAdapterMenuWSE)adapter).makeHeaders();

        if(listView != null)
            listView.setAdapter(adapter);

        return adapter;
    }

    /**
     * Skips the tag query and lists the manuals whose ids the caller supplies.
     */
    public Adapter getMenuListaManuales(ArrayList<Long> idManuales)
    {
        String[] from = new String[] { "codigo", "description"};
        int[] to = new int[] { R.id.file_name_0, R.id.file_name_1};
        c = manager.selectListaManuales(idManuales);

        c.moveToFirst();
        largoUltimaConsulta = c.getCount();
        adapter = new SimpleCursorAdapterMenu(context, R.layout.row_layout_two_line, c, from, to, 0);

        if(listView != null)
            listView.setAdapter(adapter);

        return adapter;
    }

    /**
     * Collects manual ids as getMenuListaManuales does, then queries the products of each manual.
     * A product is added only if no product already in the list has an equal referencia, so the
     * first one seen wins. For example, if two manuals both list reference "X", the result holds
     * one "X". The result is sorted by Producto's natural order.
     */
    public ArrayList<Producto> getListaProductos(long id_tipo, long id_familia, long n, long item)
    {
        getMenuLevelNSA(id_tipo, id_familia, n, item);
        ArrayList<Long> res = new ArrayList<>();
        try{
            while(!c.isAfterLast())
            {
                long id = c.getLong(c.getColumnIndex("id_manual"));
                res.add(id);
                c.moveToNext();
            }
        }finally {
            c.close();
        }

        ArrayList<Producto> listaProductos = new ArrayList<>();
        for (Long id: res) {
            // Ahora consultamos por los productos pertenecientes al manual de id long
            c = manager.selectListaProductos(id);

            if(c.getCount() > 0)
            {
                c.moveToFirst();
                while(!c.isAfterLast())
                {
                    Producto p = new Producto(c);
                    boolean encontrado = false;
                    // The scan checks every product already collected and does not stop at the
                    // first match, so its cost grows with the square of the product count.
                    for (Producto pt: listaProductos) {
                        if(pt.getReferencia().equals(p.getReferencia()))
                            encontrado = true;
                    }

                    if(!encontrado) {
                        listaProductos.add(p);
                    }
                    c.moveToNext();
                }
            }
            // Closed before the next manual's query replaces it; the count below still reads it.
            c.close();

        }

        // Producto's own ordering decides the final order, since no comparator is given.
        Collections.sort(listaProductos);

        largoUltimaConsulta = c.getCount();

        return listaProductos;
    }

    /**
     * Closes the cursor left by the last builder; c is null until some builder has run.
     */
    public void close()
    {
        c.close();
    }

    /**
     * Returns column campo of every favourite row for tabla, in cursor order, in an array sized to
     * the row count.
     */
    private String[] getFavoritos(String tabla, String campo)
    {
        Cursor favoritosCursor = manager.selectFavoritos(tabla);
        String[] favoritos = new String[favoritosCursor.getCount()];
        int i= 0;

        if(favoritosCursor.getCount() > 0) {
            // A fresh cursor starts before the first row, so the first moveToNext lands on row 0.
            while (favoritosCursor.moveToNext()) {
                favoritos[i] = favoritosCursor.getString(favoritosCursor.getColumnIndex(campo));
                i++;
            }
        }
        favoritosCursor.close();
        return favoritos;
    }
}
