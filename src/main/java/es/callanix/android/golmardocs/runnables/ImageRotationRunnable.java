/*
 * Cycles the images of a Manual through one ImageView on a background thread that the constructor
 * starts. Each round shows every document whose language is "IMG", then every product, holding
 * each picture 2500 ms with an extra 2500 ms pause after each group. The first round loads images
 * from the internet and later rounds from cache. The loop checks loopControl, which stop clears,
 * after each image and pause, so it ends within one sleep of that call. Example: three IMG
 * documents and two products make a round last 3×2.5 + 2.5 + 2×2.5 + 2.5 = 17.5 s.
 */
package es.callanix.android.golmardocs.runnables;

import android.util.Log;
import android.widget.ImageView;

import es.callanix.android.golmardocs.asynctasks.GetImageFromCache;
import es.callanix.android.golmardocs.asynctasks.GetImageFromInet;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.model.Producto;

/**
 * ImageRotationRunnable.
 * <p/>
 * Object in charge of rotating images from a Manual to form a rotation.
 */
public class ImageRotationRunnable implements Runnable {

    private ImageView imageView;
    private Manual manual;
    /**
     * Volatile so the loop sees the change that stop makes from another thread.
     */
    public volatile boolean loopControl;
    private Thread thread;

    public ImageRotationRunnable(Manual mManual, ImageView mImageView) {
        manual = mManual;
        imageView = mImageView;
        loopControl = true;
        // The worker starts at once, so creating the object is enough to begin the rotation.
        thread = new Thread(this);
        thread.start();
    }

    public void start() {
        loopControl = true;
        // Runs the loop on the calling thread, which stays blocked here until stop clears the
        // flag.
        this.run();
    }

    public void run() {
        boolean firstTime = true;
        while (loopControl) {
            for (Documento doc : manual.getDocumentos()) {
                // Documents
                if (doc.getIdioma().equals("IMG")) {
                    if (firstTime) {
                        GetImageFromInet img = new GetImageFromInet(doc, null, imageView);
                        img.execute();
                    } else {
                        GetImageFromCache img = new GetImageFromCache(doc, null, imageView);
                        img.execute();
                    }
                    if (loopControl) {
                        try {
                            // An interrupt is only logged; the loop keeps going until loopControl
                            // is false.
                            Thread.sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }

            if (loopControl) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }

            for (Producto prod : manual.getProductos()) {
                // Products
                if (firstTime) {
                    GetImageFromInet img = new GetImageFromInet(prod, null, imageView);
                    img.execute();
                } else {
                    GetImageFromCache img = new GetImageFromCache(prod, null, imageView);
                    img.execute();
                }
                if (loopControl) {
                    try {
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            if (loopControl) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }

            // this is used to load the images only the first time from the internet
            firstTime = false;
        }
    }

    public void stop() {
        Log.d("Runnable", "stoping thread");
        loopControl = false;
    }

}
