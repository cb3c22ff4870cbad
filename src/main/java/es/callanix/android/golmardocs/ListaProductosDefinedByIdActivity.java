/*
 * On each resume, reads a comma-separated list of product ids from MenuStorage and looks each one
 * up through DataBaseManager. It drops products whose codigo was already seen and shows the rest
 * in lv_productos through SimpleAdapterProductosList. onResume resets showFind to false, and
 * onCreateOptionsMenu builds the search view only when showFind is true. Once a search view
 * exists, each resume reattaches its filter listener to the new adapter and reapplies the current
 * query.
 */
package es.callanix.android.golmardocs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ListView;
import android.widget.ProgressBar;

import es.callanix.android.golmardocs.adapters.SimpleAdapterProductosList;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.onQueryTextListener.OnQueryTextListenerWithAdapter;
import es.callanix.android.golmardocs.storage.MenuStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListaProductosDefinedByIdActivity extends AppCompatActivity {

    ListView lv_productos;

    DataBaseManager manager;

    /**
     * Rebuilt from scratch in every onResume, so it holds only the products for the current stored
     * id list.
     */
    ArrayList<Producto> productos = new ArrayList<>();

    /**
     * Not cleared in onResume, so an empty stored id string leaves the ids from the previous
     * resume in place.
     */
    ArrayList<String> listaProductosId = new ArrayList<>();

    String[] fromP = { "codigo", "referencia"};
    int[] toP = {R.id.image1, R.id.text1};

    boolean showFind = false;

    //searchView
    private SearchView searchView;

    SimpleAdapterProductosList adapterProductos;

    ProgressBar pb_loading_productos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_productos);

        manager = DataBaseManager.getInstance(this);

        //componentes
        lv_productos = (ListView) findViewById(R.id.lv_productos);

    }

    @Override
    protected void onResume() {

        setTitle(getString(R.string.title_lista_items_productos));

        showFind = false;

        productos = new ArrayList<>();

        //obtengo lista de productos seleccionados
        String productosIdStr = MenuStorage.GetListaIdProductosId(getApplicationContext());

        // A comma after position 0 splits the string, so "3,7" gives ["3","7"]. Otherwise any
        // non-empty string is one id, so "5" gives ["5"], and a leading comma also lands here as a
        // single id.
        if (productosIdStr.indexOf(",") > 0) {
            listaProductosId = new ArrayList<>(Arrays.asList(productosIdStr.split(",")));
        } else if (productosIdStr.length() > 0) {
            listaProductosId = new ArrayList<>();
            listaProductosId.add(productosIdStr);
        }

        for (String idP: listaProductosId) {
            // Long.valueOf throws NumberFormatException if an id is not numeric.
            Cursor c = manager.selectProducto(Long.valueOf(idP));
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Producto p = new Producto(c);
                    // A linear scan by codigo keeps the first product seen and skips later ones
                    // with the same codigo.
                    boolean existe = false;
                    for (Producto pT : productos) {
                        if (pT.getCodigo().equals(p.getCodigo())) {
                            existe = true;
                            break;
                        }
                    }
                    if (!existe) {
                        productos.add(p);
                    }
                    c.moveToNext();
                }
            }
            c.close();
        }

        // The adapter gets a list with exactly one map, whose keys are the positions "0", "1", …
        // in load order.
        List<Map<String, Producto>> dataP = new ArrayList<Map<String, Producto>>();
        Map<String, Producto> dataMapP = new HashMap<String, Producto>();
        int j = 0;
        for (Producto prod: productos) {
            dataMapP.put(String.valueOf(j), prod);
            j++;
        }
        dataP.add(dataMapP);

        int id_resource = R.layout.continer_items_list_item_horizontal;
        adapterProductos = new SimpleAdapterProductosList(this, dataP, id_resource, fromP, toP);
        // The old adapter is detached before the new one is set.
        lv_productos.setAdapter(null);
        lv_productos.setAdapter(adapterProductos);

        if (searchView != null) {
            // The query is read before the listener is swapped so that setQuery with submit true
            // reruns the filter against the new adapter.
            CharSequence qry = searchView.getQuery();
            searchView.setOnQueryTextListener(new OnQueryTextListenerWithAdapter(adapterProductos));
            searchView.setQuery(qry, true);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (searchView != null) {
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showFind) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);

            // This runs only while showFind is true; otherwise searchView stays as it was and
            // onResume skips its search handling.
            searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setQueryHint(getString(R.string.search_hint_products));
            searchView.setOnQueryTextListener(new OnQueryTextListenerWithAdapter(adapterProductos));
        }
        return true;
    }
}
