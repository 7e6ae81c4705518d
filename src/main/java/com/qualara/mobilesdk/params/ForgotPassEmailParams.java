package com.qualara.mobilesdk.params;

import android.content.Context;

/**
 * Forgot password request; the server mails the account named here.
 */
public class ForgotPassEmailParams extends BaseParams {
    private String username;

    public ForgotPassEmailParams(Context context) {
        super(context);
    }

    /**
     * Stays null until this is called. The constructor sets no user.
     */
    public void setUsername(String username) {
        this.username = username;
    }
}
