/*
 * Shows the SDK's single push notification and takes it down again. registerNotification posts it
 * under the fixed id GCMBroadcastReceiver.NOTIFICATION_ID, titled with the app label and carrying
 * the given text. A tap fires a broadcast rather than opening a screen. cancelNotification removes
 * whatever is posted under that same id, so both methods must keep using one id.
 */
package com.qualara.mobilesdk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mbzgame.mbzgamesdk.R;
import com.qualara.mobilesdk.GCMBroadcastReceiver;
import com.qualara.mobilesdk.broadcastreceiver.NotificationReceiver;

/**
 * Shows and removes the push notification; a tap on it broadcasts
 * {@link NotificationReceiver#NOTIFICATION_RECEIVER_ACTION}.
 */
public class NotificationUtil {
    /**
     * Posts (or replaces) the notification {@link GCMBroadcastReceiver#NOTIFICATION_ID}, titled with
     * the app label.
     */
    public static void registerNotification(Context context, String message) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app label from the manifest, read through the package manager, so each host app
        // shows its own name as the title.
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());

        Intent intent = new Intent(NotificationReceiver.NOTIFICATION_RECEIVER_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and updates one
        // PendingIntent for this action, rather than piling up new ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.widget_icon)
                .setContentTitle(appName)
                .setContentText(message)
                .setContentIntent(pendingIntent);

        // A fixed id means a second message replaces the first notification instead of adding
        // another.
        notificationManager.notify(GCMBroadcastReceiver.NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must use the same id as registerNotification to remove the posted notification.
        notificationManager.cancel(GCMBroadcastReceiver.NOTIFICATION_ID);
    }
}
