/*
 * Tests document download and opening end to end with a local DocsServer stub, Robolectric's
 * paused main looper and an AsyncTask executor that runs work on the calling thread. A tapped row
 * in ManualDetailActivity downloads into ExternalCacheData and starts an ACTION_VIEW on a
 * FileProvider Uri; a transfer cut short leaves no file; an offline tap is queued as pending and
 * fetched on a connectivity broadcast, and the notification's intent reopens the file through
 * OpenDocumentActity. setUp clears static state that would otherwise carry over between tests, and
 * tearDown stops the stub whenever a test started one.
 */
package es.callanix.android.golmardocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.callanix.android.golmardocs.adapters.SimpleAdapterDocuments;
import es.callanix.android.golmardocs.asynctasks.GetDocumentFromInetNoVisual;
import es.callanix.android.golmardocs.broadcastReceiver.NetworkStateReceiver;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.DocumentoStatus;
import es.callanix.android.golmardocs.receivers.DocumentDeleteManagerResultReceiver;
import es.callanix.android.golmardocs.receivers.DocumentOpenerResultReceiver;
import es.callanix.android.golmardocs.receivers.DocumentDownloaderManagerResultReceiver;
import es.callanix.android.golmardocs.storage.MenuStorage;
import es.callanix.android.golmardocs.storage.Storage;
import es.callanix.stub.DocsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Job 10: documents downloaded from the stub server into the external cache and opened by a viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEnvironment.class)
public class DocumentsTest {

    /**
     * Cache name of document 7001, the row labelled USM; the same string CatalogueTest gets from
     * getNombreCache.
     */
    private static final String USER_PDF = "ak1001-user.pdf_AK1001 user manual.pdf";
    private final Context app = TestData.context();
    /**
     * Stays null in tests that never start the stub, which is why tearDown checks it.
     */
    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        TestData.grantPermissions();
        // External storage reads as mounted; with the DeviceEnvironment shadow, public folders
        // resolve under its root and are not created by the lookup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Statics that outlive a test: FileProvider's roots (the storage folder changes) and the
        // receiver's first-connection flag.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(NetworkStateReceiver.class, "firstConnect", true);
        TestData.saveCatalogue();
        // Manual 1001 is the one every detail screen below shows, and its document rows are found
        // by their text1 label.
        MenuStorage.SetIdItem(app, 1001);
        Storage.SetLocale(app, "en_GB");
        // Background work runs at once on the thread that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Stopping the stub frees port 443 for the next test's DocsServer.start.
        if (server != null) server.stop();
    }

    @Test
    public void aTappedDocumentIsDownloadedAndHandedToAViewer() throws Exception {
        server = DocsServer.start(443);
        ManualDetailActivity a = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        row(a.findViewById(R.id.ll_document_list), "USM").performClick();
        // With the looper paused, what the download posts back runs only when the main looper is
        // idled; before that no viewer has been started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The authority is the package name followed by the provider's full class name.
        assertEquals(app.getPackageName() + ".es.callanix.android.golmardocs.providers.CallanixFileProvider",
                view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The Uri names the downloaded file in the external cache: the stub's whole PDF.
        File file = new File(ExternalCacheData.getInstance().getFullPath(USER_PDF));
        // The provider's display name and size must equal the cached file's name and length, so
        // the Uri points at that whole file.
        try (Cursor c = app.getContentResolver().query(view.getData(), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The saved bytes begin with the PDF signature, so the stub's document body is what was
        // written.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void aTappedDocumentOpensOnlyWhenWholeWhetherOrNotItsLengthIsSent() throws Exception {
        server = DocsServer.start(443);
        ManualDetailActivity a = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        File file = new File(ExternalCacheData.getInstance().getFullPath(USER_PDF));

        // The connection drops halfway: there is nothing to open.
        server.setCut(true);
        row(a.findViewById(R.id.ll_document_list), "USM").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(file.exists());

        // Sent with no Content-Length: kept whole and opened.
        server.setCut(false);
        // Chunked transfer sends no Content-Length, yet the download is still kept and opened, and
        // the file ends with the PDF trailer line.
        server.setChunked(true);
        row(a.findViewById(R.id.ll_document_list), "USM").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").endsWith("%%EOF\n"));
    }

    @Test
    public void aBackgroundDownloadIsNotifiedDoneOnlyWhenWholeWhetherOrNotItsLengthIsSent() throws Exception {
        // The three runs map to three notification texts: unreachable server gives the cancel
        // message, a cut connection the incomplete error, and a chunked whole body the success
        // message.
        Documento doc = documento(7001);

        // The server cannot be reached.
        assertEquals(app.getString(R.string.asynctasks_downloading_datadownload_cancel_message), downloadInBackground(doc));
        server = DocsServer.start(443);
        server.setCut(true);
        assertEquals(app.getString(R.string.asynctasks_downloading_data_error_incomplete), downloadInBackground(doc));
        server.setCut(false);
        server.setChunked(true);
        assertEquals(app.getString(R.string.asynctasks_downloading_datadownload_success_message), downloadInBackground(doc));
    }

    @Test
    public void anOfflineRequestIsKeptAndFetchedOnReconnectThenOpenedFromTheNotification() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the tap on USM queue the document as pending instead of
        // downloading it.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<ManualDetailActivity> detail = Robolectric.buildActivity(ManualDetailActivity.class).setup();
        row(detail.get().findViewById(R.id.ll_document_list), "USM").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail activity is destroyed, so the later download is driven by the connectivity
        // broadcast alone.
        detail.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_continer_pending_documents).getVisibility());
        // row() throws when no row carries this label, so the call itself asserts the pending
        // document is listed.
        row(main.findViewById(R.id.ll_documents_list_main), "AK1001 user manual.pdf");

        server = DocsServer.start(443);
        // A connected Wi-Fi NetworkInfo is made active and broadcast; setUp reset
        // NetworkStateReceiver's firstConnect, so this broadcast is treated as the first
        // connection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();

        // After idling, the file is in the cache and document 7001 is pending in neither query.
        assertTrue(new File(ExternalCacheData.getInstance().getFullPath(USER_PDF)).isFile());
        assertTrue(DocumentoStatus.getPendingDocumentsList(DataBaseManager.getInstance(app)).isEmpty());
        assertEquals(0, DataBaseManager.getInstance(app).selectListaDocumentosPendientesPorDocumento(7001, true).getCount());
        // The last notification with a content intent is the one whose saved intent should start
        // OpenDocumentActity.
        Intent open = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (n.contentIntent != null) open = shadowOf(n.contentIntent).getSavedIntent();
        }
        assertEquals(OpenDocumentActity.class.getName(), open.getComponent().getClassName());

        OpenDocumentActity opener = Robolectric.buildActivity(OpenDocumentActity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // No type set: the viewer's system resolves it from the provider, by the file's extension.
        assertEquals("application/pdf", view.resolveType(app));
        // The opener finishes once it has handed the file to the viewer.
        assertTrue(opener.isFinishing());
    }

    @Test
    public void aDownloadedDocumentOpensOfflineInOneViewerAndTheOpenerCloses() throws Exception {
        server = DocsServer.start(443);
        ManualDetailActivity a = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        row(a.findViewById(R.id.ll_document_list), "USM").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first download's view intent is consumed so the checks below see only what the
        // opener starts.
        shadowOf(a).getNextStartedActivity();

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no network the opener, given a tipoCodigo of Documento and _id_str 7001, still
        // opens the cached file: exactly one ACTION_VIEW, the next lookup being null.
        OpenDocumentActity opener = Robolectric.buildActivity(OpenDocumentActity.class, new Intent(app, OpenDocumentActity.class)
                .putExtra("tipoCodigo", "Documento").putExtra("_id_str", "7001")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(opener).getNextStartedActivity().getAction());
        assertNull(shadowOf(opener).getNextStartedActivity());
        assertTrue(opener.isFinishing());
    }

    @Test
    public void aFileSavedIntoTheCacheGoesToItsTypesFolderAndOpensInOneViewer() throws Exception {
        File in = new File(Environment.getExternalStorageDirectory(), "notes.pdf");
        Files.write(in.toPath(), "%PDF".getBytes("ISO-8859-1"));
        ExternalCacheData cache = ExternalCacheData.getInstance();
        // setExternalCacheData returns true and a file then exists at getFullPath for the same
        // name.
        assertTrue(cache.setExternalCacheData(in));
        File saved = new File(cache.getFullPath("notes.pdf"));
        assertTrue(saved.isFile());

        Bundle data = new Bundle();
        data.putString("path", saved.getPath());
        data.putString("contentType", "application/pdf");
        // A receiver built with result code -1 and a bundle holding path and contentType opens the
        // file through openFile, and exactly one view intent reaches the application.
        new DocumentOpenerResultReceiver(app, -1, data).openFile();
        assertEquals(Intent.ACTION_VIEW, shadowOf((Application) app).getNextStartedActivity().getAction());
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    @Test
    public void aRowViewReusedForADocumentNeitherCachedNorPendingShowsNoBadgeAndItsLongPressDeletesNothing() throws Exception {
        // An empty file at the cache path is enough for document 7001 to show the image2 badge on
        // its row.
        File cached = new File(ExternalCacheData.getInstance().getFullPath(USER_PDF));
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        ManualDetailActivity a = Robolectric.buildActivity(ManualDetailActivity.class).setup().get();
        LinearLayout list = a.findViewById(R.id.ll_document_list);
        Map<String, Documento> docs = new HashMap<>();
        docs.put("0", documento(7001));
        docs.put("1", documento(7002));
        // The adapter's data is one map whose entries sit under the keys "0" and "1", documents
        // 7001 and 7002.
        SimpleAdapterDocuments adapter = new SimpleAdapterDocuments(a, Collections.singletonList(docs), R.layout.continer_items_list_item,
                new String[]{"nombreArchivo", "getIdioma"}, new int[]{R.id.image1, R.id.text1}, null, new DocumentDeleteManagerResultReceiver(a, list));

        View row = adapter.getView(0, null, list);
        list.addView(row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image2).getVisibility());
        // Rebinding the same view to 7002, neither cached nor pending, hides the badge, and a long
        // press then leaves 7001's file in place, so the reused view keeps nothing from its first
        // document.
        adapter.getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.image2).getVisibility());
        row.performLongClick();
        assertTrue(cached.isFile());
    }

    /**
     * Builds a Documento from the cursor selectDocumento returns, moved to its first row; the
     * cursor is closed once the object holds the data.
     */
    private Documento documento(long id) {
        Cursor c = DataBaseManager.getInstance(app).selectDocumento(id);
        c.moveToFirst();
        Documento d = new Documento(c);
        c.close();
        return d;
    }

    /** Runs the reconnect's download of doc and returns what its notification then says. */
    private String downloadInBackground(Documento doc) {
        // Clearing notifications first makes get(0) the one this download posts; execute runs on
        // this thread with setUp's executor, and idling delivers what it posts to the main looper.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.cancelAll();
        new GetDocumentFromInetNoVisual(app, doc, new DocumentDownloaderManagerResultReceiver(app)).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString();
    }

    /**
     * Returns the first child whose text1 label equals text, and fails the test when none does.
     */
    private static View row(LinearLayout list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (text.equals(((TextView) v.findViewById(R.id.text1)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + text);
    }
}
