/*
 * Sends InAppBillingParams as "ANDROIDIAP" through the BaseTask exchange. After the normal
 * listener callback, it writes the request params to the local database through InAppBillingDao
 * when the exchange failed or the server replied with a negative status.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.qualara.mobilesdk.database.DatabaseConnection;
import com.qualara.mobilesdk.database.InAppBillingDao;
import com.qualara.mobilesdk.model.InAppBillingDataModel;
import com.qualara.mobilesdk.model.InAppBillingResponseModel;
import com.qualara.mobilesdk.params.InAppBillingParams;

public class InAppBillingTask extends
		BaseTask<InAppBillingParams, InAppBillingDataModel, InAppBillingResponseModel> {

	public InAppBillingTask(Context context,
			Class<InAppBillingResponseModel> responseClass,
			ResponseListener<InAppBillingDataModel> mResponseListener,
			ProgressDialog loadingProgressDialog) {
		super(context, responseClass, mResponseListener,
				loadingProgressDialog);
	}

	@Override
	protected void onPostExecute(InAppBillingResponseModel result) {
		// The base handling runs first, closing the dialog and notifying the listener before any
		// database work.
		super.onPostExecute(result);
		DatabaseConnection connection = new DatabaseConnection(mContext);
		connection.open();
		// On a transport error the request never got a reply, so its params are stored.
		if (mApiError != null) {
			new InAppBillingDao(InAppBillingParams.class, mContext,
					connection.getDatabase()).insert(mRequestParams);
		} else if (result != null) {
			if (!TextUtils.isEmpty(result.getStatus())) {
				int status = Integer.parseInt(result.getStatus());
				// Only negative statuses are stored; status 0 is neither success nor saved, and a
				// null reply without an error saves nothing.
				if (status < 0) {
					new InAppBillingDao(InAppBillingParams.class, mContext,
							connection.getDatabase()).insert(mRequestParams);
				}
			}
		}
		connection.close();
	}

	@Override
	String getCmd() {
		return "ANDROIDIAP";
	}

}
