/*
 * Sends GetInfoParams through the BaseTask exchange; the reply is parsed as a
 * TransactionResponseModel and its TransactionDataListModel goes to the listener.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.TransactionDataListModel;
import com.qualara.mobilesdk.model.TransactionResponseModel;
import com.qualara.mobilesdk.params.GetInfoParams;

public class GetTransactionTask extends
		BaseTask<GetInfoParams, TransactionDataListModel, TransactionResponseModel> {

	public GetTransactionTask(Context context,
			Class<TransactionResponseModel> responseClass,
			ResponseListener<TransactionDataListModel> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener,
				loadingProgressDialog);
	}

	@Override
	String getCmd() {
		// Placed in the request's "cmd" field and used as the debug log prefix.
		return "GETTRANS";
	}

}
