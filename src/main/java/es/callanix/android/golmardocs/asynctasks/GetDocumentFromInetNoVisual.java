/*
 * Downloads a Documento into the external cache in the background and reports progress and the
 * outcome through a status-bar notification instead of a dialog. onPreExecute takes the link, the
 * cache name and the id only from a Documento. It posts a pending notification with a random id.
 * When offline, it answers the listener from the cache, shows a connection error and cancels.
 * doInBackground downloads through connectTo and copyInputStreamToFile into a temp file, renames
 * it only when complete, and rewrites the notification on each failure. onPostExecute, which runs
 * only when the task was not cancelled, calls the listener and turns the notification into a
 * tap-to-open success message with sound and vibration.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import es.callanix.android.golmardocs.MainActivity;
import es.callanix.android.golmardocs.OpenDocumentActity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.DocumentoStatus;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.modelview.NotificationMessage;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.SSLException;

/**
 * The execute parameters are never read, progress values are chunk counts sent as strings, and the
 * result is always null.
 */
public class GetDocumentFromInetNoVisual extends AsyncTask<String, String, String> {

    private InputStream inputStream = null;

    private File file;
    private File file_temp;
    /**
     * Lets onProgressUpdate change the notification only once per task.
     */
    private boolean firstTime = true;
    private int length;
    private HttpURLConnection urlConnection;

    String link = "";
    String fileName = "";
    private String mime;
    /**
     * A single notification shared by every lifecycle method. Each update replaces its text and
     * icon.
     */
    private NotificationMessage message;

    private Object codigo;
    private ObjectListenerResult listener;
    private Context context;
    private DocumentoStatus documentoStatus;
    private ExternalCacheData cacheData;

    public GetDocumentFromInetNoVisual(Context ctx, Object mCodigo, ObjectListenerResult mListener) {
        // Mensajes si se pretende sin usar listener
        super();
        listener = mListener;
        if (listener==null)
            // Pues te esperas a que se cargue el documento al 100%
            Log.d(ctx.getClass().toString(),"WARNING!! Deberias usar ObjectListenerResult en lugar de ObjectListener");
        codigo = mCodigo;
        context = ctx;
    }

    @Override
    protected void onPreExecute() {

        System.setProperty("java.net.useSystemProxies", "true");
        documentoStatus = new DocumentoStatus();

        // Only a Documento is handled. Any other code leaves link and fileName empty.
        if (codigo instanceof Documento){
            link = ((Documento) codigo).getLink();
            fileName = ((Documento) codigo).getNombreCache();
            documentoStatus.setIdDocumento(((Documento) codigo).getId());
        }

        cacheData = ExternalCacheData.getInstance();
        file = new File(cacheData.getFullPath(fileName));
        file_temp = new File(cacheData.getFullPath("__TEMP__" + fileName));
        mime = getMimeType(file.getAbsolutePath());

        Random r = new Random();
        int max = NotificationMessage.NOTIFICATION_ID+1000;
        int min = NotificationMessage.NOTIFICATION_ID+100;
        // nextInt(901) yields 0 to 900. Adding min places the id between NOTIFICATION_ID+100 and
        // NOTIFICATION_ID+1000 inclusive, so concurrent downloads usually get separate
        // notifications.
        int notificationId = r.nextInt(max - min + 1) + min;

        message = new NotificationMessage(context, MainActivity.class, notificationId);
        message.setIcon(android.R.drawable.stat_notify_sync);
        // Posted before the online check, so the offline path below only has to rewrite it as a
        // connection error.
        message.showNotification(fileName, context.getString(R.string.asynctasks_download_document_pending));

        if (!Utiles.isOnline(context)) {
            // No hay conexion a internet
            if (listener!=null) {
                Bundle b=new Bundle();
                b.putString("path",link);
                b.putString("contentType","");
                // When offline, a cached file gives RESULT_OK with a "result" text, the local path
                // and the guessed MIME type. A missing file gives RESULT_CANCELED and records the
                // request for later.
                int resultCode=Activity.RESULT_CANCELED;
                if (file.exists()) {
                    resultCode=Activity.RESULT_OK;
                    b.putString("result",context.getString(R.string.asynctasks_download_document_already_downloaded,file.getName()));
                    b.putString("path",file.getAbsolutePath());
                    b.putString("contentType",mime);
                } else {
                    // Grabamos la solicitud de descarga
                    documentoStatus.setDataToDB(DataBaseManager.getInstance(context));
                }
                listener.onRemoteCallCancelled(resultCode, b);
            }
            message.setIcon(android.R.drawable.stat_sys_warning);
            message.updateMessage(context.getString(R.string.asynctasks_downloading_data_error_connection));
            // Cancelling here makes doInBackground take its isCancelled() branch without touching
            // the network, and AsyncTask skips onPostExecute.
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            Log.d("LINK", link);
            Log.d("FILENAME", fileName);
            try {
                // Si el archivo existe, no lo bajamos
                if (!file.exists()) {
                    // Grabamos la solicitud de descarga
                    documentoStatus.setDataToDB(DataBaseManager.getInstance(context));

                    // Intentamos conectarnos
                    int responseCode = connectTo(link);
                    Log.d("RESPONSECODE", responseCode + " -> " + link);

                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        mime = urlConnection.getContentType();
                        urlConnection.connect();
                        inputStream = urlConnection.getInputStream();
                        // getContentLength returns -1 when the header is absent.
                        length = urlConnection.getContentLength();

                        Boolean showBarMessage = true;
                        // The threshold is a string setting compared directly with Content-Length.
                        // A length of -1 never exceeds a non-negative threshold, so downloads of
                        // unknown size proceed.
                        if (Utiles.isMobile(context) && SettingsStorage.GetSyncOnlyWiFi(context) && Integer.valueOf(SettingsStorage.GetSyncActionMinDataLengthToSwitchToWiFi(context)) < length) {
                            // Si el usuario ha elegido no solicitar la descarga de datos, salimos
                            showBarMessage = false;
                            // The copy loop then writes nothing, so the else branch below runs
                            // with showBarMessage false. That branch shows the wait-for-Wi-Fi text
                            // and removes the notification after 5000 ms.
                            cancel(true);
                        }

                        copyInputStreamToFile(inputStream, file_temp);
                        // The file is renamed only when the bytes written equal Content-Length, or,
                        // with the header absent (-1), when the copy ended neither failed nor
                        // cancelled. Otherwise the task is cancelled, keeping the warning shown.
                        if (file_temp.length() == length || (length == -1 && !isCancelled())) {
                            file_temp.renameTo(file);
                            documentoStatus.setStatusDownloaded();
                            documentoStatus.updateDataToDB(DataBaseManager.getInstance(context));
                        } else {
                            // Cancelling keeps onPostExecute from running, so the warning set here
                            // is not overwritten by the cancel message there.
                            cancel(true);
                            if (showBarMessage) {
                                message.setIcon(android.R.drawable.stat_sys_warning);
                                message.updateMessage(context.getString(R.string.asynctasks_downloading_data_error_incomplete));
                            } else {
                                message.updateMessage(context.getString(R.string.asynctasks_downloading_datadownload_when_wifi_available));
                                message.cancelNotificationAfterTime(5000);
                            }
                        }

                    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        // A 404 or any other non-200 status, including -1 from a failed connect,
                        // leaves the cache file missing. onPostExecute then takes its cancelled
                        // branch.
                        if (codigo instanceof Producto) {
                        }
                    }
                }

            } catch (IOException e) {
                // Here IOException comes from getInputStream and the reads before the copy.
                // connectTo catches its own errors.
                cancel(true);
                message.setIcon(android.R.drawable.stat_sys_warning);
                message.updateMessage(context.getString(R.string.asynctasks_downloading_data_error));
                e.printStackTrace();
            }
        }else{
            message.setIcon(android.R.drawable.stat_sys_warning);
            message.updateMessage(context.getString(R.string.asynctasks_downloading_data_error_cancelled));
        }
        // Runs on every path, including the cancelled branch, where urlConnection is still null.
        if (urlConnection != null) {
            urlConnection.disconnect();
        }

        return null;
    }
    
    /**
     * Returns the HTTP status, or -1 if any exception occurs. The request is sent by
     * getResponseCode, and the connection is stored for doInBackground.
     */
    private int connectTo(String mLink){
        
        try {
        	Log.d("Connecting to", mLink);
        	
            URL url = new URL (mLink);

            String USER_AGENT = "Mozilla/5.0";

            urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            // optional default is GET
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);
            return urlConnection.getResponseCode();
            
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        } catch (ProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        return -1;
    }
    
    /**
     * Reached only when the task was not cancelled. The success branch casts codigo to Documento,
     * which matches onPreExecute resolving only that type.
     */
    protected void onPostExecute(String v) {

        try {
        	
            if (inputStream != null) {
                inputStream.close();
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Success only when the document is in the cache. A link that failed to connect or did
        // not answer 200 takes the cancelled branch.
        if (listener != null) {
            if (file.exists()) {
                Bundle b = new Bundle();
                b.putString("result", context.getString(R.string.asynctasks_downloading_datadownload_success, file.getName()));
                b.putString("path", file.getAbsolutePath());
                b.putString("contentType", mime);
                listener.onRemoteCallComplete(Activity.RESULT_OK, b);

                Bundle bD = new Bundle();
                bD.putString("tipoCodigo", "Documento");
                // The id is passed both as a long and as a string in the bundle given to the
                // notification's "Open" action for OpenDocumentActity.
                bD.putLong("_id", ((Documento) codigo).getId());
                bD.putString("_id_str", String.valueOf(((Documento) codigo).getId()));
                message.startActivity(OpenDocumentActity.class, "Open", bD);
                message.setIcon(android.R.drawable.stat_sys_download_done);
                message.updateMessage(context.getString(R.string.asynctasks_downloading_datadownload_success_message));

                Utiles.playNotificationSound(context);
                Utiles.vibrate(context);

            } else {

                // Reached when the task was not cancelled and still produced no file, for example
                // on a 404 response.
                Bundle b = new Bundle();
                b.putString("result", context.getString(R.string.asynctasks_downloading_datadownload_cancel, file.getName()));
                b.putString("path", file.getAbsolutePath());
                b.putString("contentType", mime);

                listener.onRemoteCallComplete(Activity.RESULT_CANCELED, b);

                message.setIcon(android.R.drawable.stat_sys_warning);
                message.updateMessage(context.getString(R.string.asynctasks_downloading_datadownload_cancel_message));
            }
        }
    }

    /**
     * Closes both streams whatever happens. Any error during writing or closing cancels the task,
     * which keeps onPostExecute from running.
     */
    private void copyInputStreamToFile( InputStream in, File file_ ) {

        OutputStream out = null;
        
        try {
        	
        	// Intento de escritura en el directorio cache de la app

            out = new FileOutputStream(file_);

            byte[] buf = new byte[1024];
            int len;
            int i = 0;

            while (!isCancelled() && ((len = in.read(buf)) > 0)) {
            	
                out.write(buf, 0, len);
                
                // Actualización de la progressBar.
                // para que funcione, se debe actualizar la progress con el numero de veces que entra
                // esto sera el progrès, y cuando acabe, el máximo.
                publishProgress( String.valueOf(i) );
                // i counts chunks, not bytes, and the first value published is 0. onProgressUpdate
                // only uses the first call.
                i++;

            }

        } catch (SSLException e) {
            e.printStackTrace();
            cancel(true);
        } catch (IOException e) {
            e.printStackTrace();
            cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
            cancel(true);
        } finally {
        	
            try {
                if (out!=null) out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                cancel(true);
            }
            
        }
    }
    
    @Override
    protected void onProgressUpdate(String... values) {

        // The notification changes only on the first chunk. Later progress values are ignored, and
        // so is any that arrives once the task is cancelled, so a warning set then stays.
        if ( firstTime && !isCancelled() ) {
            firstTime = false;
            message.setIcon(android.R.drawable.stat_sys_download);
            message.updateMessage(context.getString(R.string.asynctasks_downloading_data_in_progress_message));
        }

    }

    /**
     * Looks up the MIME type by the path's extension through MimeTypeMap. It returns null when the
     * extension maps to no type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    
}
