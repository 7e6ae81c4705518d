/*
 * Sends FastLoginParams through the BaseTask encrypted exchange and passes the MBZUserSession from
 * the LoginResponseModel reply to the listener.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.FastLoginParams;

public class FastLoginTask extends
		BaseTask<FastLoginParams, MBZUserSession, LoginResponseModel> {

	public FastLoginTask(Context context, Class<LoginResponseModel> responseClass,
			ResponseListener<MBZUserSession> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener,
				loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// Placed in the request's "cmd" field and used as the debug log prefix.
		return "FASTLOGIN";
	}

}
