/*
 * Sends LoginParams through the BaseTask encrypted exchange and hands the listener the
 * MBZUserSession from the LoginResponseModel reply.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.LoginParams;

public class LoginTask extends
		BaseTask<LoginParams, MBZUserSession, LoginResponseModel> {

	public LoginTask(Context context, Class<LoginResponseModel> responseClass,
			ResponseListener<MBZUserSession> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener, loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// Goes out as the request's "cmd" field and prefixes the reply's debug log.
		return "LOGIN";
	}

}
