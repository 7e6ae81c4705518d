package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.PreferenceUtils;

/**
 * Mobile code request; the user and token come from the saved login when built.
 */
public class ActiveMobileCodeParams extends BaseParams {
    private String userid;
    private String username;
    private String token;

    /**
     * Throws if no login session has been saved.
     */
    public ActiveMobileCodeParams(Context context) {
        super(context);
        // The session is read once here, so a login saved after this request is built is not
        // picked up.
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(context);
        this.userid = dataModel.getUserId();
        this.username = dataModel.getUserName();
        this.token = dataModel.getToken();
    }
}
