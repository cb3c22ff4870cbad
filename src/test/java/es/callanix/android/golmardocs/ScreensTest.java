/*
 * Robolectric tests of several secondary screens and one adapter. They cover the documents
 * screen's tabs and its offline open path, the data-sync settings summary and stored value, the
 * About screen reached from the drawer, and BaseAdapterButtonAdapter's item ids. setUp only clears
 * the app's statics through TestData.reset, so each test saves its own data and grants its own
 * permissions.
 */
package es.callanix.android.golmardocs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import es.callanix.android.golmardocs.adapters.BaseAdapterButtonAdapter;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.DocumentoStatus;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.settings.fragments.DataSyncPreferenceFragment;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;
import es.callanix.android.golmardocs.storage.MenuStorage;
import es.callanix.android.golmardocs.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // reset alone leaves the database empty and no permission granted, unlike
        // setUpInstalledApp.
        TestData.reset();
    }

    @Test
    @Config(shadows = DeviceEnvironment.class)
    public void documentsScreenListsTheManualsDocumentsInTabsAndATapReachesTheOpener() {
        Manual m = TestData.manual(7, "M-7", "Door panel", "R7");
        m.setDocumentos(new ArrayList<>(Arrays.asList(doc(71, "User guide", "USM"),
                doc(72, "Wiring", "ES"), doc(73, "Web page", "URL"), doc(74, "Photo", "IMG"))));
        // setDataToDB returns the id of the saved manual.
        assertEquals(7, m.setDataToDB(DataBaseManager.getInstance(app)));
        // The documents screen reads the current manual from MenuStorage, so the id is set before
        // it is built.
        MenuStorage.SetIdItem(app, 7);

        DocumentosActivity a = Robolectric.buildActivity(DocumentosActivity.class).setup().get();
        // Tab index 2 is the links tab.
        assertEquals(a.getString(R.string.tab_links), ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).getText().toString());
        assertEquals("User guide", onlyName(a, R.id.lv_users_docs));
        // A document with language code "ES" appears in the installer list, not the users list, so
        // the test expects each list to hold one row.
        assertEquals("Wiring", onlyName(a, R.id.lv_installer_docs));

        // Offline, the activity's opener records the request as pending and tells the user.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ListView users = a.findViewById(R.id.lv_users_docs);
        // Clicks the row with a view taken from the adapter, which fires the list's item listener
        // as a tap would.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, users.getItemIdAtPosition(0));
        // The tapped document 71 is recorded first in the pending list.
        assertEquals(71, DocumentoStatus.getPendingDocumentsList(DataBaseManager.getInstance(app)).get(0).getId());
        assertEquals(a.getString(R.string.receiver_message_cancelled_no_network_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ((ViewPager) a.findViewById(R.id.container)).setCurrentItem(2);
        // Switching to page 2 creates its fragment, and idling the looper lets its list fill
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Web page", onlyName(a, R.id.lv_links_docs));
    }

    @Test
    public void dataSyncSettingsShowTheStoredFrequencyAndStoreAChange() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingsStorage.SETTINGS_PREF_SYNC_FREQUENCY, "3600000").commit();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DataSyncPreferenceFragment.class.getName())).setup().get();
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().getFragments().get(0);
        ListPreference p = (ListPreference) f.findPreference(SettingsStorage.SETTINGS_PREF_SYNC_FREQUENCY);
        // The summary shows the entry label that matches the stored value, not the raw
        // milliseconds.
        assertEquals(p.getEntries()[p.findIndexOfValue("3600000")], p.getSummary());
        // What the list dialog does when a value is picked.
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, "604800000"))
            p.setValue("604800000");
        assertEquals(p.getEntries()[p.findIndexOfValue("604800000")], p.getSummary());
        // A weekly value of 604800000 ms is read back from storage as a long.
        assertEquals(604800000L, (long) SettingsStorage.GetSyncFrequency(app));
    }

    @Test
    public void aboutOpensFromTheDrawerAndShowsNameAndVersion() {
        // Both runtime permissions and a stored locale let MainActivity start without asking for
        // anything first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Storage.SetLocale(app, "es_ES");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_about));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_about_app_name)).getText().toString());
        // The version line is the about_version string formatted with "1.0".
        assertEquals(app.getString(R.string.about_version, "1.0"), ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
    }

    @Test
    public void buttonAdapterGivesTheIdOfTheAskedRowAfterOthersWereDrawn() {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "text", "image"});
        c.addRow(new Object[]{11, "Manuals", "ic_folder"});
        c.addRow(new Object[]{12, "Products", "ic_folder"});
        BaseAdapterButtonAdapter adapter = new BaseAdapterButtonAdapter(app, c, "_id", "text", "image");
        // Drawing row 1 moves the shared cursor to that row.
        adapter.getView(1, null, null);
        // The id of row 0 must still be 11 after the draw, so getItemId must not rely on where the
        // last draw left the cursor.
        assertEquals(11, adapter.getItemId(0));
    }

    private static Documento doc(long id, String nombre, String idioma) {
        // Every document belongs to manual 7, and its link is built from its id.
        return TestData.documento(id, 7, nombre, "https://docs.example/files/" + id + ".pdf", idioma);
    }

    private static String onlyName(DocumentosActivity a, int listId) {
        ListView lv = a.findViewById(listId);
        assertEquals(1, lv.getCount());
        Cursor c = (Cursor) lv.getItemAtPosition(0);
        // Reads the "nombre" column of the cursor row behind the single list item.
        return c.getString(c.getColumnIndex("nombre"));
    }
}
