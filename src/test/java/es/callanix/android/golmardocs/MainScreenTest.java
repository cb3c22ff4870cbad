/*
 * Robolectric tests of MainActivity and one of its helpers. They cover which favourite lists and
 * sections the main screen shows, when it starts CheckModifiedDataService given the stored sync
 * period and last check time, the confirmation shown on back, and how Utiles.makeAlertDialog turns
 * its flags into buttons. Each test first runs TestData.setUpInstalledApp. It then arranges the
 * database or preferences before building the activity, because the assertions read the state set
 * up during setup().
 */
package es.callanix.android.golmardocs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.services.CheckModifiedDataService;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;
import es.callanix.android.golmardocs.storage.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private DataBaseManager manager;

    @Before
    public void setUp() throws Exception {
        // The manager is kept so tests can add favourites to the same fresh database that
        // setUpInstalledApp reset and filled with the catalogue.
        manager = TestData.setUpInstalledApp();
    }

    @Test
    public void showsFavouriteManualsAndProductsAndHidesASectionTurnedOff() {
        // Favourite 1002 is the manual AK2002 and 5001 the product AK101 from the catalogue; both
        // are stored before the activity is built.
        manager.insertarFavorito(0, 1002, "manuales", "");
        manager.insertarFavorito(0, 5001, "productos", "");
        // commit() writes synchronously, so the flag is stored before setup() reads it.
        PreferenceManager.getDefaultSharedPreferences(TestData.context()).edit()
                .putBoolean("settings_general_show_products", false).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        LinearLayout manuals = main.findViewById(R.id.ll_manual_list);
        assertEquals(1, manuals.getChildCount());
        assertEquals("Audio door kit, two lines", ((TextView) manuals.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        LinearLayout products = main.findViewById(R.id.ll_products_list_main);
        assertEquals(1, products.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_continer_manuales).getVisibility());
        // A favourite product row is still built into the list; the preference hides only its
        // container.
        assertEquals(View.GONE, main.findViewById(R.id.ll_continer_productos_main).getVisibility());
        // No document is pending in a fresh database, so this section stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_continer_pending_documents).getVisibility());
    }

    @Test
    public void startsTheUpdateCheckOnlyOnceTheStoredSyncPeriodHasPassed() {
        long hour = 3600000L;
        setSyncFrequency("3600000");
        // The last check is two hours ago and the period is one hour, so a check is due and the
        // service must start.
        Storage.SetLastCheckUpdate(TestData.context(), System.currentTimeMillis() - 2 * hour);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CheckModifiedDataService.class.getName(),
                Shadows.shadowOf(main).getNextStartedService().getComponent().getClassName());

        // Half an hour since the last check is inside the one-hour period, so nothing is started.
        Storage.SetLastCheckUpdate(TestData.context(), System.currentTimeMillis() - hour / 2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(Shadows.shadowOf(main).getNextStartedService());

        // With "-1" no check starts even when the last check is at time 0, so this value turns the
        // periodic check off.
        setSyncFrequency("-1");
        Storage.SetLastCheckUpdate(TestData.context(), 0L);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(Shadows.shadowOf(main).getNextStartedService());
    }

    /**
     * The frequency is stored as a string of milliseconds, the form the ListPreference keeps.
     */
    private static void setSyncFrequency(String millis) {
        PreferenceManager.getDefaultSharedPreferences(TestData.context()).edit()
                .putString(SettingsStorage.SETTINGS_PREF_SYNC_FREQUENCY, millis).commit();
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal and click handling posted to the main looper before isFinishing is
        // read.
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void alertDialogButtonsFollowTheirFlags() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each button takes a flag followed by its listener. All-zero flags leave the neutral,
        // positive and negative buttons GONE.
        AlertDialog none = Utiles.makeAlertDialog(main, "t", "m", 0, null, 0, null, 0, null, 0);
        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
            assertEquals(View.GONE, none.getButton(button).getVisibility());

        // A positive flag of 1 gives the stock "yes" label, while a string id in the negative slot
        // becomes that button's text.
        AlertDialog some = Utiles.makeAlertDialog(main, "t", "m", 0, null, 1, null, R.string.cancel, null, Utiles.ICON_WARNING);
        assertEquals(main.getString(R.string.yes), some.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(main.getString(R.string.cancel), some.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A null listener just closes the dialog.
        some.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal is posted, so the looper must run before isShowing turns false.
        ShadowLooper.idleMainLooper();
        assertFalse(some.isShowing());
    }
}
