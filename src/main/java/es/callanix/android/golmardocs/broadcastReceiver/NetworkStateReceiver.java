/*
 * Starts background downloads of documents still marked pending when a connectivity broadcast
 * reports a connection, doing so once per connection. onReceive reads the network snapshot from
 * the intent and waits briefly for it to report connected. It then checks the sync settings before
 * acting. The static firstConnect flag is shared by every instance: it lets only the first
 * connected broadcast start downloads, and a later disconnected broadcast re-arms it. Each pending
 * Documento gets its own GetDocumentFromInetNoVisual task, and all of them report to one
 * DocumentDownloaderManagerResultReceiver.
 */
package es.callanix.android.golmardocs.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import es.callanix.android.golmardocs.asynctasks.GetDocumentFromInetNoVisual;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.DocumentoStatus;
import es.callanix.android.golmardocs.receivers.DocumentDownloaderManagerResultReceiver;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver
{
    /**
     * Static, so it keeps its value across receiver instances; true means the next connected WiFi
     * or mobile broadcast may start downloads.
     */
    private static boolean firstConnect = true;

    /**
     * Milliseconds that must pass after firstTimeConnect before a disconnected broadcast can reset
     * firstConnect.
     */
    private static Long PERIODO_UPDATE = 1000L;

    /**
     * Taken when this receiver object is constructed, not when a connection is seen.
     */
    private Long firstTimeConnect = System.currentTimeMillis();

    boolean wifiState, mobileState;
    DataBaseManager manager;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d(getClass().toString(), "Acción -> " + intent.getAction());

        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Both flags are false when the intent carries no network info, which sends control to the
        // final else branch.
        wifiState = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        mobileState = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

        // Give the connection a short time to come up before deciding
        if (networkInfo != null) {
            // At most 5 waits of 200 ms, so onReceive blocks for up to about one second; the loop
            // stops early once isConnected returns true.
            int times = 5;
            while (!networkInfo.isConnected() && times > 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) { e.printStackTrace(); }
                times--;
                Log.d(getClass().toString(), "Times = " + times);
            }
        }

        // Nothing runs only when WiFi-only sync is on, the network is mobile and the size setting
        // equals DOWNLOAD_ALL_BY_WIFI. For example, with WiFi-only on over WiFi, mobileState is
        // false, so the block still runs.
        if (!SettingsStorage.GetSyncOnlyWiFi(context) || !(mobileState && SettingsStorage.GetSyncActionMinDataLengthToSwitchToWiFi(context).equals(SettingsStorage.DOWNLOAD_ALL_BY_WIFI))) {

            if ((networkInfo != null && networkInfo.isConnected() && firstConnect) && wifiState) {

                Log.d(getClass().toString(), "Network WiFi");

                // Cleared before downloading so that further connected broadcasts do not start the
                // same pass again.
                firstConnect = false;

                manager = DataBaseManager.getInstance(context);

                ArrayList<Documento> listaPendientes;
                listaPendientes = DocumentoStatus.getPendingDocumentsList(manager);

                // One result receiver is shared by every task in this pass; an empty pending list
                // starts no task, but firstConnect stays false.
                DocumentDownloaderManagerResultReceiver docManager = new DocumentDownloaderManagerResultReceiver(context);
                for (Documento documento : listaPendientes) {
                    GetDocumentFromInetNoVisual getDocumentFromInet = new GetDocumentFromInetNoVisual(context, documento, docManager);
                    getDocumentFromInet.execute();
                }

                // The SSID is only logged; it does not affect the downloads.
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wm.getConnectionInfo();
                String ssid = wInfo.getSSID();
                Log.d(getClass().toString(), "SSID es :" + ssid);
            }
            else if ((networkInfo != null && networkInfo.isConnected() && firstConnect) && mobileState) {

                Log.d(getClass().toString(), "Network MOBILE");

                firstConnect = false;

                manager = DataBaseManager.getInstance(context);

                ArrayList<Documento> listaPendientes;
                listaPendientes = DocumentoStatus.getPendingDocumentsList(manager);

                DocumentDownloaderManagerResultReceiver docManager = new DocumentDownloaderManagerResultReceiver(context);
                for (Documento documento : listaPendientes) {
                    GetDocumentFromInetNoVisual getDocumentFromInet = new GetDocumentFromInetNoVisual(context, documento, docManager);
                    getDocumentFromInet.execute();
                }
            }
            else {
                Log.d(getClass().toString(), "No Network");
                // A null network info leaves firstConnect untouched. Example: with
                // firstTimeConnect 5000, a disconnect at 6200 passes 5000 + 1000 < 6200 and
                // re-arms the flag.
                if (networkInfo != null && !networkInfo.isConnected()) {
                    Long now = System.currentTimeMillis();
                    if (firstTimeConnect + PERIODO_UPDATE < now) {
                        Log.d(getClass().toString(), "reseting Network time firstime");
                        firstConnect = true;
                    }
                }
            }
        }
    }
}
