package com.qualara.mobilesdk.params;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qualara.mobilesdk.utils.LogUtil;

public class ActiveServiceParams extends BaseParams {
    private String deviceid;
    private String imei;

    /**
     * Reads the device identifiers once when built.
     */
    public ActiveServiceParams(Context context) {
        super(context);
        deviceid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE ));
        // getDeviceId needs the phone state permission and may return null on devices without
        // telephony.
        imei = telephonyManager.getDeviceId();
        LogUtil.logDebug("deviceid: " + deviceid + "; imei: " + imei);
    }

    /**
     * Despite the names, this getter and setter read and write deviceid.
     */
    public String getFbuserid() {
        return deviceid;
    }

    public void setFbuserid(String fbuserid) {
        this.deviceid = fbuserid;
    }

    /**
     * Despite the names, this getter and setter read and write imei.
     */
    public String getFbemail() {
        return imei;
    }

    public void setFbemail(String fbemail) {
        this.imei = fbemail;
    }
}
