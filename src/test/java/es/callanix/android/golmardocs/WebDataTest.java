package es.callanix.android.golmardocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import es.callanix.android.golmardocs.asynctasks.GetCurrentDataOnWebAT;
import es.callanix.android.golmardocs.asynctasks.GetCurrentDataOnWebATNoVisual;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.modelview.NotificationMessage;
import es.callanix.android.golmardocs.services.CheckModifiedDataService;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;
import es.callanix.android.golmardocs.storage.Storage;
import es.callanix.stub.DocsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Jobs 1-3: the first start's locale, the catalogue download and the new-data check, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEnvironment.class)
public class WebDataTest {

    private Application app;
    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestData.reset();
        server = DocsServer.start(443);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void firstStartStoresTheDeviceLocaleListedByTheServerAndGrantingStorageOpensTheDownload() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !Storage.GetLocale(app).isEmpty());
        assertEquals("es_ES", Storage.GetLocale(app));
        assertEquals("ES", Storage.GetLocaleCountry(app));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(UpdateWebDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webUpdateFromTheDrawerReplacesTheDatabaseWithTheServersCatalogueAndFinishes() {
        Storage.SetLocale(app, "en_GB");
        DataBaseManager db = DataBaseManager.getInstance(app);
        db.insertarManual(9999, "OLD", "Old manual", "OLD-1", "V1.0_01", "https://docs.vendor.example/search/manual/OLD");
        MainActivity main = main();

        sync(main);
        assertEquals(0, db.selectManual(9999).getCount());
        assertEquals(2, db.selectTipos().getCount());
        assertEquals("V1.2_03", version(db, 1001));
        assertEquals(5, db.selectListaDocumentos(1001).getCount());
        assertEquals(1, db.selectListaProductos(1002).getCount());
        assertEquals(2, db.selectListaEtiquetas(1003).getCount());
    }

    @Test
    public void webUpdateShowsEachStageInAProgressDialogThatClosesWhenTheStageEnds() {
        Storage.SetLocale(app, "en_GB");
        UpdateWebDataActivity update = Robolectric.buildActivity(UpdateWebDataActivity.class).setup().get();
        waitFor(update::isFinishing);
        // Clearing, downloading and saving.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(d instanceof ProgressDialog);
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void theCatalogueRequestMadeWithoutAReceiverEndsWithoutError() {
        Storage.SetLocale(app, "en_GB");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncTask<?, ?, ?> check = new GetCurrentDataOnWebATNoVisual(app).execute();
        AsyncTask<?, ?, ?> download = new GetCurrentDataOnWebAT(screen).execute();
        waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED && download.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void checkUpdateTellsOfNoChangeAfterASyncThenAlertsAndNotifiesNewAndUpdatedManuals() {
        Storage.SetLocale(app, "en_GB");
        MainActivity main = main();
        sync(main);

        checkUpdate(main);
        Intent noChange = next(AlertMessageActivity.class);
        assertEquals(app.getString(R.string.services_checking_new_data_result_no_changes_title), noChange.getStringExtra("title"));

        server.setChanged(true);
        checkUpdate(main);
        Intent changed = next(AlertMessageActivity.class);
        assertEquals(app.getString(R.string.services_checking_new_data_result_changes_title), changed.getStringExtra("title"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotice(nm, 1004, R.string.services_new_reference_found, "KP-4004");
        assertNotice(nm, 1001, R.string.services_updated_reference_found, "AK-1001");
        assertNull(shadowOf(nm).getNotification(NotificationMessage.NOTIFICATION_ID + 1002));
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        // The alert's "yes" starts the download.
        AlertMessageActivity alert = Robolectric.buildActivity(AlertMessageActivity.class, changed).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UpdateWebDataActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void aStoredVersionWithoutItsLastPartIsOlderThanTheServersFullOne() {
        Storage.SetLocale(app, "en_GB");
        DataBaseManager.getInstance(app).insertarManual(1002, "AK2002", "Audio door kit, two lines", "AK-2002", "V2.0",
                "https://docs.vendor.example/search/manual/AK2002");
        checkUpdate(main());
        next(AlertMessageActivity.class);
        assertNotice(app.getSystemService(NotificationManager.class), 1002, R.string.services_updated_reference_found, "AK-2002");
    }

    @Test
    public void anEmptyLocaleStoresAnEmptyLanguageAndCountry() {
        Storage.SetLocale(app, "en_GB");
        Storage.SetLocale(app, "");
        assertEquals("", Storage.GetLocaleLanguage(app));
        assertEquals("", Storage.GetLocaleCountry(app));
    }

    @Test
    public void withDownloadOnNewDataAndVibrationOffTheCheckStartsTheDownloadWithoutAlertOrVibration() {
        Storage.SetLocale(app, "en_GB");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingsStorage.SETTINGS_PREF_SYNC_ACTION_ON_NEW_DATA, SettingsStorage.ACTION_DO_UPDATE)
                .putBoolean("settings_notify_vibrate", false).commit();
        checkUpdate(main());
        next(UpdateWebDataActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void aCountryTheServerDoesNotKnowEndsTheDownloadOnTheCancelledScreen() {
        Storage.SetLocale(app, "fr_FR");
        UpdateWebDataActivity update = Robolectric.buildActivity(UpdateWebDataActivity.class).setup().get();
        TextView text = update.findViewById(R.id.tvTextIn);
        waitFor(() -> text.getText().toString().equals(update.getString(R.string.message_process_cancelled)));
        assertEquals(View.GONE, update.findViewById(R.id.ll_bottom_continer).getVisibility());
        assertFalse(update.isFinishing());
    }

    @Test
    public void aDownloadThatIsNotACatalogueEndsOnTheCancelledScreen() {
        // Offline no stage starts by itself: the download's answer is handed over as its task sends it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        UpdateWebDataActivity update = Robolectric.buildActivity(UpdateWebDataActivity.class).setup().get();
        Bundle body = new Bundle();
        body.putString("result", "<html>Service unavailable</html>");
        update.onReceiveResult(Activity.RESULT_OK, body);
        TextView text = update.findViewById(R.id.tvTextIn);
        waitFor(() -> text.getText().toString().equals(update.getString(R.string.message_process_cancelled)));
        assertFalse(update.isFinishing());
    }

    private MainActivity main() {
        TestData.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(app).getNextStartedService() != null) ;
        return main;
    }

    private void sync(MainActivity main) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_web_update));
        UpdateWebDataActivity update = Robolectric.buildActivity(UpdateWebDataActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(update::isFinishing);
    }

    private void checkUpdate(MainActivity main) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_check_update));
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(CheckModifiedDataService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CheckModifiedDataService.class, service).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    private Intent next(Class<?> expected) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private void assertNotice(NotificationManager nm, long manualId, int title, String text) {
        Notification n = shadowOf(nm).getNotification(NotificationMessage.NOTIFICATION_ID + (int) manualId);
        assertEquals(app.getString(title), shadowOf(n).getContentTitle().toString());
        assertEquals(text, shadowOf(n).getContentText().toString());
    }

    private static String version(DataBaseManager db, long id) {
        android.database.Cursor c = db.selectManual(id);
        c.moveToFirst();
        String v = c.getString(c.getColumnIndex("version"));
        c.close();
        return v;
    }

    /** Runs the main looper while the app's background threads work, until done (30 s at most). */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
