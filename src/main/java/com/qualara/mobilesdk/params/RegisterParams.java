package com.qualara.mobilesdk.params;

import android.content.Context;

/**
 * Register request; the password is sent raw, email and mobile stay null when unset.
 */
public class RegisterParams extends BaseParams {
    private String username;
    private String rawpass;
    private String email;
    private String mobile;

    public RegisterParams(Context context) {
        super(context);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Stored as given with no hashing, unlike LoginParams, which expects the MD5 already computed.
     */
    public void setRawpass(String rawpass) {
        this.rawpass = rawpass;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
