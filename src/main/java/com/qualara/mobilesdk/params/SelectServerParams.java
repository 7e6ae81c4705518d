/*
 * Server selection request. The constructor copies the user id, name and token from the saved
 * login. setServerid adds the chosen server, which stays null until set.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.PreferenceUtils;

/**
 * Server selection request; the user and token come from the saved login when built.
 */
public class SelectServerParams extends BaseParams {
    private String userid;
    private String username;
    private String token;
    private String serverid;

    public SelectServerParams(Context context) {
        super(context);
        // Copied once at construction, so create the object only after the login has been saved.
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(context);
        this.userid = dataModel.getUserId();
        this.username = dataModel.getUserName();
        this.token = dataModel.getToken();
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }
}
