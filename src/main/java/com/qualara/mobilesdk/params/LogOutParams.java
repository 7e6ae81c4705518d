package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.PreferenceUtils;

/**
 * Logout request; the user and token come from the saved login when built.
 */
public class LogOutParams extends BaseParams {
    private String userid;
    private String username;
    private String token;

    /**
     * Throws if no login session has been saved.
     */
    public LogOutParams(Context context) {
        super(context);
        // The session is read once here, so a login saved after this request is built is not seen.
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(context);
        this.userid = dataModel.getUserId();
        this.username = dataModel.getUserName();
        this.token = dataModel.getToken();
    }
}
