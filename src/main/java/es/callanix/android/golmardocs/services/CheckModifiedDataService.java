/*
 * Runs one background check for changed web data. onStartCommand launches
 * GetCurrentDataOnWebATNoVisual with a CallanixResultReceiver that points back at this service,
 * and shows a progress notification and a toast. The task's outcome comes back through
 * onReceiveResult. On success the response text is hashed and looked up in ExternalCacheData: a
 * hit counts as no change, while a miss drives a dialog or update according to the settings, plus
 * a per-manual comparison against the local database. The serviceNotification field is set in
 * onStartCommand and updated by both result branches, and each of those branches ends with
 * stopSelf.
 */
package es.callanix.android.golmardocs.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import es.callanix.android.golmardocs.AlertMessageActivity;
import es.callanix.android.golmardocs.MainActivity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.UpdateWebDataActivity;
import es.callanix.android.golmardocs.asynctasks.GetCurrentDataOnWebATNoVisual;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.helper.CallanixResultReceiver;
import es.callanix.android.golmardocs.helper.ParseJson;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.modelview.NotificationMessage;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;
import es.callanix.android.golmardocs.storage.Storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckModifiedDataService   extends Service
                                        implements CallanixResultReceiver.Receiver{
    /**
     * Notification shared by onStartCommand and onReceiveResult. The final message reuses it
     * instead of posting a new one, so it must be assigned before any result is handled.
     */
    NotificationMessage serviceNotification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        CallanixResultReceiver resultReceiver;
        // The Handler is created on the thread running onStartCommand, which for a service is the
        // main thread.
        resultReceiver = new CallanixResultReceiver(new Handler());
        resultReceiver.setReceiver(this);

        GetCurrentDataOnWebATNoVisual getData = new GetCurrentDataOnWebATNoVisual
                (this, resultReceiver);
        // The fetch runs asynchronously, so this method returns without waiting for it; the
        // outcome arrives later through the receiver.
        getData.execute();

        serviceNotification = new NotificationMessage(getApplicationContext(), MainActivity.class);
        serviceNotification.showNotification(getApplicationContext().getString(R.string.app_name_gd),
                getApplicationContext().getString(R.string.services_checking_new_data));

        Toast.makeText(getApplicationContext(),getApplicationContext()
                .getString(R.string.services_checking_new_data), Toast.LENGTH_LONG).show();

        // START_NOT_STICKY means that if the process is killed before the check finishes, the
        // system does not restart the service to retry it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it only runs when started.
        return null;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // Only RESULT_OK and RESULT_CANCELED call stopSelf; any other code is ignored and leaves
        // the service running.
        switch (resultCode) {
            case Activity.RESULT_OK:

                // The check time is saved before the data is compared, so a successful fetch
                // counts as a check whether or not anything changed.
                Storage.SetLastCheckUpdate(this, System.currentTimeMillis());

                // This raw response text is both the hash input and the JSON parsed further down.
                String result = resultData.get("result").toString();

                ExternalCacheData cacheData = ExternalCacheData.getNewInstance();
                String shaName = Utiles.sha256(result);

                // The cache name is the SHA-256 of the whole response plus "__" plus
                // JSON_FILE_NAME. An existing entry under that name is treated as unchanged data,
                // and a difference of even one character in the response gives a different name.
                if (cacheData.existInCache(shaName + "__" + ExternalCacheData.JSON_FILE_NAME)) {

                    // DATOS SIN CAMBIOS

                    if (SettingsStorage.GetNotifyMessageNoNewData(getApplicationContext())) {
                        Intent i = new Intent(this, AlertMessageActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service
                        // context, which has no task of its own.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("title", getApplicationContext()
                                .getString(R.string.services_checking_new_data_result_no_changes_title));
                        i.putExtra("message", getApplicationContext()
                                .getString(R.string.services_checking_new_data_result_no_changes_message));
                        // The changes dialog below sends 0 for neutral and 1 for affirmative and
                        // negative. This no-change dialog instead sends the OK string id as
                        // neutral and 0 for the other two.
                        i.putExtra("neutralButton", android.R.string.ok);
                        i.putExtra("afirmativeButton", 0);
                        i.putExtra("negativeButton", 0);
                        i.putExtra("icon", R.drawable.ic_cloud_sync_white);
                        startActivity(i);
                    }

                    serviceNotification.updateMessage(getApplicationContext()
                                    .getString(R.string.services_checking_new_data_result_no_changes_message));
                    // The notification is removed after 5000 ms, the same delay used in the error
                    // branch.
                    serviceNotification.cancelNotificationAfterTime(5000);


                } else {

                    // DATOS CON CAMBIOS (DATOS NUEVOS!!!)

                    if (SettingsStorage.GetNotifyMessageNewData(getApplicationContext())) {
                        Intent i = new Intent(this, AlertMessageActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("title", getApplicationContext()
                                .getString(R.string.services_checking_new_data_result_changes_title));
                        i.putExtra("message", getApplicationContext()
                                .getString(R.string.services_checking_new_data_result_changes_message));
                        i.putExtra("neutralButton", 0);
                        i.putExtra("afirmativeButton", 1);
                        i.putExtra("negativeButton", 1);
                        i.putExtra("icon", R.drawable.ic_cloud_sync_white);

                        // The dialog appears only with ACTION_ASK. ACTION_DO_UPDATE skips it and
                        // opens UpdateWebDataActivity directly, and ACTION_NOTHING does neither.
                        // The else branch repeats the direct update, so ACTION_DO_UPDATE still
                        // works when the new-data message setting is off.
                        if(SettingsStorage.GetSyncActionOnNewData(getApplicationContext())
                                .equals(SettingsStorage.ACTION_ASK)){
                            startActivity(i);
                        }else if(SettingsStorage.GetSyncActionOnNewData(getApplicationContext())
                                .equals(SettingsStorage.ACTION_DO_UPDATE)){
                            startActivity(new Intent(getApplicationContext(), UpdateWebDataActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }else {
                        if (SettingsStorage.GetSyncActionOnNewData(getApplicationContext())
                                .equals(SettingsStorage.ACTION_DO_UPDATE)) {
                            startActivity(new Intent(getApplicationContext(), UpdateWebDataActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }

                    // MANUALES NUEVOS o ACTUALIZADOS
                    JSONArray jArray = null;
                    ArrayList<Manual> manuals = new ArrayList<>();
                    ArrayList<Manual> newManuals = new ArrayList<>();
                    ArrayList<Manual> updatedManuals = new ArrayList<>();

                    // Parsea los datos
                    try {
                        // On a JSONException the stack trace is printed and jArray stays null when
                        // it is handed to ParseJson.
                        jArray = new JSONArray(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DataBaseManager manager = DataBaseManager.getInstance(this);
                    ParseJson parseJson = new ParseJson(null, jArray);
                    parseJson.setManualsDataTo(manuals);

                    // A budget of per-manual notifications shared by new and updated manuals, so
                    // at most three are posted per check. newManuals and updatedManuals still
                    // collect every match.
                    int maxNotified = 3;

                    for(Manual m: manuals){
                        // The first lookup is by id; no row means the manual is new to the local
                        // database.
                        Cursor c = manager.selectManual(m.getId());

                        if(c.getCount() <= 0){
                            // Nuevo manual encontrado

                            newManuals.add(m);

                            if(maxNotified > 0) {
                                notifyNewManual(m);
                                maxNotified--;
                            }
                        }
                        // The cursor is closed before c is reused for the lookup by code.
                        c.close();

                        // The second lookup, by code, runs regardless of the first. A manual with
                        // no row for its id can therefore also be counted as updated if a row with
                        // its code exists.
                        c = manager.selectManual(m.getCodigo());

                        // Existe un manual con ese código
                        if(c.getCount() > 0){
                            c.moveToFirst();

                            // Compara versiones
                            String newVersionStr = m.getVersion().
                                    replaceAll("[A-Za-z._]","");

                            Log.d(this.getClass().toString(), "NewVersion In: " + newVersionStr);

                            // Letters, dots and underscores have been stripped, and the digits are
                            // right-padded with zeros to four characters; only the first four are
                            // used afterwards. For example, "v1.2.3" becomes "123" and then
                            // "1230".
                            while(newVersionStr.length() < 4){
                                newVersionStr = newVersionStr + "0";
                            }

                            // The lookahead "(?!^)" splits between every character, giving an
                            // array of one-digit strings.
                            String[] newVersionStrArr = newVersionStr.split("(?!^)");
                            // Digits are reordered as third, fourth, first, second before parsing,
                            // so the last two digits weigh most. For example, "1230" becomes
                            // "3012", i.e. 3012, and "1205" becomes "0512", i.e. 512.
                            int newVersion = Integer
                                    .valueOf(newVersionStrArr[2] + newVersionStrArr[3] +
                                            newVersionStrArr[0] + newVersionStrArr[1]);

                            String oldVersionStr = c.getString(c
                                    .getColumnIndex("version"));

                            Log.d(this.getClass().toString(), "OldVersion In: " + oldVersionStr);

                            // The stored version goes through the same strip, pad and reorder
                            // steps, so the two numbers can be compared.
                            oldVersionStr = oldVersionStr.
                                    replaceAll("[A-Za-z._]","");

                            while(oldVersionStr.length() < 4){
                                oldVersionStr = oldVersionStr + "0";
                            }

                            String[] oldVersionStrArr = oldVersionStr.split("(?!^)");
                            int oldVersion = Integer
                                    .valueOf(oldVersionStrArr[2] + oldVersionStrArr[3] +
                                            oldVersionStrArr[0] + oldVersionStrArr[1]);

                            // Only a strictly higher number counts as an update; equal versions
                            // are skipped.
                            if(newVersion > oldVersion){
                                updatedManuals.add(m);

                                if(maxNotified > 0) {
                                    notifyUpdatedManual(m);
                                    maxNotified--;
                                }
                            }
                        }

                        c.close();

                    }

                    // After the loop the service notification switches to an action that opens
                    // UpdateWebDataActivity, with a warning icon. This happens however many
                    // manuals turned out new or updated, including none.
                    serviceNotification.startActivity(UpdateWebDataActivity.class,
                            getApplicationContext()
                                    .getString(R.string.services_checking_new_data_result_changes_message_action));
                    serviceNotification.setIcon(android.R.drawable.stat_sys_warning);
                    serviceNotification.updateMessage(getApplicationContext()
                                    .getString(R.string.services_checking_new_data_result_changes_message_action_message));

                    // Sound and vibration are played once for the whole check, in addition to
                    // those from each per-manual notification.
                    Utiles.playNotificationSound(getApplicationContext());
                    Utiles.vibrate(getApplicationContext());

                }

                stopSelf();
                break;
            case Activity.RESULT_CANCELED:

                // A failed fetch leaves the last-check time untouched; the notification shows an
                // error and is cancelled after 5000 ms.
                serviceNotification.updateMessage(getApplicationContext()
                                .getString(R.string.services_checking_new_data_result_changes_message_error));
                serviceNotification.cancelNotificationAfterTime(5000);
                
                stopSelf();
                break;
            default:
                break;
        }
    }

    /**
     * Notifica al usuario que se ha encontrado un manual nuevo.
     * @param m Instancia manual nueva
     */
    private void notifyNewManual(Manual m){
        // The id is NOTIFICATION_ID plus the manual id cast to int, so manual 7 gets
        // NOTIFICATION_ID + 7. notifyUpdatedManual builds the same id for the same manual.
        NotificationMessage notification = new NotificationMessage(getApplicationContext(),
                CheckModifiedDataService.class,
                NotificationMessage.NOTIFICATION_ID + (int)(m.getId()));

        notification.openUrl(m.getLink());
        notification.setIcon(R.drawable.ic_link);

        notification.showNotification(getApplicationContext()
                        .getString(R.string.services_new_reference_found),
                m.getReferencia());

        // Every call plays a sound and vibrates, so these methods can add up to three alerts per
        // check, as capped by maxNotified.
        Utiles.playNotificationSound(getApplicationContext());
        Utiles.vibrate(getApplicationContext());

    }

    /**
     * Notifica al usuario que el manual ha cambiado.
     * @param m Instancia manual que ha cambiado
     */
    private void notifyUpdatedManual(Manual m){
        // Uses the same id scheme, link and icon as notifyNewManual; only the title string
        // differs.
        NotificationMessage notification = new NotificationMessage(getApplicationContext(),
                CheckModifiedDataService.class,
                NotificationMessage.NOTIFICATION_ID + (int)(m.getId()));

        notification.openUrl(m.getLink());
        notification.setIcon(R.drawable.ic_link);

        notification.showNotification(getApplicationContext()
                        .getString(R.string.services_updated_reference_found),
                m.getReferencia());

        Utiles.playNotificationSound(getApplicationContext());
        Utiles.vibrate(getApplicationContext());
    }

}
