package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.PreferenceUtils;

/**
 * Upgrades the saved temporary account to the name and password given here; the user id and
 * token come from the saved login when built.
 */
public class MergeAccountParams extends BaseParams {
    private String userid;
    private String token;
    private String username;
    private String rawpass;
    private String email;
    private String mobile;

    /**
     * Throws if no login session has been saved.
     */
    public MergeAccountParams(Context context) {
        super(context);
        // Only the id and token come from the session. The username stays null until setUsername
        // gives the new name.
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(context);
        this.userid = dataModel.getUserId();
        this.token = dataModel.getToken();
    }

    /**
     * This is the new account name, not the saved temporary one.
     */
    public void setUsername(String username) {
        this.username = username;
    }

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
