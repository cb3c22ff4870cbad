/*
 * Shows the list of tipos that MenuG loads from the database into lv_tipos. The click listener is
 * attached only when the last MenuG query returned rows. The title comes from the navigation mode
 * stored in MenuStorage.
 */
package es.callanix.android.golmardocs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.modelview.MenuG;
import es.callanix.android.golmardocs.onClickListeners.OnItemClickListenerTipo;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class ListaTipoActivity extends AppCompatActivity {

    ListView lv_tipos;

    DataBaseManager manager;

    MenuG menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_tipo);
        lv_tipos = (ListView) findViewById(R.id.lv_tipos);
        manager = DataBaseManager.getInstance(this);

        menu = new MenuG(this, manager, lv_tipos);
        menu.getMenuTipos();
        // If the query returned no rows, items get no click handler.
        if (menu.getLargoUltimaConsulta() > 0L) {
            lv_tipos.setOnItemClickListener(new OnItemClickListenerTipo(this));
        }

        // The mode string is read again for each comparison, and a value matching neither leaves
        // the default title.
        if (MenuStorage.GetTipoNavegacion(this).equals("naviagation_manuales")) {
            setTitle(getString(R.string.navigation_manuales_));
        } else if (MenuStorage.GetTipoNavegacion(this).equals("naviagation_productos")) {
            setTitle(getString(R.string.navigation_productos_));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and releases what MenuG holds, which is created once in
        // onCreate.
        menu.close();
    }
}
