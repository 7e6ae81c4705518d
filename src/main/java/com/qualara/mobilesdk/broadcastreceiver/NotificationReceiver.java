/*
 * Handles taps on the SDK's notification: a broadcast with the expected action reopens the app
 * through its launcher intent when it is in the background, then calls
 * NotificationUtil.cancelNotification.
 */
package com.qualara.mobilesdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.NotificationUtil;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_RECEIVER_ACTION = "notification_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action does nothing, and the cancel call below is skipped
        // too.
        if (intent != null && TextUtils.equals(intent.getAction(), NotificationReceiver.NOTIFICATION_RECEIVER_ACTION)) {
            if (!CommonUtils.isAppOnForeground(context)) {
                /**
                 * open the game once touched
                 */
                PackageManager pm = context.getPackageManager();
                Intent activityLaucherIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                // Only reached in the background, so an app already on screen is not started
                // again.
                context.startActivity(activityLaucherIntent);
            }
            NotificationUtil.cancelNotification(context);

        }
    }
}
