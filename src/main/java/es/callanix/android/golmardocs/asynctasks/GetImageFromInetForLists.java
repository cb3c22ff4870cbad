/*
 * Thumbnail loader for list rows. For a Producto, it reads and caches the file named after
 * getLinkThumb but downloads from getLink; for Documento and String, both come from the same link.
 * onPreExecute derives both names and records in hayInternet whether the device is online; this
 * class never cancels itself. doInBackground reads the cache or downloads. onPostExecute then
 * resolves a fallback and may resize the view, but it does not put the drawable into the view. It
 * stores the drawable in a map keyed by product code and reports back through either an
 * ObjectListener or an ObjectListenerResult.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.interfaces.ObjectListener;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.Producto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;

public class GetImageFromInetForLists extends AsyncTask<String, String, String> {

    private HttpURLConnection urlConnection;

    private InputStream inputStream = null;
    private ObjectListener listener;
    /**
     * Set only by the ObjectListenerResult constructor, which also sets listener to null.
     */
    private ObjectListenerResult listenerR;
    private Drawable bckImage;
    private Object codigo;
    private View view;
    private ViewGroup.LayoutParams params;
    private int position;
    /**
     * Keyed by Producto code; it is null unless a map constructor is used.
     */
    private HashMap<String, Drawable> hashMapListDrawable = new HashMap<>();
    private ExternalCacheData cacheData;
    private Bitmap bitmap;
    /**
     * link is the address downloaded; linkFile is the thumbnail link, which differs from link only
     * for Producto.
     */
    private String link = "", linkFile = "";
    /**
     * fileNameFile is taken from linkFile and names the cache file that is read and written.
     */
    private String fileName = "", fileNameFile = "";
    private File file;

    /**
     * Computed on the UI thread in onPreExecute and read in doInBackground to decide whether to
     * try the network.
     */
    boolean hayInternet;

    public GetImageFromInetForLists(Object mCodigo, ObjectListener mListener, View mView) {
        this.listener = mListener;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = null;
        this.hashMapListDrawable = null;
    }

    public GetImageFromInetForLists(Object mCodigo, ObjectListener mListener, View mView, ViewGroup.LayoutParams mParams) {
        this.listener = mListener;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = mParams;
        this.hashMapListDrawable = null;
    }

    /**
     * The listener may be null; the map is then updated with no callback.
     */
    public GetImageFromInetForLists(Object mCodigo, @Nullable ObjectListener mListener, View mView, HashMap<String, Drawable> mHashMapListDrawable, int mPosition) {
        this.listener = mListener;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = null;
        this.hashMapListDrawable = mHashMapListDrawable;
        this.position = mPosition;
    }

    public GetImageFromInetForLists(Object mCodigo, ObjectListenerResult mListener, View mView, HashMap<String, Drawable> mHashMapListDrawable, int mPosition) {
        this.listenerR = mListener;
        this.listener = null;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = null;
        this.hashMapListDrawable = mHashMapListDrawable;
        this.position = mPosition;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.setProperty("java.net.useSystemProxies", "true");

        if (codigo instanceof Documento) {
            link = ((Documento) codigo).getLink();
            linkFile = link;
            fileName = ((Documento) codigo).getNombre();
            fileNameFile = fileName;
        }

        if (codigo instanceof Producto) {

            // For example, link ".../p/123.jpg" and thumb ".../th/123_t.jpg" give fileName
            // "123.jpg" and fileNameFile "123_t.jpg".
            linkFile = ((Producto) codigo).getLinkThumb();
            link = ((Producto) codigo).getLink();


            String[] images = link.split("/");
            String[] imagesFile = linkFile.split("/");
            fileName = images[images.length - 1];
            fileNameFile = imagesFile[imagesFile.length - 1];
        }
        if (codigo instanceof String) {
            link = (String) codigo;
            linkFile = link;
            String[] images = link.split("/");
            fileName = images[images.length - 1];
            fileNameFile = fileName;
        }

        Log.d("LINK", link);
        Log.d("LINK_TH", linkFile);
        Log.d("FILENAME", fileNameFile);

        cacheData = ExternalCacheData.getInstance();
        file = new File(cacheData.getFullPath(fileNameFile));


        // Being offline without a cached file does not cancel the task: doInBackground skips the
        // network, and onPostExecute falls back to the camera icon.
        if (Utiles.isOnline(view.getContext())) {
            hayInternet = true;
        } else {
            hayInternet = false;

            if (!file.exists()) {
                Log.d(this.getClass().toString(), "no hay conexi\u00f3n a inet y no existe el archivo");
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            bitmap = null;
            bckImage = null;

            // The cache lookup uses fileNameFile; the network is tried only when that file is
            // missing and hayInternet is true.
            if (!file.exists()) {

                if (hayInternet) {

                    Log.d("CONECTARINET", "No existe voy a buscarlo");

                    int responseCode = connectTo(link);

                    Log.d("RESPONSECODE", responseCode + " -> " + link);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        urlConnection.connect();

                        inputStream = urlConnection.getInputStream();
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                        // inSampleSize 4 turns a 1200x800 download into 300x200, and that reduced
                        // bitmap is cached under the thumbnail name.
                        bmOptions.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);

                        if (bitmap != null) {
                            cacheData.convertBitMapToFile(bitmap, cacheData.getFullPath(fileNameFile));
                            bckImage = new BitmapDrawable(Resources.getSystem(), bitmap);
                        }
                    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        // On 404, a Producto only checks for cached copies of its versions;
                        // nothing is downloaded here.
                        if (codigo instanceof Producto) {

                            String[] links = ((Producto) codigo).getImageLinkVersions();

                            // Va recorriendo las posibilidades disponibles
                            for (int i = 0; i < links.length; i++) {
                                // The cache name is the link after its last "/", or the whole
                                // link when it has none.
                                file = new File(cacheData.getFullPath(links[i].substring(links[i].lastIndexOf("/") + 1)));
                                // There is no break, so every cached version is decoded and the
                                // last one found wins.
                                if (file.exists()) {
                                    bitmap = cacheData.convertFileToBitmap(file, bitmap);
                                    if (bitmap != null) {
                                        bckImage = new BitmapDrawable(Resources.getSystem(), bitmap);
                                    }

                                }
                            }
                        }
                    }


                }


            } else {
                Log.d("FILELOCAL", "Existe en local " + fileNameFile);
                bitmap = cacheData.convertFileToBitmap(file, bitmap);

                if (bitmap != null) {
                    bckImage = new BitmapDrawable(Resources.getSystem(), bitmap);
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after the try, so the stream and the last connection are released on every path.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }

        return null;
    }

    /**
     * Opens a GET connection with no proxy and 10-second timeouts, stores it in urlConnection, and
     * returns the status code, or -1 on any exception.
     */
    private int connectTo(String mLink) {
        try {

            Log.d("Connecting to", mLink);

            URL url = new URL(mLink);
            String USER_AGENT = "Mozilla/5.0";

            urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);

            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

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

    @Override
    protected void onPostExecute(String v) {


        // view may be null; then only the map and the listeners are updated.
        if (view != null) {

            if (bckImage == null) {
                bckImage = view.getContext().getResources().getDrawable(android.R.drawable.ic_menu_camera, null);
                this.params = null;
            }

            // Only the size is applied here; the drawable is left for callers to take from the
            // map.
            if (view instanceof ImageView) {

                if (params != null) {
                    ViewGroup.LayoutParams params2 = view.getLayoutParams();
                    params2.height = this.params.height;
                    params2.width = this.params.width;
                    view.requestLayout();
                }
            }

        }

        // With a map, codigo must be a Producto, whose code is the key. The stored value is the
        // camera icon when nothing loaded and view was non-null, and null when view was null.
        if (hashMapListDrawable != null) {
            hashMapListDrawable.put(((Producto) codigo).getCodigo(), bckImage);
        }

        // instanceof is true for any non-null listener, so this is a null check.
        if (listener != null && listener instanceof ObjectListener) {
            listener.onRemoteCallComplete();
        }

        if (listenerR != null && listenerR instanceof ObjectListenerResult) {
            if (hashMapListDrawable != null) {
                // result is always RESULT_OK. The position and code in the Bundle identify the item, and
                // nothing is sent unless a map was given.
                int result = Activity.RESULT_OK;

                Bundle b = new Bundle();
                b.putInt("resultInt", position);
                b.putString("resultStr", ((Producto) codigo).getCodigo());
                listenerR.onRemoteCallComplete(result, b);
            }
        }

    }

    /**
     * Only logs; the task itself never cancels, so this runs only when a caller cancels it.
     */
    @Override
    protected void onCancelled() {

        Log.e(this.getClass().toString(), "CANCELLED");

        super.onCancelled();
    }
}
