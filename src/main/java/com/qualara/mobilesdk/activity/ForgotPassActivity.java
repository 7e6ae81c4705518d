/*
 * Asks the server for a password reset by user name and lets the user go back to the regular login
 * screen. The get-pass button checks that the input is not empty, shows progress and runs
 * ForgotPassEmailTask asynchronously. The server's result is shown on the layout and reported to
 * mMobileSDK as success or error. mIsBackToLogin is set only by the login button and decides in
 * onDestroy whether closeLoginScreen is reported alongside closeForgotPassScreen.
 */
package com.qualara.mobilesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.model.CommonResponseWithoutResultDataModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.ForgotPassEmailParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.ForgotPassEmailTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.mbzgame.mbzgamesdk.R;

public class ForgotPassActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEdtUserName;
	/**
	 * False by default, so back presses and any other finish also report the login screen as
	 * closed.
	 */
	protected boolean mIsBackToLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass);
		mEdtUserName = (EditText) findViewById(R.id.forgot_pass_edt_user_name);

		View btGetPass = findViewById(R.id.forgot_pass_btn_get_pass);
		btGetPass.setOnClickListener(this);

		View btGotoLogin = findViewById(R.id.forgot_pass_btn_login);
		btGotoLogin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.forgot_pass_btn_get_pass) {
			requestForgotPass();
		} else if (id == R.id.forgot_pass_btn_login) {
			mIsBackToLogin = true;
			// start login screen
			Intent intent = new Intent(getApplicationContext(),
					RegularLoginActivity.class);
			// CLEAR_TOP reuses a RegularLoginActivity already in the task, dropping the activities
			// above it instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private void requestForgotPass() {

		String userName = mEdtUserName.getText().toString();
		// TextUtils.isEmpty does not trim, so a name of only spaces passes and is sent to the
		// server.
		if (TextUtils.isEmpty(userName)) {
			showErrorMessageOnLayout(
					getString(R.string.error_msg_please_input_enough_information),
					null);
		} else {

			showProgress(R.string.loading_msg);

			ForgotPassEmailParams params = new ForgotPassEmailParams(
					getApplicationContext());
			params.setUsername(userName);

			ForgotPassEmailTask task = new ForgotPassEmailTask(
					getApplicationContext(),
					CommonResponseWithoutResultDataModel.class,
					new BaseTask.ResponseListener<Void>() {

						@Override
						public void onFinished(boolean isSuccess, int status,
								String message, Void data) {
							// Skips the UI work and SDK callback when the activity has already
							// been destroyed before the response arrived.
							if (!mIsDestroy) {
								dismissProgresss();
								if (isSuccess) {
									showSuccessMessageOnLayout(message, null);
									mMobileSDK.setForgotPassSuccess(message);
								} else {
									showErrorMessageOnLayout(message, null);
									mMobileSDK.setForgotPassError(message);
								}
							}
						}

						@Override
						public void onError(ApiError error) {
							dismissProgresss();
							handleApiError(error);
							mMobileSDK.setForgotPassError(getString(R.string.error_msg_cannot_connect_to_server));
						}
					}, mProgressDialog);
			CommonUtils
					.executeAsyTask(
							task,
							params);
		}
	}

	@Override
	protected void onDestroy() {
		// closeForgotPassScreen is reported on every destroy, whichever way the screen was left.
		super.onDestroy();
		mMobileSDK.closeForgotPassScreen();
		// if from Forgot pass screen back to Login then we don't need to call
		// closeLoginScreen
		if (!mIsBackToLogin) {
			LogUtil.logDebug("ForgotPass - onDestroy -> closeLoginScreen callback");
			MobileSDK.getInstance().closeLoginScreen();
		}
	}

}
