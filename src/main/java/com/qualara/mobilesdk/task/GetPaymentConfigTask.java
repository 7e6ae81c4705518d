/*
 * Sends GetPaymentConfigParams through the BaseTask encrypted exchange; the reply is parsed as a
 * PaymentConfigResponseModel and its PaymentConfigDataModel is passed to the listener as data.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.PaymentConfigDataModel;
import com.qualara.mobilesdk.model.PaymentConfigResponseModel;
import com.qualara.mobilesdk.params.GetPaymentConfigParams;

public class GetPaymentConfigTask extends
		BaseTask<GetPaymentConfigParams, PaymentConfigDataModel, PaymentConfigResponseModel> {

	public GetPaymentConfigTask(
			Context context,
			Class<PaymentConfigResponseModel> responseClass,
			ResponseListener<PaymentConfigDataModel> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener, loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// The "cmd" value the server receives, also shown in front of the logged reply.
		return "GETPAYMENTCONFIG";
	}

}
