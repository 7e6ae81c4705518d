/*
 * Password-change request fields: the base fields plus the user id, name and token copied from a
 * session, the current password value as passed to its setter, and the new password. The class has
 * setters only and no getters.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;

public class ChangePassParams extends BaseParams {

    private String token;
    private String userid;
    private String username;
    private String currentmd5pass;
    private String newrawpass;

    public ChangePassParams(Context context) {
        super(context);
    }

    public void setCurrentmd5pass(String currentmd5pass) {
        this.currentmd5pass = currentmd5pass;
    }

    public void setNewrawpass(String newrawpass) {
        this.newrawpass = newrawpass;
    }

    /**
     * A null session leaves userid, username and token null instead of throwing.
     */
    public void setCurrentLoginInfo(MBZUserSession loginDataModel) {
        if (loginDataModel != null) {
            this.userid = loginDataModel.getUserId();
            this.username = loginDataModel.getUserName();
            this.token = loginDataModel.getToken();
        }
    }
}
