package es.callanix.android.golmardocs;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Public directories as on a device: under the external storage root, and not created on the
 * call (Robolectric's own shadow makes a folder for whatever path is asked).
 */
@Implements(Environment.class)
public class DeviceEnvironment extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(Environment.getExternalStorageDirectory(), type);
    }
}
