/*
 * Static helpers used across the SDK, with no shared state. They read a response stream into text,
 * check URL schemes, start AsyncTasks, check connectivity, hash to MD5 hex, and check that the SDK
 * configuration and a saved login session exist. executeAsyTask is how ReInAppBillingTask launches
 * each InAppBillingTask, and convertInputStreamToString reads in chunks of Constant.BUFFER_SIZE.
 * isAppOnForeground compares the package of the top running task with the app's own.
 */
package com.qualara.mobilesdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.model.MBZUserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * ========================================================================================
 * Some utils function
 * ========================================================================================
 */
@SuppressLint("NewApi")
public class CommonUtils {

    /**
     * ========================================================================================
     * Convert a data inputstream to string
     *
     * @return the read text, or null if the stream is empty
     * @throws IOException
     * ========================================================================================
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        String returnString = null;

        // InputStreamReader is built without a charset, so bytes are decoded with the platform
        // default.
        BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));

        char[] buffer = new char[Constant.BUFFER_SIZE];
        // Each read returns up to 1024 chars and may return fewer; for example, 2500 chars might
        // arrive as 1024, 1024 and 452.
        int len = input.read(buffer);
        while (len != -1) {
            if (len > 0) {
                // Starting from null and switching to "" only on the first non-empty chunk makes
                // an empty stream return null instead of an empty string.
                returnString = (returnString == null ? "" : returnString) + String.valueOf(buffer, 0, len);
            }
            len = input.read(buffer);
        }

        return returnString;
    }

    /**
     * ========================================================================================
     * Validate URL
     *
     * @param url need validate
     * ========================================================================================
     */
    public static boolean isValidURL(String url) {
        boolean isValidURL = false;

        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            isValidURL = true;
        }
        return isValidURL;
    }

    /**
     * ========================================================================================
     * Run the task on the thread pool executor on API 11 and above
     * ========================================================================================
     */
    public static <T> void executeAsyTask(AsyncTask<T, ?, ?> asyncTask, T... payload) {
        // From API 11 a plain execute runs tasks one after another on a serial executor, so the
        // thread pool is named explicitly to let several tasks run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payload);
        } else {
            asyncTask.execute(payload);
        }
    }

    /**
     * ========================================================================================
     * Check Network Status of Smart Phone
     * ========================================================================================
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // No active network counts as disconnected; otherwise the network's own connected state
        // decides.
        if (activeNetwork == null) {
            return false;
        }

        return activeNetwork.isConnected();
    }

    /**
     * ========================================================================================
     * Get MD5 hash for string value
     *
     * @param text string that want to convert to md5 string
     * @return md5 string value
     * ========================================================================================
     */
    public static final String md5(final String text) {
        String result = "";

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes without a charset uses the platform default encoding, so non-ASCII text may
            // hash differently on devices with different defaults.
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension: byte -1 would give "ffffffff" but
                // becomes "ff". The loop below pads single digits, so byte 10 gives "0a" and the
                // result is 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // After this the method falls through and returns the empty string set at the start.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * ========================================================================================
     * Check the MobileSDK has been initialized
     * ========================================================================================
     */
    public static boolean checkInitializedSDK(Activity activity) {
        MobileSDK sdk = MobileSDK.getInstance();
        // True only when the endpoint IP, app ID and app secret are all non-empty and the port is
        // above zero.
        return !(TextUtils.isEmpty(sdk.getEndPointIP()) || sdk.getEndPointPort() <= 0
                || TextUtils.isEmpty(sdk.getAppID()) || TextUtils.isEmpty(sdk.getAppSecret()));
    }

    /**
     * ========================================================================================
     * Kiem tra xem object session da duoc luu lai hay chua
     * ========================================================================================
     */
    public static boolean checkUserSessionExist(Activity activity) {
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(activity);
        // A stored session counts only if it is present and MBZUserSession.isEmpty does not report
        // it as empty.
        return !(dataModel == null || dataModel.isEmpty());
    }

    public static boolean isAppOnForeground(Context context) {
        boolean isForeground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just the topmost running task and takes the package of its top activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        String foregroundTaskPackageName = runningTaskInfo.get(0).topActivity.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo foregroundAppPackageInfo;
        try {
            foregroundAppPackageInfo = packageManager.getPackageInfo(foregroundTaskPackageName, 0);
            String foregroundTaskAppName = foregroundAppPackageInfo.applicationInfo.packageName;
            // The package is looked up again through PackageManager and compared with this app's
            // own package. A package the manager cannot find yields false.
            isForeground = TextUtils.equals(context.getPackageName(), foregroundTaskAppName);
        } catch (PackageManager.NameNotFoundException e) {
            isForeground = false;
            return isForeground;
        }
        return isForeground;
    }
}
