/*
 * Lists the families of the type stored in MenuStorage and passes taps to
 * OnItemClickListenerFamilia. When the list has exactly one row, the first resume taps that row
 * automatically. A later resume, reached by coming back from that screen, finishes this activity.
 * So a level with a single family is skipped in both directions. Each resume also titles the
 * screen with the type's description.
 */
package es.callanix.android.golmardocs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.modelview.MenuG;
import es.callanix.android.golmardocs.onClickListeners.OnItemClickListenerFamilia;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class ListaFamiliaActivity extends AppCompatActivity {

    ListView lv_familias;
    /**
     * True only until the end of the first onResume. It tells the automatic tap apart from the
     * return trip.
     */
    boolean entro = true;
    DataBaseManager manager;
    MenuG menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_familia);
        lv_familias = (ListView)findViewById(R.id.lv_familias);
        manager = DataBaseManager.getInstance(this);
        menu = new MenuG(this, manager, lv_familias);

        //Carga el menu
        menu.getMenuFamilias();

        lv_familias.setOnItemClickListener(new OnItemClickListenerFamilia(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lv_familias.getCount() == 1 && entro){
            int mActivePosition = 0;
            // Builds a fresh view for row 0 and clicks it, as if the user had tapped the only
            // family.
            lv_familias.performItemClick(lv_familias.getAdapter().getView(mActivePosition, null, null), mActivePosition, lv_familias.getAdapter().getItemId(mActivePosition));
        }
        if (!entro && lv_familias.getCount() == 1) {
            finish();
        }
        // Runs on every resume, including the one that has just called finish.
        Cursor c = manager.selectTipo(MenuStorage.GetTipo(this));
        c.moveToFirst();
        String title = c.getString(c.getColumnIndex("description"));
        setTitle(title);
        c.close();
        entro = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the MenuG together with the activity.
        menu.close();
    }
}
