package com.qualara.mobilesdk.params;

import android.content.Context;

/**
 * Regular login request; the password is sent as its MD5 hash.
 */
public class LoginParams extends BaseParams {
    private String username;
    private String md5pass;

    public LoginParams(Context context) {
        super(context);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Takes the hash as given. Nothing here hashes, so a plain password would be sent unchanged.
     */
    public void setMd5pass(String md5pass) {
        this.md5pass = md5pass;
    }
}
