/*
 * Sends MergeAccountParams through the BaseTask encrypted exchange and passes the MBZUserSession
 * from the LoginResponseModel reply to the listener.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.MergeAccountParams;

public class MergeAccountTask extends
		BaseTask<MergeAccountParams, MBZUserSession, LoginResponseModel> {

	public MergeAccountTask(Context context, Class<LoginResponseModel> responseClass,
			ResponseListener<MBZUserSession> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener,
				loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// This string fills the "cmd" field for this request and labels the logged reply.
		return "MERGEACCOUNT";
	}

}
