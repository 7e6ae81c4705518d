/*
 * Common request fields that every params subclass inherits. The constructor fills them from the
 * MobileSDK singleton, the device build info, the default display's metrics and the current
 * locale. Subclasses call super(context) first and then add their own fields.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.utils.CPIDUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.mbzgame.mbzgamesdk.R;

public class BaseParams {
    private String appid;
    private String appSecret;
    private String cpid;
    private String clientdevice;
    private String clientosversion;
    private final String clientos = "1";
    private String clientscreen;
    private String lang = "vi";

    public BaseParams(Context context) {
        MobileSDK mobileSDK = MobileSDK.getInstance();
        // When no SDK instance exists, appid, appSecret and cpid stay null, but the device, screen
        // and language fields are still filled.
        if (mobileSDK != null) {
            this.appid = mobileSDK.getAppID();
            this.appSecret = mobileSDK.getAppSecret();
            this.cpid = String.valueOf(CPIDUtils.getCPID(context, R.raw.cpid));
        }

        clientdevice = Build.BRAND.toUpperCase() + " " + Build.MODEL.toUpperCase();
        clientosversion = Build.VERSION.RELEASE;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The diagonal in inches comes from pixels divided by dpi on each axis. For example, 1080
        // px and 1920 px at 400 dpi give 2.7 and 4.8, and sqrt(7.29 + 23.04) gives about 5.51.
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        clientscreen = metrics.widthPixels + " x " + metrics.heightPixels + ", " +
                String.format("%.2f", screenInches) + " inches";

        // Replaces the "vi" default with the device locale's language code.
        this.lang = context.getResources().getConfiguration().locale.getLanguage();
        LogUtil.logDebug("setting lang: " + lang);
    }
}
