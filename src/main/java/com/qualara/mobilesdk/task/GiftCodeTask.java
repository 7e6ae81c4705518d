/*
 * Sends GiftCodeParams through the BaseTask socket exchange and passes the GiftCodeDataModel from
 * the GiftCodeResponseModel reply to the listener.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.GiftCodeDataModel;
import com.qualara.mobilesdk.model.GiftCodeResponseModel;
import com.qualara.mobilesdk.params.GiftCodeParams;

public class GiftCodeTask extends
		BaseTask<GiftCodeParams, GiftCodeDataModel, GiftCodeResponseModel> {

	public GiftCodeTask(Context context,
			Class<GiftCodeResponseModel> responseClass,
			ResponseListener<GiftCodeDataModel> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener,
				loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// This string fills the "cmd" field for this request and labels the logged reply.
		return "ACTIVEGC";
	}

}
