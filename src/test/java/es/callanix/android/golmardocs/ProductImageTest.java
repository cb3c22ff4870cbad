package es.callanix.android.golmardocs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import es.callanix.android.golmardocs.storage.MenuStorage;
import es.callanix.stub.DocsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 8's image: the product detail shows the product's picture from the server. */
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = DocsServer.start(443);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aProductWhosePictureIsServedUnderAnotherVersionShowsIt() {
        // MT200B has no picture of its own on the server; MT200A's is the one to show.
        MenuStorage.SetIdProducto(TestData.context(), 5003);
        ProductoDetailActivity a = Robolectric.buildActivity(ProductoDetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.tBiV_background_p)).getDrawable()).getBitmap();
        // The stub paints each picture in one colour made from its name.
        assertEquals(0xFF000000 | (("MT200A".hashCode() & 0x7F7F7F) + 0x404040), shown.getPixel(0, 0));
    }
}
