/*
 * Checks that the catalogue fixture saved by TestData.saveCatalogue is read back by MenuG's browse
 * queries, which narrow from tipo to familia, level and manual list, and by
 * ManualFactory.FromDBCursor, which fills a Manual with its products, documents and labels.
 * getMenuFamilias and FromDBCursor take no id, so the test first stores the tipo and then the item
 * in MenuStorage.
 */
package es.callanix.android.golmardocs;

import android.database.Cursor;
import android.widget.Adapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ManualFactory;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.modelview.MenuG;
import es.callanix.android.golmardocs.storage.MenuStorage;

import static org.junit.Assert.assertEquals;

/** The local catalogue: a manual saved through Manual.setDataToDB is read back by the browse queries. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private DataBaseManager manager;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        manager = TestData.saveCatalogue();
    }

    @Test
    public void savedManualIsReadBackByTheBrowseQueries() {
        MenuG menu = new MenuG(TestData.context(), manager, null);
        assertEquals(1, menu.getMenuTipos().getCount());
        MenuStorage.SetTipo(TestData.context(), 1);
        assertEquals(1, menu.getMenuFamilias().getCount());

        // The level adapter's item is a Cursor already on its row, so the description column is
        // read from it directly.
        Cursor level1 = (Cursor) menu.getMenuLevel(1, 11, 1).getItem(0);
        assertEquals("Audio kits", level1.getString(level1.getColumnIndex("description")));

        Adapter manuals = menu.getMenuListaManuales(1, 11, 1, 101);
        // For the same arguments the adapter counts four string items while getListaProductos
        // returns three products; the second item joins a code and a description with " - ".
        assertEquals(4, manuals.getCount());
        assertEquals("Flush mount", manuals.getItem(0));
        assertEquals("AK2002 - Audio door kit, two lines", manuals.getItem(1));
        assertEquals(3, menu.getListaProductos(1, 11, 1, 101).size());

        MenuStorage.SetIdItem(TestData.context(), 1001);
        Manual manual = new Manual();
        ManualFactory.FromDBCursor(TestData.context(), manager, manual);
        assertEquals("Audio door kit, one line", manual.getDescription());
        assertEquals(2, manual.getProductos().size());
        assertEquals(4, manual.getDocumentos().size());
        assertEquals(2, manual.getEtiquetas().size());
        Documento user = manual.getDocumentos().get(0);
        assertEquals("https://docs.example/docs/ak1001-user.pdf", user.getLink());
        // The expected cache name is the link's last path segment, an underscore, then a second
        // name; DocumentsTest downloads this same document to this name.
        assertEquals("ak1001-user.pdf_AK1001 user manual.pdf", user.getNombreCache());
    }
}
