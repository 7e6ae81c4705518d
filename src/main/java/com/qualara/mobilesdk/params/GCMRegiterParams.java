/*
 * Push-registration request fields that add a device token and a package bundle name to the base
 * fields. Both stay null until their setters are called.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;

public class GCMRegiterParams extends BaseParams{

    private String devicetoken;
    private String packagebundle;

    /**
     * Fills nothing beyond the base fields.
     */
    public GCMRegiterParams(Context context) {
        super(context);
    }

    public String getDevicetoken() {
        return devicetoken;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public String getPackagebundle() {
        return packagebundle;
    }

    public void setPackagebundle(String packagebundle) {
        this.packagebundle = packagebundle;
    }
}
