/*
 * Posts one notification under mIdNotificacion and re-posts it when the title or text changes.
 * openUrl and startActivity prepare an action, and the next showNotification both adds it as a
 * button and uses its intent for a tap. showNotification also fetches the NotificationManager, so
 * it must run before any update or cancel method. Cancellation targets one id or all
 * notifications, and can be delayed on a background thread.
 */
package es.callanix.android.golmardocs.modelview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import es.callanix.android.golmardocs.R;

/**
 * Posts and updates one notification with id mIdNotificacion. onClickOpenClass is the Class of
 * the activity opened on tap.
 */
public class NotificationMessage {
    public static int NOTIFICATION_ID = 934800696;
    Context context;
    NotificationManager notificationManager;
    Notification notification;
    NotificationCompat.Builder mBuilder;
    Object onClickOpenClass = "";
    /**
     * When the id is left at NOTIFICATION_ID and no action is set, showNotification attaches no
     * content intent.
     */
    int mIdNotificacion = NOTIFICATION_ID;

    // Cadenas para actualizar la notificacion
    String mContent;
    String mTitle;
    int icon = android.R.drawable.ic_popup_sync;

    NotificationCompat.Action mAction;


    public NotificationMessage(Context context, Object onClickOpenClass)
    {
        this.context = context;
        this.onClickOpenClass = onClickOpenClass;
    }

    public NotificationMessage(Context context, Object onClickOpenClass, int idNotificacion)
    {
        this.context = context;
        this.onClickOpenClass = onClickOpenClass;
        this.mIdNotificacion = idNotificacion;
    }

    public void showNotification(String title, String message){
        // CADENAS
        mTitle = title;
        mContent = message;

        // onClickOpenClass must hold a Class; any other object makes this cast throw
        // ClassCastException.
        Intent notificationIntent = new Intent(context, (Class<?>) onClickOpenClass);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls for the same target reuse
        // and update one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // CREAMOS LA NOTIFICACION
        mBuilder =
                new NotificationCompat.Builder(context).
                        setSmallIcon(icon).
                        setContentTitle(title).
                        setContentText(message);

        // A prepared action wins over the plain open-class intent, which is used only for ids
        // other than the default.
        if(mAction != null)
        {
            mBuilder.addAction(mAction);
            mBuilder.setContentIntent(mAction.actionIntent);
        }
        else if(mIdNotificacion != NOTIFICATION_ID)
        {
            mBuilder.setContentIntent(pendingIntent);
        }

        notification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = title + "\n" + message;
        notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the existing notification.
        notificationManager.notify(mIdNotificacion, notification);
    }

    public void updateAll(String title, String message)
    {
        mTitle = title;
        mContent = message;
        // Cancels, then re-posts under the same id with both new strings.
        notificationManager.cancel(getNotificationId());
        showNotification(mTitle, mContent);
    }

    public void updateTitle(String title)
    {
        mTitle = title;
        notificationManager.cancel(getNotificationId());
        showNotification(mTitle, mContent);
    }

    public void updateMessage(String message)
    {
       // Keeps the previous title; before any showNotification, mTitle is null and
       // notificationManager is unset.
       mContent = message;
       notificationManager.cancel(getNotificationId());
       showNotification(mTitle, mContent);
    }

    public void cancelNotification(int id)
    {
        // Only a positive id cancels a single notification; zero or a negative id cancels every
        // notification of the app. For example, cancelNotification() passes 0 and clears all of
        // them.
        if(id > 0)
            notificationManager.cancel(id);
        else
            notificationManager.cancelAll();
    }

    public void cancelNotification()
    {
        cancelNotification(0);
    }

    public int getNotificationId()
    {
        return mIdNotificacion;
    }

    /**
     * The sleep runs on a new thread, so the caller is not blocked. An interrupt only ends the
     * wait early, and the cancel still happens.
     */
    public void cancelNotificationAfterTime(final int miliseconds)
    {
        final NotificationMessage notificationMessage = this;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(miliseconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notificationMessage.cancelNotification(notificationMessage.getNotificationId());
            }
        });
        t.start();
    }

    public void openUrl(String link)
    {
        // The browser intent is aimed at the Chrome package and launched as a new task.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setPackage("com.android.chrome");
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using the notification id as the request code keeps the PendingIntents of notifications
        // with different ids apart.
        int UNIQUE_INT_PER_CALL = getNotificationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                UNIQUE_INT_PER_CALL,
                browserIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The action only takes effect on the next showNotification, so this must be called before
        // showing.
        mAction = new NotificationCompat.Action(R.drawable.ic_file,
                context.getString(R.string.helper_notification_message_action_view),
                pendingIntent);
    }

    public void startActivity(Class<?> c, String name)
    {
        Intent intent = new Intent(context.getApplicationContext(), c);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int UNIQUE_INT_PER_CALL = getNotificationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(),
                UNIQUE_INT_PER_CALL,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mAction = new NotificationCompat.Action(android.R.drawable.stat_notify_sync, name, pendingIntent);
    }

    /**
     * With FLAG_UPDATE_CURRENT, a later call with the same id and target class replaces the extras
     * of the earlier PendingIntent.
     */
    public void startActivity(Class<?> c, String name, Bundle extras)
    {
        Intent intent = new Intent(context.getApplicationContext(), c);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);

        int UNIQUE_INT_PER_CALL = getNotificationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(),
                UNIQUE_INT_PER_CALL,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mAction = new NotificationCompat.Action(android.R.drawable.stat_notify_sync, name, pendingIntent);
    }

    /**
     * The new icon is used from the next showNotification or update onward.
     */
    public void setIcon(int idIcon){
        this.icon = idIcon;
    }
}
