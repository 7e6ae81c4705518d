/*
 * Shows the signed-in user's transaction history in a list. Every onCreateView shows the
 * activity's progress dialog and starts a GetTransactionTask with the login session stored in
 * preferences. Its listener either fills the list through TransactionAdapter or hides it, and
 * reports the outcome to the hosting AccountManagementActivity's SDK listener.
 */
package com.qualara.mobilesdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualara.mobilesdk.activity.AccountManagementActivity;
import com.qualara.mobilesdk.model.TransactionDataListModel;
import com.qualara.mobilesdk.model.TransactionDataModel;
import com.qualara.mobilesdk.model.TransactionResponseModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.GetInfoParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.GetTransactionTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.mbzgame.mbzgamesdk.R;

import java.util.ArrayList;

public class TransactionLogFragment extends Fragment {

	private ListView mPaymentLogLv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transaction_log,
				container, false);
		mPaymentLogLv = (ListView) view.findViewById(R.id.transaction_log_lv);

		((AccountManagementActivity) getActivity())
				.showProgress(R.string.loading_msg);
		// The task gets TransactionResponseModel as its response class while the listener receives
		// a TransactionDataListModel; the activity's progress dialog is handed to the task.
		GetTransactionTask task = new GetTransactionTask(getActivity(),
				TransactionResponseModel.class, 
				new BaseTask.ResponseListener<TransactionDataListModel>() {

					@Override
					public void onFinished(boolean isSuccess, int code,
							String msg, TransactionDataListModel response) {
						// An answer that comes after the screen was left finds no activity
						if (getActivity() == null) {
							return;
						}
						// Success is reported to the SDK even when the returned list turns out to
						// be empty.
						if (isSuccess) {
							((AccountManagementActivity) getActivity()).mMobileSDK
									.setGetTransactionListSuccess(msg);
							// A null response, a null list or zero entries all hide the list view.
							if (response == null 
									|| response.getTransactionDataModelList() == null
									|| response.getTransactionDataModelList().size() == 0) {
								mPaymentLogLv.setVisibility(View.GONE);
							} else {
								TransactionAdapter adapter = new TransactionAdapter(
										getActivity(),
										response.getTransactionDataModelList());
								// Made visible explicitly, so a result does not depend on the
								// list's initial visibility in the layout.
								mPaymentLogLv.setVisibility(View.VISIBLE);
								mPaymentLogLv.setAdapter(adapter);
							}

						} else {
							((AccountManagementActivity) getActivity())
									.showErrorMessageOnLayout(msg, null);
							((AccountManagementActivity) getActivity()).mMobileSDK
									.setGetTransactionListError(msg);
							mPaymentLogLv.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(ApiError error) {
						if (getActivity() == null) {
							return;
						}
						// A transport failure hides the list and reports a fixed cannot-connect
						// text; unlike the failure branch above, no message is shown on the
						// layout.
						mPaymentLogLv.setVisibility(View.GONE);
						((AccountManagementActivity) getActivity()).mMobileSDK
								.setGetTransactionListError(getString(R.string.error_msg_cannot_connect_to_server));
					}

				},
				((AccountManagementActivity) getActivity()).mProgressDialog
				);
		
		GetInfoParams params = new GetInfoParams(getActivity());
        // The request is built from the login session saved in preferences.
        params.setLoginDataModel(PreferenceUtils.getLoginResponse(getActivity()));
		CommonUtils.executeAsyTask(task, params);

		

		return view;
	}

	/**
	 * Binds each TransactionDataModel to a transaction_log_item row showing time, vendor and
	 * amount.
	 */
	class TransactionAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<TransactionDataModel> mDataModels;

		public TransactionAdapter(Context context,
				ArrayList<TransactionDataModel> dataModels) {
			super();
			mContext = context;
			mDataModels = dataModels;
		}

		@Override
		public int getCount() {
			return mDataModels.size();
		}

		@Override
		public TransactionDataModel getItem(int position) {
			return mDataModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			// A new row is inflated only when no recycled view is offered; recycled rows carry
			// their Holder in the tag, so the view lookups run once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.transaction_log_item, parent, false);
				holder.time = (TextView) convertView
						.findViewById(R.id.transaction_log_tv_time);
				holder.vendor = (TextView) convertView
						.findViewById(R.id.transaction_log_tv_vendor);
				holder.ammount = (TextView) convertView
						.findViewById(R.id.transaction_log_tv_ammount);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each bound row logs its three values at debug level before they are shown.
			LogUtil.logDebug("time: " + getItem(position).getTransactionTime());
			LogUtil.logDebug("vendor: " + getItem(position).getVendor());
			LogUtil.logDebug("ammount: " + getItem(position).getMoneyAmount());
			holder.time.setText(getItem(position).getTransactionTime());
			holder.vendor.setText(getItem(position).getVendor());
			holder.ammount.setText(getItem(position).getMoneyAmount());

			return convertView;
		}

	}

	/**
	 * Caches a row's three text views so recycled rows skip findViewById.
	 */
	static class Holder {
		TextView vendor;
		TextView time;
		TextView ammount;
	}
}
