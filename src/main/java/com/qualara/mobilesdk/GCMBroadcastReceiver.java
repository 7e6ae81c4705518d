/*
 * Handles an incoming push-message intent: the GCM library classifies it, send errors and
 * deleted-message notices are only logged, and every other type is turned into a notification
 * built from the "alert" extra. No notification is posted while the app is in the foreground; that
 * case is only logged.
 */
package com.qualara.mobilesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.qualara.mobilesdk.utils.NotificationUtil;

/**
 * The Class GCMBroadcastReceiver.
 * Receive the google cloud message
 * 
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    
    /** The Constant NOTIFICATION_ID. */
    public static final int NOTIFICATION_ID = 1;

    /**
     * The onReceive methods.
     * Receive the message and handle it.
     * 
     * @param context the application context
     * @param intent the intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        LogUtil.logInfo("intent: " + intent.getExtras());

        // A null or unrecognised message type fails both equality checks and falls through to the
        // notification branch, just like a regular message.
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            LogUtil.logError("gcm message error!");
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            LogUtil.logError("gcm message delete!");
        } else {
            if (!CommonUtils.isAppOnForeground(context)) {
                // Defaults to an empty string when the intent carries no extras, so the
                // notification is still registered.
                String message = "";                    
                if (intent.getExtras() != null) {
                    // Bundle.get returns null when the "alert" key is absent, so the message can
                    // be null here even when extras exist.
                    message = (String) intent.getExtras().get("alert");
                }
                NotificationUtil.registerNotification(context, message);
                
            } else {
                LogUtil.logInfo("Application is in force ground! Not show the notification!");
            }
        }
    }    
}
