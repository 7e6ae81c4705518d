package com.qualara.mobilesdk.utils;

import android.util.Log;

/**
 * Logging of the SDK, all under the tag "MobileSDK".
 */
public class LogUtil {
    private static final String TAG = "MobileSDK";

    public static void logInfo(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Logs of the server requests.
     */
    public static void logApi(String message) {
        // This uses the same debug level as logDebug; only the method name sets API logs apart.
        Log.d(TAG, String.valueOf(message));
    }
}
