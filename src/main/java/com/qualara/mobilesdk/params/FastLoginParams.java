package com.qualara.mobilesdk.params;

import android.content.Context;
import android.provider.Settings;

/**
 * Fast login request; the device is identified by its Android id, read when built.
 */
public class FastLoginParams extends BaseParams {
    private String deviceid;

    public FastLoginParams(Context context) {
        super(context);
        // Read from the system settings each time a request is built. This class doesn't cache it.
        deviceid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
