/*
 * Shows an image for a Documento, Producto or link String, taken from the external cache when a
 * copy exists and otherwise downloaded over HTTP and cached. onPreExecute derives link, fileName
 * and the cache File on the UI thread. When the device is offline and no cached copy exists, it
 * cancels the task, and AsyncTask then calls onCancelled instead of onPostExecute. doInBackground
 * fills bckImage; for this it calls connectTo, which leaves the open connection in the
 * urlConnection field. onPostExecute puts that image, or a camera-icon fallback, into an
 * ImageView, may resize the view, may store the drawable in a caller's list slot, and notifies the
 * listener.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.callanix.android.golmardocs.animations.AnimationFadeInFadeOut;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.interfaces.ObjectListener;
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
import java.util.ArrayList;

public class GetImageFromInet extends AsyncTask<String, String, String> {

    /**
     * Replaced on each connectTo call, so after the version loop it holds the last connection
     * opened; doInBackground disconnects only that one.
     */
    private HttpURLConnection urlConnection;

    private InputStream inputStream = null;
    private ObjectListener listener;

    private Drawable bckImage;
    private Object codigo;
    private ExternalCacheData cacheData;
    private Bitmap bitmap;
    private View view;
    private ViewGroup.LayoutParams params;
    private int position;
    /**
     * Each constructor overwrites this field; only the list constructor gives it a non-null value.
     */
    private ArrayList<Drawable> arrayListDrawable = new ArrayList<>();
    /**
     * Set in onPreExecute on the UI thread and read in doInBackground; file can be reassigned
     * inside the 404 loop.
     */
    String link = "";
    String fileName = "";
    File file;

    public GetImageFromInet(Object mCodigo, ObjectListener mListener, View mView) {
        this.listener = mListener;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = null;
        this.arrayListDrawable = null;
    }

    public GetImageFromInet(Object mCodigo, ObjectListener mListener, View mView, ViewGroup.LayoutParams mParams) {
        this.listener = mListener;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = mParams;
        this.arrayListDrawable = null;
    }

    /**
     * List variant: the drawable shown, fallback icon included, is also written to
     * mArrayListDrawable at mPosition. ArrayList.set does not grow the list, so mPosition must be
     * an existing index.
     */
    public GetImageFromInet(Object mCodigo, ObjectListener mListener, View mView, ArrayList<Drawable> mArrayListDrawable, int mPosition) {
        this.listener = mListener;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = null;
        this.arrayListDrawable = mArrayListDrawable;
        this.position = mPosition;
    }


    @Override
    protected void onPreExecute() {
        System.setProperty("java.net.useSystemProxies", "true");

        if (codigo instanceof Documento) {
            link = ((Documento) codigo).getLink();
            fileName = ((Documento) codigo).getNombre();
        }

        if (codigo instanceof Producto) {
            link = ((Producto) codigo).getLink();

            // Producto uses the last path segment of its link, so "img/p/123.jpg" gives "123.jpg".
            String[] images = link.split("/");
            fileName = images[images.length - 1];
        }

        if (codigo instanceof String) {
            link = (String) codigo;
            String[] images = link.split("/");
            fileName = images[images.length - 1];
        }

        Log.d("LINK", link);
        Log.d("FILENAME", fileName);

        cacheData = ExternalCacheData.getInstance();
        file = new File(cacheData.getFullPath(fileName));

        // The online check runs on the UI thread, before any background work starts.
        if (!Utiles.isOnline(view.getContext())){
            if (listener != null) {

                Bundle b = new Bundle();
                b.putString("path", link);
                b.putString("contentType", "");

                // The listener hears of the cancellation only when no cached copy exists; if a
                // copy exists, the task goes on and reads it.
                if (!file.exists())
                    listener.onRemoteCallCancelled();
            }

            // Sin conexión y sin copia local no hay nada que cargar
            if (!file.exists()){
                Log.d(this.getClass().toString(), "no hay conexi\u00f3n a inet y no existe el archivo");
                // After this cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                // view is left untouched and onRemoteCallComplete is not called.
                this.cancel(true);
            }
        }


    }

    @Override
    protected String doInBackground(String... params) {

        try {

            bitmap = null;
            bckImage = null;

            // Cache first: a request is made only when fileName has no cached file.
            if (!file.exists()) {
                Log.d("CONECTARINET", "No existe voy a buscarlo");


                // connectTo returns -1 on any exception. That value matches neither branch below,
                // so bckImage stays null.
                int responseCode = connectTo(link);

                Log.d("RESPONSECODE", responseCode + " -> " + link);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // getResponseCode has already opened the connection, and HttpURLConnection
                    // ignores connect() on an open connection.
                    urlConnection.connect();

                    inputStream = urlConnection.getInputStream();
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                    // inSampleSize 2 halves each side, so a 1000x800 image decodes to 500x400,
                    // which is a quarter of the pixels.
                    bmOptions.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);

                    if (bitmap != null) {
                        // The downsampled bitmap is what gets cached, so later cache hits return
                        // the reduced size.
                        cacheData.convertBitMapToFile(bitmap, cacheData.getFullPath(fileName));
                        bckImage = new BitmapDrawable(Resources.getSystem(), bitmap);
                    }
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    // Only Producto has alternative links; for other types a 404 leaves bckImage
                    // null.
                    if (codigo instanceof Producto) {
                        String[] links = ((Producto) codigo).getImageLinkVersions();

                        // Va recorriendo las posibilidades disponibles
                        for (int i=0; i<links.length; i++){
                            // For each version, its own cache file is checked first. The loop ends
                            // at the first version that is cached or served with status 200; a
                            // version that fails is skipped.
                            file = new File(cacheData.getFullPath(links[i].substring(links[i].lastIndexOf("/") + 1)));
                            if (!file.exists()) {
                                if (connectTo(links[i]) == HttpURLConnection.HTTP_OK){
                                    urlConnection.connect();
                                    inputStream = urlConnection.getInputStream();
                                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                                    // Versions are decoded at a quarter per side, so 1000x800
                                    // becomes 250x200.
                                    bmOptions.inSampleSize = 4;
                                    bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);

                                    if (bitmap != null) {
                                        // The result is cached under the main fileName, so the
                                        // next run finds it at the first cache check.
                                        cacheData.convertBitMapToFile(bitmap, cacheData.getFullPath(fileName));
                                        bckImage = new BitmapDrawable(Resources.getSystem(), bitmap);
                                    }
                                    break;
                                }

                            } else {
                                bitmap = cacheData.convertFileToBitmap(file, bitmap);
                                if (bitmap != null) {
                                    bckImage = new BitmapDrawable(Resources.getSystem(), bitmap);
                                }
                                break;
                            }
                        }
                    }
                }

            } else {
                bitmap = cacheData.convertFileToBitmap(file, bitmap);

                if (bitmap != null) {
                    bckImage = new BitmapDrawable(Resources.getSystem(), bitmap);
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        // This cleanup sits outside the try, so the stream and the last connection are released on
        // success and on failure alike.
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
     * Opens a GET connection to mLink with no proxy and 10-second connect and read timeouts,
     * stores it in urlConnection, and returns the status code. It returns -1 for a malformed URL
     * or a failed request; urlConnection may still have been replaced by then.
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

            // getResponseCode sends the request, so the connection and its status come from one
            // call.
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

        // No image loaded: use the camera icon, and clear params so the icon is not resized.
        if (bckImage == null) {
            bckImage = view.getContext().getResources().getDrawable(android.R.drawable.ic_menu_camera, null);
            this.params = null;
        }

        if (view instanceof ImageView) {
            AnimationFadeInFadeOut animation = new AnimationFadeInFadeOut();
            view.setAnimation(animation.getAnimation());
            ((ImageView) view).setImageDrawable(bckImage);

            if (params != null) {
                ViewGroup.LayoutParams params2 = view.getLayoutParams();
                params2.height = this.params.height;
                params2.width = this.params.width;
                view.requestLayout();
            }

            // When the view is an ImageView, the list slot receives the drawable that was shown,
            // fallback icon included.
            if (arrayListDrawable != null) {
                arrayListDrawable.set(position, bckImage);
            }
        }

        if (listener != null) {
            listener.onRemoteCallComplete();
        }

    }

    /**
     * Runs instead of onPostExecute after the offline cancel in onPreExecute. It only logs, so the
     * view is not updated and onRemoteCallComplete is not called.
     */
    @Override
    protected void onCancelled() {

        Log.e(this.getClass().toString(), "CANCELLED");

        super.onCancelled();
    }
}
