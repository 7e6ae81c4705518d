package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;

/**
 * Request for the user's own information (profile, transactions); the user is set from a session.
 */
public class GetInfoParams extends BaseParams {
    private String userid;
    private String username;
    private String token;

    public GetInfoParams(Context context) {
        super(context);
    }

    /**
     * A null session is ignored, leaving userid, username and token null.
     */
    public void setLoginDataModel(MBZUserSession loginDataModel) {
        // Unlike the other session requests, this class reads no saved login, so the caller must
        // pass the session in.
        if (loginDataModel != null) {
            this.userid = loginDataModel.getUserId();
            this.username = loginDataModel.getUserName();
            this.token = loginDataModel.getToken();
        }
    }
}
