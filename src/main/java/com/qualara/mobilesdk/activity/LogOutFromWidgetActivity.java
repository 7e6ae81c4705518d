/*
 * Has no layout of its own and lives only for one LogoutTask started in onCreate; both listener
 * paths call finish, so the activity closes when the request ends.
 */
package com.qualara.mobilesdk.activity;

import android.os.Bundle;

import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.model.CommonResponseWithoutResultDataModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.LogOutParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.LogoutTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.mbzgame.mbzgamesdk.R;

/**
 * Started by the widget's logout button: sends LOGOUT behind a progress dialog
 * and reports to the widget listener.
 */
public class LogOutFromWidgetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showProgress(R.string.loading_msg);

		LogoutTask task = new LogoutTask(getApplicationContext(),
				CommonResponseWithoutResultDataModel.class,
				new BaseTask.ResponseListener<Void>() {

					@Override
					public void onFinished(boolean isSuccess, int status,
							String message, Void data) {
						// On success the saved login info is deleted before the widget is hidden
						// and the SDK is told; a server-side failure changes no stored state.
						dismissProgresss();
						if (isSuccess) {
							PreferenceUtils.deleteLoginInfo(getApplicationContext());
							MobileSDK.getInstance().hideWidget(getApplicationContext());
							mMobileSDK.setWidgetLogoutSuccess(message);
						} else {
							mMobileSDK.setWidgetLogoutFailure(message);
						}
						finish();
					}

					@Override
					public void onError(ApiError error) {
						dismissProgresss();
						// A transport failure is reported as a logout failure with a fixed
						// message, and the activity still finishes.
						mMobileSDK.setWidgetLogoutFailure(getString(R.string.error_msg_cannot_connect_to_server));
						finish();
					}
				}, mProgressDialog);
		CommonUtils.executeAsyTask(task,
				new LogOutParams(getApplicationContext()));
	}
}
