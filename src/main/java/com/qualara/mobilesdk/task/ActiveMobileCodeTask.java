/*
 * Sends ActiveMobileCodeParams through the BaseTask encrypted socket exchange; the listener gets
 * only success, status and message, never a data object.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.CommonResponseWithoutResultDataModel;
import com.qualara.mobilesdk.params.ActiveMobileCodeParams;

public class ActiveMobileCodeTask extends
		BaseTask<ActiveMobileCodeParams, Void, CommonResponseWithoutResultDataModel> {

	public ActiveMobileCodeTask(
			Context context,
			Class<CommonResponseWithoutResultDataModel> responseClass,
			ResponseListener<Void> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener,
				loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// Goes out as the "cmd" field of the request and prefixes the debug log of the decrypted
		// reply.
		return "GETMOBILECODE";
	}

}
