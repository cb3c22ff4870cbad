/*
 * Downloads the file behind a Documento, a Producto link or a plain URL string into the external
 * cache, shows a progress dialog while it does so, and reports the result to an
 * ObjectListenerResult. onPreExecute works out the link and the cache file names from the code
 * object. When the device is online it shows the dialog; when offline it answers the listener at
 * once from the cache and cancels the task. doInBackground skips the network if the cache file
 * already exists. Otherwise it fetches through connectTo and copyInputStreamToFile into a temp
 * file, which is renamed only when the download is complete. A DocumentoStatus row is first saved
 * as a pending request and is later marked as downloaded.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import es.callanix.android.golmardocs.MainActivity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.DocumentoStatus;
import es.callanix.android.golmardocs.model.Producto;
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

/**
 * The execute parameters are never read, progress values are kilobyte counts sent as strings, and
 * doInBackground always returns null.
 */
public class GetDocumentFromInet extends AsyncTask<String, String, String> {
    /**
     * Kept as a field so that onPostExecute can close it after the background copy has finished.
     */
    private InputStream inputStream = null;

    private File file;
    private File file_temp;
    private ProgressDialog progressDialog;
    /**
     * Content-Length of the response, or -1 when the server sends none. onProgressUpdate also uses
     * it for the dialog maximum in KB.
     */
    private int length;
    /**
     * Set by connectTo and read by doInBackground, which disconnects it at its end.
     */
    private HttpURLConnection urlConnection;

    String link = "";
    String fileName = "";
    private String mime;

    /**
     * Bundle sent with RESULT_ONLY_WIFI when a large download is refused on mobile data. Its
     * "path" is set to the link just before it is posted.
     */
    private Bundle respuestaOnlyWifi; 
    private int respuestaOnlyWifiCode = MainActivity.RESULT_ONLY_WIFI;
    /**
     * Handler() binds to the Looper of the thread that builds the task, so the post from
     * doInBackground runs on that thread. Construct the task on the main thread.
     */
    private Handler uiHandler = new Handler();

    private Object codigo;
    private ObjectListenerResult listener;
    private Context context;
    private DocumentoStatus documentoStatus;
    private ExternalCacheData cacheData;

    /**
     * codigo may be a Documento, a Producto or a String. Any other type leaves link and fileName
     * empty.
     */
    public GetDocumentFromInet(Context ctx, Object mCodigo, ObjectListenerResult mListener) {
        // Se recomienda indicar el listener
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
        respuestaOnlyWifi= new Bundle();
        respuestaOnlyWifi.putString("path", link);
        respuestaOnlyWifi.putString("contentType", "");
        documentoStatus = new DocumentoStatus();

        // Only a Documento supplies its own cache name and sets the document id on the status row.
        if (codigo instanceof Documento){
            link = ((Documento) codigo).getLink();
            fileName = ((Documento) codigo).getNombreCache();
            documentoStatus.setIdDocumento(((Documento) codigo).getId());
        }
        if (codigo instanceof Producto){
            link = ((Producto) codigo).getLink();
            // Nombre de archivo a guardar en cache
            String[] fileNameArr = link.split("/");
            fileName = fileNameArr[fileNameArr.length - 1];
        }
        if (codigo instanceof String){
            // En otro caso se trata de un link indicado directamente
            link = (String) codigo;
            // Nombre de archivo a guardar en cache
            String[] fileNameArr = link.split("/");
            fileName = fileNameArr[fileNameArr.length - 1];
        }

        cacheData = ExternalCacheData.getInstance();
        file = new File(cacheData.getFullPath(fileName));
        // The temp file sits in the same cache directory under a prefixed name, so a partial
        // download never takes the name that file.exists() checks.
        file_temp = new File(cacheData.getFullPath("__TEMP__" + fileName));
        // This first guess comes from the file extension and may be null. On a 200 response it is
        // replaced by the server's Content-Type.
        mime = getMimeType(file.getAbsolutePath());

        if (Utiles.isOnline(context)) {
            progressDialog = new ProgressDialog( context);
            progressDialog.setTitle(context.getString(R.string.asynctasks_downloading_data_start));
            progressDialog.setMessage(context.getString(R.string.asynctasks_downloading_data_start_message));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                GetDocumentFromInet.this.cancel(true);
                }
            });
            // The button calls cancel(true). That interrupts the background thread, and the copy
            // loop stops at its next isCancelled() check. onCancelled then dismisses the dialog.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new  DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.setMessage(context.getString(R.string.cancel_body_process));
                    cancel(true);
                }
            });
            progressDialog.show();
        } else {
            // No hay conexión a internet
            if (listener != null) {
                Bundle b = new Bundle();
                b.putString("path", link);
                b.putString("contentType", "");
                // When offline with the file cached, the listener gets RESULT_OK with the local
                // path and the guessed MIME type. When the file is missing, it gets
                // RESULT_CANCELED with the original link, and the request is recorded for a later
                // download.
                int resultCode = Activity.RESULT_CANCELED;
                if (file.exists()) {
                    documentoStatus.setStatusDownloaded();
                    documentoStatus.updateDataToDB(DataBaseManager.getInstance(context));
                    resultCode = Activity.RESULT_OK;
                    b.putString("path", file.getAbsolutePath());
                    b.putString("contentType", mime);
                } else {
                    // Grabamos la solicitud de descarga
                    documentoStatus.setDataToDB(DataBaseManager.getInstance(context));
                }
                listener.onRemoteCallCancelled(resultCode, b);
            }
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute. On this
            // path the listener therefore hears only onRemoteCallCancelled.
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(String... params) {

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

                // Any other status writes nothing, including -1 from a failed connect. The cache
                // file stays missing, so onPostExecute reports RESULT_CANCELED.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    mime = urlConnection.getContentType();
                    // connectTo's getResponseCode has already connected, so this call has no
                    // further effect.
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    length = urlConnection.getContentLength();

                    // The threshold is stored as a string and compared directly with
                    // Content-Length. For example, with a threshold of 1000000 and a length of
                    // 5000000 on mobile data with the Wi-Fi-only setting on, the download is
                    // refused. A length of -1 never exceeds a non-negative threshold, so downloads
                    // of unknown size go ahead.
                    int maxLength = Integer.valueOf(SettingsStorage.GetSyncActionMinDataLengthToSwitchToWiFi(context));

                    if (Utiles.isMobile(context) && SettingsStorage.GetSyncOnlyWiFi(context) && maxLength < length) {
                        // Si el usuario ha elegido no solicitar la descarga de datos, salimos

                        respuestaOnlyWifi.putString("path", link);
                        if (listener != null) {
                            // Las activities que usan esta clase, sólo permiten el uso de la UI en el
                            // hilo principal, por lo que se ha de lanzar la callback en el hilo principal
                            uiHandler.post(new Runnable() {
                                @Override
                                public  void run() {
                                    listener.onRemoteCallCancelled(respuestaOnlyWifiCode,respuestaOnlyWifi);
                                }
                            });
                        }
                        // cancel(true) does not leave the method. The copy loop sees isCancelled()
                        // before its first read, so the temp file stays empty, the length check
                        // below fails and nothing is renamed.
                        cancel(true);

                    }

                    copyInputStreamToFile(inputStream, file_temp);
                    // The file is renamed only when the bytes written equal Content-Length, or,
                    // with no Content-Length (-1), when the copy ended neither failed nor
                    // cancelled. Otherwise the temp file and a non-downloaded status are left.
                    if (file_temp.length() == length || (length == -1 && !isCancelled())) {
                        file_temp.renameTo(file);
                        documentoStatus.setStatusDownloaded();
                        documentoStatus.updateDataToDB(DataBaseManager.getInstance(context));
                    }

                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                	if (codigo instanceof Producto){
                	} 
                }            		
            } else {
                // Marcamos el documento como descargado
                documentoStatus.setStatusDownloaded();
                documentoStatus.updateDataToDB(DataBaseManager.getInstance(context));
            }

            Log.d(this.getClass().toString(), "Done");

        } catch (IOException e) {
        	e.printStackTrace();
        }
        // Runs after every branch, including after an IOException, whenever connectTo opened a
        // connection.
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
	    return null;
    }
    
    /**
     * Returns the HTTP status, or -1 if any exception occurs. The request is actually sent by
     * getResponseCode, and the urlConnection field is replaced on each call.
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
     * Reached only when the task was not cancelled, so the listener gets onRemoteCallComplete here
     * or onRemoteCallCancelled elsewhere, never both from a single cancel path.
     */
    protected void onPostExecute(String v) {

        try {

            if (inputStream != null) {
                inputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // RESULT_OK only when the document is in the cache. A failed download gets
        // RESULT_CANCELED.
        if (listener != null) {
            Bundle b = new Bundle();
            b.putString("path", file.getAbsolutePath());
            b.putString("contentType", mime);
            listener.onRemoteCallComplete(file.exists() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, b);
        }
        
        // The dialog exists here because only the online path avoids cancelling in onPreExecute.
        progressDialog.dismiss();
    }
    
    /**
     * Both streams are closed whatever happens. An error cancels the task, so the caller's check
     * keeps no broken file.
     */
    private void copyInputStreamToFile( InputStream in, File file_ ) {

        OutputStream out = null;

        try {
            out = new FileOutputStream(file_);

            // Reads in 1 KB chunks. The loop ends when read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int len;
            int i = 0;

            // Progress is the KB written so far, paired with setMax(length / 1024). The loop also
            // stops on a 0-byte read.
            while (!isCancelled() && ((len = in.read(buf)) > 0)) {
                out.write(buf, 0, len);
                // Actualización de la progressBar.
                i += len;
                publishProgress( String.valueOf(i / 1024) );
            }

        } catch (Exception e) {
            e.printStackTrace();
            cancel(true);

        } finally {
            try {
                if (out!=null) out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * AsyncTask calls this instead of onPostExecute after any cancel. The null check covers the
     * offline path, where no dialog was created.
     */
    @Override
    protected void onCancelled() {
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {

        // The first update switches the dialog to determinate with its maximum in KB. For example,
        // a length of 5242880 gives a max of 5120, and 2048 bytes written give a progress of 2. A
        // length of -1 gives a max of 0.
        if (progressDialog.isIndeterminate()) {
            progressDialog.setTitle(context.getString(R.string.asynctasks_downloading_data_start));
            String filenameShow = fileName;
            // Shows the text after the first underscore, so "12_manual.pdf" is shown as
            // "manual.pdf".
            if (fileName.indexOf("_") > -1)
            {
                filenameShow = fileName.substring((fileName.indexOf("_") + 1), fileName.length());
            }
            progressDialog.setMessage(context.getString(R.string.asynctasks_downloading_document_in_progress, filenameShow));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(length / 1024);
        }

        progressDialog.setProgress(Integer.valueOf(values [0]));

    }

    /**
     * Takes the extension from the path with MimeTypeMap and looks up its type. It returns null
     * when the extension maps to no type.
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
