/*
 * Resolves view links through the package manager as the system would, starts LinkOpennerActivity
 * with the one match, and checks which detail activity follows and which id it leaves in
 * MenuStorage. The links are fixed strings or ones the app builds itself: Manual.getLink from a
 * manual parsed from JSON, ManualFactory's ITEM_LINK_SHORTED prefix plus a code, and a product's
 * getProductoLink.
 */
package es.callanix.android.golmardocs;

import static es.callanix.android.golmardocs.BrowseTest.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import es.callanix.android.golmardocs.helper.ManualFactory;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.storage.MenuStorage;

/** Job 12: a link to a manual or product opens its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        TestData.saveCatalogue();
        TestData.grantPermissions();
    }

    @Test
    public void shortLinkOpensTheManualAndAProductCodeOpensTheProduct() {
        // A short manual link for AK2002 stores item 1002, while a manual path carrying the
        // product code AK102 opens product 5002 instead.
        open("https://docs.vendor.example/s/m/AK2002");
        next(ManualDetailActivity.class);
        assertEquals(1002, MenuStorage.GetIdItem(TestData.context()));

        open("https://docs.vendor.example/manual/AK102");
        next(ProductoDetailActivity.class);
        assertEquals(5002, MenuStorage.GetIdProducto(TestData.context()));
    }

    @Test
    public void theLinksTheAppMakesOpenInTheApp() throws Exception {
        Manual m = new Manual();
        // A minimal JSON manual with code AK1001 is enough for getLink; the short prefix is read
        // by reflection and the code appended to it.
        ManualFactory.fromJSONObject(new JSONObject("{content:{manual:{id:1,codigo:'AK1001',description:'d',"
                + "referencia:'r',version:'v'},puntos_de_uso:[],documents:[],labels:[]}}"), m);
        String shorted = ReflectionHelpers.getStaticField(ManualFactory.class, "ITEM_LINK_SHORTED") + "AK1001";
        // A product built only with the code AK101 gives a link expected to open product 5001.
        String product = TestData.producto(0, 0, "AK101", "", "", "").getProductoLink();
        open(m.getLink());
        next(ManualDetailActivity.class);
        open(shorted);
        next(ManualDetailActivity.class);
        open(product);
        next(ProductoDetailActivity.class);
        assertEquals(5001, MenuStorage.GetIdProducto(TestData.context()));
    }

    /** Resolves the link as the system would and starts what it resolves to. */
    private static void open(String link) {
        List<ResolveInfo> found = TestData.context().getPackageManager().queryIntentActivities(view(link), 0);
        // Exactly one activity must match, and it must be LinkOpennerActivity; the intent is then
        // pinned to that class and the activity set up.
        assertEquals(link, 1, found.size());
        assertEquals(LinkOpennerActivity.class.getName(), found.get(0).activityInfo.name);
        Robolectric.buildActivity(LinkOpennerActivity.class, view(link).setClassName(TestData.context(), found.get(0).activityInfo.name)).setup();
    }

    private static Intent view(String link) {
        // Links followed from a browser carry CATEGORY_BROWSABLE, and only filters that declare it
        // match them.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    }
}
