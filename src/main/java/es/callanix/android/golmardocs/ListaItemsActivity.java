/*
 * Lists the manuals under the stored type, family and initial level, with a search box that
 * filters the list. Loading happens in onResume rather than onCreate, and each resume titles the
 * screen with the description of the level's label. Taps go to OnItemClickListenerItems. The
 * search item is inflated only if the options menu is built after a resume has set showFind.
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

public class ListaItemsActivity extends AppCompatActivity {

    DataBaseManager manager;
    ListView lv_items;
    MenuG menu;
    /**
     * Set true on each resume. onCreateOptionsMenu reads it to decide whether to add the search
     * item.
     */
    boolean showFind = false;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_items);

        manager = DataBaseManager.getInstance(this);

        lv_items = (ListView)findViewById(R.id.lv_items);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (searchView != null) {
            // Empties the search box before the list is rebuilt. Passing true also submits the
            // empty query to the listener still attached to the old list.
            searchView.setQuery("", true);
        }
        // A fresh MenuG reloads the list on each resume, so changes made in screens opened from
        // here show on return. The one it replaces is closed first.
        if (menu != null) {
            menu.close();
        }
        menu = new MenuG(this, manager, lv_items);
        showFind = true;
        menu.getMenuListaManuales(MenuStorage.GetTipo(getApplicationContext()),
                                  MenuStorage.GetFamilia(getApplicationContext()),
                                  1L,
                                  MenuStorage.GetNivelInicial(getApplicationContext()));

        //se carga el titulo en función del nombre del nivel
        MenuStorage.GetNivelInicial(getApplicationContext());
        // The title comes from the label whose id is the stored initial level.
        Cursor c = manager.selectEtiquetaByIdEtiqueta(MenuStorage.GetNivelInicial(getApplicationContext()));
        c.moveToFirst();
        String title = c.getString(c.getColumnIndex("description"));
        setTitle(title);
        c.close();

        // The search then filters the new list, not the closed one.
        if (searchView != null) {
            searchView.setOnQueryTextListener(new OnQueryTextListenerWithAdapter(lv_items));
        }

        // A new click listener is attached on each resume and shares the same database manager.
        lv_items.setOnItemClickListener(new OnItemClickListenerItems(this, manager));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showFind) {
            this.getMenuInflater().inflate(R.menu.main, menu);
            searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setQueryHint(getString(R.string.search_hint_manuales));
            // The search filters through the ListView, which is why onResume rebinds it whenever
            // the list is rebuilt.
            searchView.setOnQueryTextListener(new OnQueryTextListenerWithAdapter(lv_items));
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the MenuG made by the latest resume. Earlier ones were closed as they were
        // replaced.
        menu.close();
    }
}
