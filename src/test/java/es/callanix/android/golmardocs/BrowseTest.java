/*
 * Robolectric tests that walk the app's screens by clicks and taps. After each step, next() takes
 * the intent that was started, checks its target class and builds that activity from it. A walk
 * therefore fails at the first screen that opens the wrong activity.
 */
package es.callanix.android.golmardocs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Etiqueta;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.modelview.MenuG;


/** Jobs 4 and 5: from the main screen's buttons through the lists to the detail screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        TestData.setUpInstalledApp();
    }

    @Test
    public void manualsButtonLeadsThroughTheListsToTheTappedManual() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_list_manuals).performClick();
        ListaItemsActivity items = openFirstLevel(next(ListaTipoActivity.class), ListaItemsActivity.class);
        assertEquals("Audio kits", items.getTitle().toString());

        ListView lv = items.findViewById(R.id.lv_items);
        // Row 2 holds the text "Surface mount"; the tap goes to row 3, which opens a manual.
        assertEquals("Surface mount", lv.getItemAtPosition(2));
        tap(lv, 3);
        ManualDetailActivity detail = next(ManualDetailActivity.class);
        assertEquals("Audio door kit, one line", ((EditText) detail.findViewById(R.id.tv_description)).getText().toString());
        // The detail screen shows three documents and two products as child views.
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.ll_document_list)).getChildCount());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_products_list)).getChildCount());
        detail.findViewById(R.id.tv_show_more_prods).performClick();
        // Show more products opens a list of two products, and show more opens the document tabs.
        assertEquals(2, ((ListView) next(ListaProductosDefinedByIdActivity.class).findViewById(R.id.lv_productos)).getCount());
        detail.findViewById(R.id.tv_show_more).performClick();
        next(DocumentosActivity.class);
    }

    @Test
    public void productsDrawerItemLeadsThroughTheListsToTheTappedProduct() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the drawer handler directly with the products menu item instead of opening the
        // drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.show_navigation_menu_prod));
        ListaProductosActivity productos = openFirstLevel(next(ListaTipoActivity.class), ListaProductosActivity.class);

        ListView lv = productos.findViewById(R.id.lv_productos);
        assertEquals(3, lv.getCount());
        // Clicks the row view built for position 1 itself, rather than going through the list's
        // item click.
        lv.getAdapter().getView(1, null, lv).performClick();
        ProductoDetailActivity detail = next(ProductoDetailActivity.class);
        assertEquals("AK-102", ((TextView) detail.findViewById(R.id.tv_description_p)).getText().toString());
        assertEquals("2001000000029", ((TextView) detail.findViewById(R.id.tv_ean)).getText().toString());
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_manuales_list)).getChildCount());
    }

    @Test
    public void aTypesFamiliesScreenListsItsOwnFamiliesAndOpensTheOnlyOne() {
        DataBaseManager manager = DataBaseManager.getInstance(TestData.context());
        // A second type, 2, with its own family 21, and one manual labelled into both.
        manager.insertarTipo(2, "Power supplies");
        manager.insertarFamilias(21, "DIN rail");
        Manual supply = TestData.manual(1005, "PS1005", "DIN rail supply", "PS-1005");
        Etiqueta label = TestData.etiqueta(100501, 401, 1005, "Supplies", 1);
        label.setTipo(2);
        label.setFamilia(21);
        supply.getEtiquetas().add(label);
        supply.setDataToDB(manager);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] families = {"Audio", "DIN rail"};
        // Type position 0 must list only "Audio" and position 1 only "DIN rail", so each type's
        // family list holds just its own family.
        for (int type = 0; type < families.length; type++) {
            main.findViewById(R.id.btn_list_manuals).performClick();
            tap(next(ListaTipoActivity.class).findViewById(R.id.lv_tipos), type);
            ListView lv = next(ListaFamiliaActivity.class).findViewById(R.id.lv_familias);
            assertEquals(1, lv.getCount());
            Cursor family = (Cursor) lv.getItemAtPosition(0);
            assertEquals(families[type], family.getString(family.getColumnIndex("description")));
            next(ListaNivelInicialActivity.class);
        }
    }

    @Test
    public void theProductsOfALevelWithTwoManualsLeaveNoCursorOpenOnceTheMenuCloses() {
        // Close-guard errors counted before the test; it passes only if closing the menu adds
        // none.
        int open = ShadowCloseGuard.getErrors().size();
        MenuG menu = new MenuG(TestData.context(), DataBaseManager.getInstance(TestData.context()), null);
        assertEquals(3, menu.getListaProductos(1, 11, 1, 101).size());
        menu.close();
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    /** Taps the first type and level (the one family opens by itself): the list screen that follows. */
    static <T extends Activity> T openFirstLevel(ListaTipoActivity tipos, Class<T> list) {
        tap(tipos.findViewById(R.id.lv_tipos), 0);
        // The family screen is only checked, not tapped; the next call fails if it did not start
        // the level screen.
        next(ListaFamiliaActivity.class);
        ListaNivelInicialActivity nivel = next(ListaNivelInicialActivity.class);
        tap(nivel.findViewById(R.id.lv_nivel_inicial), 0);
        return next(list);
    }

    static void tap(ListView lv, int position) {
        // Passes the row view the adapter builds for that position together with its id, as a real
        // tap would.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
    }

    static <T extends Activity> T next(Class<T> type) {
        // Takes and removes the next started intent, so each call moves one screen forward; with
        // none left, the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from that intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
