/*
 * Static helpers with no state of their own. The connectivity checks share getActiveNetwork, and
 * makeAlertDialog builds its buttons through label and orDismis. The sound and vibration helpers
 * read the notification settings from SettingsStorage before doing anything.
 */
package es.callanix.android.golmardocs.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared helpers: connectivity, alert dialogs, hashing and the notification sound and vibration.
 */
public class Utiles {

    public static final int ICON_WARNING = android.R.drawable.ic_dialog_alert;

    /**
     * Length of each vibration, in milliseconds.
     */
    private static final long VIBRATION_MS = 500;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null, which both checks treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Checks only the type of the active network, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Each button flag is 0 for no button, 1 for the default label (ok, yes, no) or else the
     * string id of the label. A null listener just closes the dialog; icon 0 shows none.
     */
    public static AlertDialog makeAlertDialog(Context context, String title, String message,
                                              int neutral, DialogInterface.OnClickListener neutralListener,
                                              int afirmative, DialogInterface.OnClickListener afirmativeListener,
                                              int negative, DialogInterface.OnClickListener negativeListener,
                                              int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        // With neutral 0, afirmative 1 and negative android.R.string.cancel, the dialog has no
        // neutral button. Its positive button is labelled with the yes string and its negative
        // button with the cancel string; each null listener becomes a dismiss.
        if (neutral != 0) {
            builder.setNeutralButton(label(neutral, android.R.string.ok), orDismis(neutralListener));
        }
        if (afirmative != 0) {
            builder.setPositiveButton(label(afirmative, R.string.yes), orDismis(afirmativeListener));
        }
        if (negative != 0) {
            builder.setNegativeButton(label(negative, R.string.no), orDismis(negativeListener));
        }
        // show() builds and displays the dialog, so the returned dialog is already visible.
        return builder.show();
    }

    private static int label(int flag, int defaultLabel) {
        // Any flag other than 1 is used as the string id itself.
        return flag == 1 ? defaultLabel : flag;
    }

    private static DialogInterface.OnClickListener orDismis(DialogInterface.OnClickListener listener) {
        return listener != null ? listener : makeDismisButton();
    }

    public static DialogInterface.OnClickListener makeDismisButton() {
        // Each call gives a new listener that only dismisses.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Closes the dialog and finishes the activity that shows it.
     */
    public static DialogInterface.OnClickListener makeDismisAndCloseButton(final Context context) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With a context that is not an Activity, only the dialog is closed.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        };
    }

    /**
     * Hex SHA-256 of the text's UTF-8 bytes.
     */
    public static String sha256(String text) {
        try {
            // The digest is 32 bytes, so the result is always 64 lowercase hex characters.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two digits, and a negative byte is formatted unsigned: -1
                // gives "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the chosen notification sound when notifications are on and a sound is chosen.
     */
    public static void playNotificationSound(Context context) {
        String sound = SettingsStorage.GetNotifySound(context);
        if (!SettingsStorage.GetNotify(context) || sound == null || sound.isEmpty()) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(sound));
        // getRingtone can return null for a URI it cannot resolve, and then nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Vibrates when notifications and vibration are on.
     */
    public static void vibrate(Context context) {
        if (!SettingsStorage.GetNotify(context) || !SettingsStorage.GetNotifyVibrate(context)) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator service gets null here, and the call is skipped.
        if (vibrator != null) {
            vibrator.vibrate(VIBRATION_MS);
        }
    }
}
