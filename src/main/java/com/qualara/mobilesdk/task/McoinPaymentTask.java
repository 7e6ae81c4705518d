/*
 * Sends McoinPaymentParams through the BaseTask exchange; the reply is parsed as a
 * PaymentResponseModel and its PaymentDataModel goes to the listener.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.PaymentDataModel;
import com.qualara.mobilesdk.model.PaymentResponseModel;
import com.qualara.mobilesdk.params.McoinPaymentParams;

public class McoinPaymentTask extends
		BaseTask<McoinPaymentParams, PaymentDataModel, PaymentResponseModel> {

	public McoinPaymentTask(Context context,
			Class<PaymentResponseModel> responseClass,
			ResponseListener<PaymentDataModel> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener,
				loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// Placed in the request's "cmd" field and used as the debug log prefix for the reply.
		return "PAYMCOIN";
	}

}
