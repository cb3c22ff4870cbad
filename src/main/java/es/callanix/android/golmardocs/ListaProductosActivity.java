/*
 * Shows the products of the stored type, family and initial level in a list backed by
 * SimpleAdapterProductosList, loaded once in onCreate. Products are fetched, and the search is
 * enabled, only when the stored navigation type equals "naviagation_productos". Otherwise the list
 * is empty and the title stays "Lista de productos". If the adapter reports no rows, the whole
 * content is swapped for the empty-tab layout. The search filters through the adapter instead of
 * the ListView.
 */
package es.callanix.android.golmardocs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ListView;

import es.callanix.android.golmardocs.adapters.SimpleAdapterProductosList;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.modelview.MenuG;
import es.callanix.android.golmardocs.onQueryTextListener.OnQueryTextListenerWithAdapter;
import es.callanix.android.golmardocs.storage.MenuStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListaProductosActivity extends AppCompatActivity {

    ListView lv_productos;
    DataBaseManager manager;
    MenuG menu;
    SimpleAdapterProductosList adapterProductos;
    /**
     * Starts empty, so the loop below still works when nothing is fetched.
     */
    ArrayList<Producto> productos = new ArrayList<>();
    /**
     * Matched to toP by index: "codigo" goes to image1 and "referencia" goes to text1.
     */
    String[] fromP = {"codigo", "referencia"};
    int[] toP = {R.id.image1, R.id.text1};
    boolean showFind = false;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_productos);

        manager = DataBaseManager.getInstance(this);
        lv_productos = (ListView) findViewById(R.id.lv_productos);

        setTitle("Lista de productos");

        // A literal, case-sensitive comparison. GetTipoNavegacion must return a non-null string
        // here.
        if (MenuStorage.GetTipoNavegacion(getApplicationContext()).equals("naviagation_productos")) {
            showFind =true;
            menu = new MenuG(this, manager, lv_productos);
            productos = menu.getListaProductos(MenuStorage.GetTipo(getApplicationContext()), MenuStorage.GetFamilia(getApplicationContext()), 1L, MenuStorage.GetNivelInicial(getApplicationContext()));

            //se carga el titulo en función del nombre del nivel
            Cursor c = manager.selectEtiquetaByIdEtiqueta(MenuStorage.GetNivelInicial(getApplicationContext()));
            c.moveToFirst();
            String title = c.getString(c.getColumnIndex("description"));
            setTitle(title);
            c.close();
        }
        // All products go into one map keyed by their position as a string, and that map is the
        // only element of the list. For three products the data is one map of "0", "1" and "2" to
        // p0, p1 and p2, so the row count comes from how the adapter reads that map.
        List<Map<String, Producto>> dataP = new ArrayList<>();
        Map<String, Producto> dataMapP = new HashMap<>();

        int j = 0;
        for (Producto prod : productos) {
            dataMapP.put(String.valueOf(j), prod);
            j++;
        }
        dataP.add(dataMapP);

        int id_resource = R.layout.continer_items_list_item_horizontal;
        adapterProductos = new SimpleAdapterProductosList(
                this,
                dataP,
                id_resource,
                fromP,
                toP);

        lv_productos.setAdapter(null);
        lv_productos.setAdapter(adapterProductos);

        if (lv_productos.getAdapter().getCount() == 0) {
            // After this swap, lv_productos still refers to the list view, but that view is no
            // longer shown.
            setContentView(R.layout.fragment_tab_empty);
        }
        if (searchView != null){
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
        // True only on product navigation, so the search item appears only when products were
        // loaded.
        if (showFind) {

            this.getMenuInflater().inflate(R.menu.main, menu);
            searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setQueryHint(getString(R.string.search_hint_products));
            // The query filters adapterProductos directly, unlike the manual lists, which hand the
            // ListView to the listener.
            searchView.setOnQueryTextListener(new OnQueryTextListenerWithAdapter(adapterProductos));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the menu only exists when navigating by products
        if (menu != null) {
            menu.close();
        }
    }
}
