/*
 * Sends ActiveServiceParams through the BaseTask socket exchange and reports a data-less result,
 * so the listener's data argument is null.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.CommonResponseWithoutResultDataModel;
import com.qualara.mobilesdk.params.ActiveServiceParams;

public class ActiveServiceTask extends
		BaseTask<ActiveServiceParams, Void, CommonResponseWithoutResultDataModel> {

	public ActiveServiceTask(
			Context context,
			Class<CommonResponseWithoutResultDataModel> responseClass,
			ResponseListener<Void> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener,
				loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// This string is the "cmd" value the server receives for this request type.
		return "ACTIVEDEVICE";
	}

}
