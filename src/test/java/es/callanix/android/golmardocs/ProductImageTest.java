/*
 * Robolectric tests of the pictures on the product and manual detail screens, fetched from
 * DocsServer, the stub on port 443. setUp resets the app statics, grants permissions, mounts
 * external storage and saves the catalogue. It makes AsyncTasks run inline on the calling thread,
 * so a fetch finishes once the main looper is idled. Each picture is checked by comparing its
 * first pixel with the colour the stub derives from the picture's name.
 */
package es.callanix.android.golmardocs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.storage.MenuStorage;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The detail screens' pictures: the product's from the server, the manual's rotating header. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEnvironment.class)
public class ProductImageTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        TestData.grantPermissions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestData.saveCatalogue();
        // Runnable::run executes each AsyncTask's background work immediately on the calling
        // thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = DocsServer.start(443);
    }

    @After
    public void tearDown() {
        // Stops the stub so the next test can bind port 443 again.
        server.stop();
    }

    @Test
    public void aProductWhosePictureIsServedUnderAnotherVersionShowsIt() {
        // MT200B has no picture of its own on the server; MT200A's is the one to show.
        MenuStorage.SetIdProducto(TestData.context(), 5003);
        ProductoDetailActivity a = Robolectric.buildActivity(ProductoDetailActivity.class).setup().get();
        // Delivers the AsyncTask results posted to the main thread, which set the image.
        shadowOf(Looper.getMainLooper()).idle();

        // 5003 is MT200B. Its image must carry MT200A's colour, so the picture came from the other
        // version's file.
        assertEquals(colour("MT200A"), pixel(a.findViewById(R.id.tBiV_background_p)));
    }

    @Test
    public void theManualsHeaderShowsItsPictureAgainInARoundReadFromTheCache() throws Exception {
        // One picture and no products: the rotation fetches it, and 7.5 s later reads it from the cache.
        Manual m = TestData.manual(1009, "AK1009", "Audio door kit, picture only", "AK-1009");
        m.getDocumentos().add(TestData.documento(7091, 1009, "ak1001.png", "https://docs.example/docs/ak1001-front.png", "IMG"));
        m.setDataToDB(DataBaseManager.getInstance(TestData.context()));
        MenuStorage.SetIdItem(TestData.context(), 1009);
        ActivityController<ManualDetailActivity> detail = Robolectric.buildActivity(ManualDetailActivity.class).setup();
        try {
            // A real sleep longer than the 7.5 s round, so the rotation's next round, read from
            // the cache, has run before the looper is idled.
            Thread.sleep(9000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(colour("ak1001.png"), pixel(detail.get().findViewById(R.id.tBiV_background)));
        } finally {
            // Pausing in finally stops the rotation from running on into later tests, even when
            // the assertion fails.
            detail.pause();
        }
    }

    /** The stub paints each picture in one colour made from its name. */
    private static int colour(String name) {
        // Masking with 0x7F7F7F keeps each channel at 0..127, and adding 0x404040 moves it to
        // 64..191 without a carry into the next channel. For example, a channel of 0x7F becomes
        // 0xBF. Alpha is forced to opaque.
        return 0xFF000000 | ((name.hashCode() & 0x7F7F7F) + 0x404040);
    }

    private static int pixel(ImageView view) {
        // Pixel (0, 0) is enough because the stub paints each picture in a single colour.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
