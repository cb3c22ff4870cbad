/*
 * Lists the manuals whose ids are stored in MenuStorage as one comma-separated string. The screen
 * is titled with the reference of the stored product, or with a fixed string when no product has
 * that id. Like the type-based list, it reloads on every resume, closing the previous MenuG first,
 * and routes taps to OnItemClickListenerItems. showFind starts false and is only ever set to false
 * here, so the search item is never inflated and searchView stays null.
 */
package es.callanix.android.golmardocs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ListView;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.modelview.MenuG;
import es.callanix.android.golmardocs.onClickListeners.OnItemClickListenerItems;
import es.callanix.android.golmardocs.onQueryTextListener.OnQueryTextListenerWithAdapter;
import es.callanix.android.golmardocs.storage.MenuStorage;

import java.util.ArrayList;
import java.util.Arrays;

public class ListaItemsDefinedByIdActivity extends AppCompatActivity {

    DataBaseManager manager;
    ListView lv_items;
    MenuG menu;
    boolean showFind = false;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_items);

        manager = DataBaseManager.getInstance(this);

        lv_items = (ListView) findViewById(R.id.lv_items);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (searchView != null) {
            searchView.setQuery("", true);
        }
        // The MenuG of the previous resume is closed before it is replaced.
        if (menu != null) {
            menu.close();
        }
        menu = new MenuG(this, manager, lv_items);
        // A blank or whitespace-only id string skips both loading the manuals and setting the
        // title.
        if (!MenuStorage.GetListaIdManualesId(getApplicationContext()).trim().equals("")) {
            showFind = false;
            String lista = MenuStorage.GetListaIdManualesId(getApplicationContext());
            ArrayList<String> listaManualesStr = new ArrayList<String>();
            // A comma only counts past index 0. So "12, 7" splits into "12" and " 7", while ",5"
            // is taken whole as one id.
            if (lista.indexOf(",") > 0) {
                listaManualesStr = new ArrayList<String>(Arrays.asList(lista.split(",")));
            }
            else if (lista.length() > 0) {
                listaManualesStr = new ArrayList<String>();
                listaManualesStr.add(lista);
            }
            ArrayList<Long> listaManuales = new ArrayList<Long>();
            for (String id : listaManualesStr) {
                // Each piece is trimmed and parsed as a long. Long.valueOf throws
                // NumberFormatException on anything else, including the empty piece from "3,,4". A
                // trailing comma, as in "3,", leaves no empty piece, because split drops trailing
                // empty strings.
                listaManuales.add(Long.valueOf(id.trim()));
            }
            menu.getMenuListaManuales(listaManuales);

            //se carga el titulo con la referencia del producto
            Cursor c = manager.selectProducto(MenuStorage.GetIdProducto(getApplicationContext()));
            String title;
            // An empty cursor means no product has the stored id, so the fixed string is used as
            // the title.
            if (c.getCount() > 0) {
                c.moveToFirst();
                title = c.getString(c.getColumnIndex("referencia"));
                setTitle(title);
            } else {
                title = getString(R.string.title_lista_items_manuales);
                setTitle(title);
            }
            c.close();
        }

        // As in the type-based list, a new click listener is attached on each resume.
        lv_items.setOnItemClickListener(new OnItemClickListenerItems(this, manager));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showFind) {
            this.getMenuInflater().inflate(R.menu.main, menu);
            searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setQueryHint(getString(R.string.search_hint_manuales));
            searchView.setOnQueryTextListener(new OnQueryTextListenerWithAdapter(lv_items));
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        menu.close();
    }
}
