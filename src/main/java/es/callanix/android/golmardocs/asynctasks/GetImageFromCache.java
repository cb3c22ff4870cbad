/*
 * Loads an image for a Documento, Producto or link String from the local external cache only,
 * never from the network, and shows it in the given view. doInBackground derives a cache file name
 * from codigo and gets its path from the ExternalCacheData singleton. If that file exists it
 * decodes it into bckImage. onPostExecute runs on the UI thread afterwards: it uses the system
 * camera icon when nothing was decoded, fades the drawable into an ImageView, may apply a stored
 * width and height, and notifies the listener.
 */
package es.callanix.android.golmardocs.asynctasks;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.callanix.android.golmardocs.animations.AnimationFadeInFadeOut;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.interfaces.ObjectListener;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.Producto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class GetImageFromCache extends AsyncTask<String, String, String> {



    private HttpURLConnection urlConnection;

    private InputStream inputStream = null;
    String[] allowedVersions = new String[]{"", "A", "B", "C", "D", "E", "F"};
    private ObjectListener listener;
    private ProgressDialog progressDialog;

    private Drawable bckImage;
    private Object codigo;
    private ExternalCacheData cacheData;
    private Bitmap bitmap;
    private View view;
    private ViewGroup.LayoutParams params;


    private String link;

    public GetImageFromCache(Object mCodigo, ObjectListener mListener, View mView) {
        this.listener = mListener;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = null;
    }

    /**
     * mParams gives a width and height that are copied onto the view's own layout params when a
     * cached image is shown; they are dropped when the fallback icon is used.
     */
    public GetImageFromCache(Object mCodigo, ObjectListener mListener, View mView, ViewGroup.LayoutParams mParams) {
        this.listener = mListener;
        this.codigo = mCodigo;
        this.view = mView;
        this.params = mParams;
    }


    @Override
    protected String doInBackground(String... params) {


        // When codigo is none of the three handled types, both names stay empty.
        String link = "";
        String filename = "";

        // The cache name depends on codigo's type. Documento is read under its name, the one
        // GetImageFromInet saves it under, while Producto and String use the last path segment
        // of the link, so "a/b/foto.jpg" gives "foto.jpg".
        if (codigo instanceof Documento) {
            link = ((Documento) codigo).getLink();
            filename = ((Documento) codigo).getNombre();
        }

        if (codigo instanceof Producto) {
            link = ((Producto) codigo).getLink();

            String[] images = link.split("/");
            filename = images[images.length - 1];
        }
        if (codigo instanceof String) {
            link = (String) codigo;
            String[] images = link.split("/");
            filename = images[images.length - 1];
        }


        Log.d("LINK", link);
        Log.d("FILENAME", filename);

        cacheData = ExternalCacheData.getInstance();
        File file = new File(cacheData.getFullPath(filename));

        // Reset at the start so that onPostExecute can treat a null bckImage as "nothing found in
        // cache".
        bitmap = null;
        bckImage = null;


        if (file.exists()) {
            Log.d("CONECTARINET", "Existe");

            // A null bitmap is handled like a missing file: bckImage stays null and the camera
            // icon is shown.
            bitmap = cacheData.convertFileToBitmap(file, bitmap);

            if (bitmap != null) {
                bckImage = new BitmapDrawable(Resources.getSystem(), bitmap);
            }
        }

        // The String result is unused; the outcome reaches onPostExecute through the bckImage
        // field.
        return null;
    }

    @Override
    protected void onPostExecute(String v) {
        // Cache miss or decode failure: show the camera icon, and clear params so the placeholder
        // keeps the view's current size.
        if (bckImage == null) {
            bckImage = view.getContext().getResources().getDrawable(android.R.drawable.ic_menu_camera, null);
            this.params = null;
        }

        if (view instanceof ImageView) {
            AnimationFadeInFadeOut animation = new AnimationFadeInFadeOut();
            view.setAnimation(animation.getAnimation());
            ((ImageView) view).setImageDrawable(bckImage);

            if (params != null) {
                // Only height and width are copied into the view's existing params object;
                // requestLayout makes the new size take effect.
                ViewGroup.LayoutParams params2 = view.getLayoutParams();
                params2.height = this.params.height;
                params2.width = this.params.width;
                view.requestLayout();
            }
        }

        // Optional listener, called after the view has been updated, whether the cache was hit or
        // missed.
        if (listener != null) {
            listener.onRemoteCallComplete();
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
