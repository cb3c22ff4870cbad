/*
 * Lists the levels under the type and family stored in MenuStorage and passes taps to
 * OnItemClickListenerNivelInicial. The list and the title are loaded once, in onCreate. So changes
 * made in later screens show here only after the activity is recreated. The title is the
 * description of the stored family.
 */
package es.callanix.android.golmardocs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.modelview.MenuG;
import es.callanix.android.golmardocs.onClickListeners.OnItemClickListenerNivelInicial;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class ListaNivelInicialActivity extends AppCompatActivity{


    ListView lv_nivel_inicial;
    MenuG menu;
    DataBaseManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_nivel_inicial);
        lv_nivel_inicial = (ListView)findViewById(R.id.lv_nivel_inicial);
        manager = DataBaseManager.getInstance(this);
        menu = new MenuG(this, manager, lv_nivel_inicial);

        //Carga el menu
        menu.getMenuLevel(MenuStorage.GetTipo(getApplicationContext()), MenuStorage.GetFamilia(getApplicationContext()), 1L);

        lv_nivel_inicial.setOnItemClickListener(new OnItemClickListenerNivelInicial(this, manager));

        // The stored family must exist in the database, because its description becomes the title.
        Cursor c = manager.selectFamilia(MenuStorage.GetFamilia(this));
        c.moveToFirst();
        String title = c.getString(c.getColumnIndex("description"));
        setTitle(title);
        c.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the MenuG made in onCreate.
        menu.close();
    }

}
