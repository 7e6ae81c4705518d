/*
 * Sends FacebookOpenIDLoginParams through the BaseTask exchange; the reply is parsed as a
 * LoginResponseModel and its MBZUserSession is passed to the listener as data.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.FacebookOpenIDLoginParams;

public class FacebookOpenIDLoginTask extends
BaseTask<FacebookOpenIDLoginParams, MBZUserSession, LoginResponseModel> {

    public FacebookOpenIDLoginTask(Context context, Class<LoginResponseModel> responseClass,
            ResponseListener<MBZUserSession> mResponseListener,
            ProgressDialog loadingProgressDialog) {
        super(context, responseClass, mResponseListener,
                loadingProgressDialog);
    }

    @Override
    String getCmd() {
        // The "cmd" value for this request, also shown in front of the logged reply.
        return "FBLOGIN";
    }

}
