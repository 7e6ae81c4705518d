/*
 * Request parameters that add two device identifiers to the common base fields: the Android ID
 * from secure settings and the value returned by TelephonyManager.getDeviceId(). Both are read
 * once in the constructor and logged at debug level, and setters can replace them afterwards.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qualara.mobilesdk.utils.LogUtil;

public class ActiveServiceParams extends BaseParams {
    private String deviceid;
    private String imei;

    public ActiveServiceParams(Context context) {
        super(context);
        deviceid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE ));
        // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException when it
        // is not granted.
        imei = telephonyManager.getDeviceId();
        LogUtil.logDebug("deviceid: " + deviceid + "; imei: " + imei);
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
