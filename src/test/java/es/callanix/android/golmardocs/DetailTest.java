/*
 * Drives the manual and product detail activities under Robolectric against the installed-app
 * fixture, checking the star button against the favourites tables, the editable description across
 * rebuilt activities, and the share action's intent. The detail screens take their item from
 * MenuStorage, so each test sets the id before building the activity. Activities opened by a click
 * are fetched with BrowseTest.next, and favourites are counted straight from DataBaseManager.
 */
package es.callanix.android.golmardocs;

import static es.callanix.android.golmardocs.BrowseTest.next;
import static es.callanix.android.golmardocs.BrowseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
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

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.storage.MenuStorage;
import es.callanix.android.golmardocs.storage.Storage;

/** Jobs 7, 8 and 9: the detail screens' star, description and share, and the favourites' lists. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Returned by TestData.setUpInstalledApp and used here only to count favourite rows.
     */
    private DataBaseManager manager;

    @Before
    public void setUp() throws Exception {
        manager = TestData.setUpInstalledApp();
    }

    @Test
    public void manualStarMakesAFavouriteThatTheMainScreenListsAndTheStarRemoves() {
        MenuStorage.SetIdItem(TestData.context(), 1001);
        ManualDetailActivity detail = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        // The first click adds manual 1001 to "manuales"; the same button on the detail screen
        // reopened from the favourites list removes it again, so the fab toggles.
        detail.findViewById(R.id.fab).performClick();
        assertEquals(1, favourites("manuales"));

        // MainActivity is built after the star so it reads the saved favourite; its first list row
        // shows the manual's description.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout list = main.findViewById(R.id.ll_manual_list);
        assertEquals("Audio door kit, one line", ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        // Show more lists exactly the one favourite, and tapping it opens that manual's detail
        // screen.
        main.findViewById(R.id.tv_show_more_man).performClick();
        ListaItemsDefinedByIdActivity more = next(ListaItemsDefinedByIdActivity.class);
        ListView lv = more.findViewById(R.id.lv_items);
        assertEquals(1, lv.getCount());
        tap(lv, 0);
        next(ManualDetailActivity.class).findViewById(R.id.fab).performClick();
        assertEquals(0, favourites("manuales"));
    }

    @Test
    public void productStarMakesAFavouriteThatTheMainScreenListsAndShowMoreOpens() {
        MenuStorage.SetIdProducto(TestData.context(), 5003);
        // Product 5003 gets a favourite row in "productos" from the fab_p button.
        Robolectric.buildActivity(ProductoDetailActivity.class).setup().get().findViewById(R.id.fab_p).performClick();
        assertEquals(1, favourites("productos"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.ll_products_list_main)).getChildCount());
        main.findViewById(R.id.tv_show_more_prods_main).performClick();
        ListView lv = next(ListaProductosDefinedByIdActivity.class).findViewById(R.id.lv_productos);
        assertEquals(1, lv.getCount());
        // Clicking the adapter's row view opens the product detail, whose description field shows
        // the code MT-200.
        lv.getAdapter().getView(0, null, lv).performClick();
        ProductoDetailActivity detail = next(ProductoDetailActivity.class);
        assertEquals("MT-200", ((TextView) detail.findViewById(R.id.tv_description_p)).getText().toString());

        // Show more on the product lists the manuals tied to it: one, with id 1002.
        detail.findViewById(R.id.tv_show_more_manuales).performClick();
        ListView manuals = next(ListaItemsDefinedByIdActivity.class).findViewById(R.id.lv_items);
        assertEquals(1, manuals.getCount());
        assertEquals(1002, manuals.getItemIdAtPosition(0));
    }

    @Test
    public void productDetailForAnIdWithNoProductCloses() {
        MenuStorage.SetIdProducto(TestData.context(), 9999);
        // An id that is not in the catalogue makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(ProductoDetailActivity.class).setup().get().isFinishing());
    }

    @Test
    public void savedDescriptionIsKeptAndAnEmptyOneFallsBackToTheOriginal() {
        MenuStorage.SetIdItem(TestData.context(), 1001);
        ManualDetailActivity detail = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        EditText text = detail.findViewById(R.id.tv_description);
        // A saved text outlives the activity; a whitespace-only text, here two spaces, puts back
        // the manual's original description both on screen at once and after a rebuild.
        editAndSave(detail, text, "Kit by the gate");

        detail = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        text = detail.findViewById(R.id.tv_description);
        assertEquals("Kit by the gate", text.getText().toString());
        editAndSave(detail, text, "  ");
        assertEquals("Audio door kit, one line", text.getText().toString());
        detail = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        assertEquals("Audio door kit, one line", ((EditText) detail.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void manualShareOffersTheManualsLink() {
        MenuStorage.SetIdItem(TestData.context(), 1001);
        ManualDetailActivity detail = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        // The manual's link is sent as the share text.
        assertEquals("https://docs.vendor.example/search/manual/AK1001", share(detail).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void productShareOffersTheProductsLink() {
        MenuStorage.SetIdProducto(TestData.context(), 5002);
        ProductoDetailActivity detail = Robolectric.buildActivity(ProductoDetailActivity.class).setup().get();
        Intent sent = share(detail);
        assertEquals("AK-102", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // A product share puts the product code in the subject and its link in the text.
        assertEquals("https://docs.example/search/manual/AK102", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The same button both enters edit mode and, on the second click, saves whatever the EditText
     * then holds.
     */
    private static void editAndSave(Activity a, EditText text, String value) {
        a.findViewById(R.id.ib_edit_description).performClick();
        text.setText(value);
        a.findViewById(R.id.ib_edit_description).performClick();
    }

    /** Opens the overflow, selects the share item there and picks the one share target there is: the intent it is sent. */
    private static Intent share(Activity a) {
        // One handler is registered with the shadow package manager for plain-text ACTION_SEND, so
        // the share submenu has exactly one target, at index 0.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "mail.app";
        target.activityInfo.name = "mail.app.Send";
        target.activityInfo.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

        Toolbar toolbar = SearchTest.toolbar(a.getWindow().getDecorView());
        // Only an overflow item is selected, which hands the provider its intent.
        assertTrue(toolbar.showOverflowMenu());
        Menu menu = toolbar.getMenu();
        // Performing the share item fills its submenu; choosing the first entry starts the send
        // intent, which is read back from the application's started activities.
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        SubMenu sub = menu.findItem(R.id.menu_item_share).getSubMenu();
        sub.performIdentifierAction(sub.getItem(0).getItemId(), 0);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }

    /**
     * Counts the rows selectFavoritos returns for a table name, "manuales" or "productos", and
     * closes the cursor.
     */
    private int favourites(String tabla) {
        Cursor c = manager.selectFavoritos(tabla);
        int n = c.getCount();
        c.close();
        return n;
    }
}
