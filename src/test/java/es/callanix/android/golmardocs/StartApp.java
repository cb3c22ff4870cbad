/*
 * Runs the app the way a user would rather than testing it: it starts DocsServer on port 443,
 * launches the app's launcher activity, and prints each screen's visible texts and any open
 * dialog. While the main activity keeps asking for results, the loop below either grants the
 * requested permissions and delivers the answer, or pauses the main activity, builds the requested
 * screen, waits for it to finish, prints it and resumes. The server is stopped in finally.
 */
package es.callanix.android.golmardocs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.callanix.android.golmardocs.storage.Storage;
import es.callanix.stub.DocsServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The start: runs the app in its host against the stub server and prints what its screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEnvironment.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DocsServer server = DocsServer.start(443);
        try {
            // The launch intent names the launcher activity, which activity() turns into the class
            // to build.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<? extends Activity> main = Robolectric.buildActivity(activity(launch), launch).setup();
            // Waits until a locale has been stored, which marks the app's first start as done.
            WebDataTest.waitFor(() -> !Storage.GetLocale(app).isEmpty());
            print(main.get());

            // The user grants what the app asks for and goes along with the screens it opens.
            ShadowActivity.IntentForResult next;
            // Each pass takes the oldest request the main activity started; the loop ends when
            // none is left.
            while ((next = shadowOf(main.get()).getNextStartedActivityForResult()) != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    String[] names = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    System.out.println("== permission request: " + String.join(", ", names));
                    // Granting on the shadow application makes later permission checks pass.
                    shadowOf(app).grantPermissions(names);
                    int[] granted = new int[names.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    // As on the platform, the pending request is over before the answer reaches the app.
                    ReflectionHelpers.setField(Activity.class, main.get(), "mHasCurrentPermissionsRequest", false);
                    // Delivers an all-granted answer under the request's own code.
                    main.get().onRequestPermissionsResult(next.requestCode, names, granted);
                } else {
                    // Pausing the main activity while another screen runs follows the normal
                    // lifecycle, and resume lets it react on returning.
                    main.pause();
                    Activity a = Robolectric.buildActivity(activity(next.intent), next.intent).setup().get();
                    // Waits until the opened screen finishes itself before printing it.
                    WebDataTest.waitFor(a::isFinishing);
                    print(a);
                    main.resume();
                }
            }
            print(main.get());
        } finally {
            server.stop();
        }
    }

    private static Class<? extends Activity> activity(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component, so every intent handled here must carry
        // an explicit component.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
        print(a.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed only while it is still showing, so one already dismissed is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }

    private static void print(View v) {
        // A hidden view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
