/*
 * Robolectric tests of searching. On the main screen, a query fills a result layout with manual
 * and product rows that open their detail screens. On the list screens, the same toolbar search
 * filters the rows shown. The last test uses SimpleCursorAdapterMenuWSE directly: filter builds a
 * new adapter and makeHeaders adds the label headers. Each test starts from setUpInstalledApp's
 * catalogue and enters its query through the SearchView in the activity's Toolbar.
 */
package es.callanix.android.golmardocs;

import static es.callanix.android.golmardocs.BrowseTest.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.callanix.android.golmardocs.adapters.SimpleCursorAdapterMenuWSE;
import es.callanix.android.golmardocs.modelview.MenuG;
import es.callanix.android.golmardocs.storage.MenuStorage;
import es.callanix.android.golmardocs.storage.Storage;

/** Job 6: the main screen's search over manuals and products, and the list screens' filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestData.setUpInstalledApp();
    }

    @Test
    public void mainSearchShowsMatchingManualsAndProductsAndATapOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(main, "ak1");
        LinearLayout result = main.findViewById(R.id.ll_continer_search_result);
        // In the result layout, children 1 and 3 hold the manual and product rows.
        LinearLayout manuals = (LinearLayout) result.getChildAt(1);
        LinearLayout products = (LinearLayout) result.getChildAt(3);
        assertEquals(1, manuals.getChildCount());
        // "ak1" matches the manual AK1001 and both of its products, AK101 and AK102.
        assertEquals(2, products.getChildCount());

        manuals.getChildAt(0).performClick();
        next(ManualDetailActivity.class);
        assertEquals(1001, MenuStorage.GetIdItem(main));
        products.getChildAt(1).performClick();
        next(ProductoDetailActivity.class);
        // The second product row is AK102, stored as 5002.
        assertEquals(5002, MenuStorage.GetIdProducto(main));
    }

    @Test
    public void manualsListSearchKeepsTheMatchingRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_list_manuals).performClick();
        ListaItemsActivity items = BrowseTest.openFirstLevel(next(ListaTipoActivity.class), ListaItemsActivity.class);
        ListView lv = items.findViewById(R.id.lv_items);
        search(items, "two");
        // The result holds the header "Flush mount" followed by the only manual whose description
        // contains "two".
        assertEquals(Arrays.asList("Flush mount", "AK2002 - Audio door kit, two lines"), rows(lv));
        search(items, "");
        // An empty query brings back all four rows: two headers and two manuals.
        assertEquals(4, lv.getCount());
    }

    @Test
    public void productsListSearchKeepsTheMatchingRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_list_products).performClick();
        ListaProductosActivity productos = BrowseTest.openFirstLevel(next(ListaTipoActivity.class), ListaProductosActivity.class);
        search(productos, "handset");
        // Only AK102's description contains "handset".
        assertEquals(1, ((ListView) productos.findViewById(R.id.lv_productos)).getCount());
    }

    @Test
    public void adapterFilterKeepsMatchingRowsAndAnEmptyQueryGivesAllBack() {
        MenuG menu = new MenuG(TestData.context(), TestData.saveCatalogue(), null);
        SimpleCursorAdapterMenuWSE all = (SimpleCursorAdapterMenuWSE) menu.getMenuListaManuales(1, 11, 1, 101);
        // Upper-case "ONE LINE" still matches "one line", so matching ignores case.
        SimpleCursorAdapterMenuWSE some = all.filter("ONE LINE");
        // Headers are only added when makeHeaders is called on the filtered adapter.
        some.makeHeaders();
        assertEquals(Arrays.asList("Surface mount", "AK1001 - Audio door kit, one line"), rows(some));
        // Filtering an already filtered adapter with an empty query restores all four rows, so
        // filter works from the full data.
        SimpleCursorAdapterMenuWSE back = some.filter("");
        back.makeHeaders();
        assertEquals(4, back.getCount());
    }

    /**
     * setQuery with submit set to false relies on the text-change listener to filter.
     */
    private static void search(Activity a, String text) {
        ((SearchView) toolbar(a.getWindow().getDecorView()).getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    /** The app bar that holds the options menu (AppCompat puts it in a Toolbar). */
    static Toolbar toolbar(View v) {
        // Searches depth-first and returns the first Toolbar found, or null when the tree has
        // none.
        if (v instanceof Toolbar) return (Toolbar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    private static List<Object> rows(Adapter adapter) {
        List<Object> r = new ArrayList<>();
        // Collects what getItem returns for each position, header strings included.
        for (int i = 0; i < adapter.getCount(); i++) r.add(adapter.getItem(i));
        return r;
    }

    private static List<Object> rows(ListView lv) {
        return rows(lv.getAdapter());
    }
}
