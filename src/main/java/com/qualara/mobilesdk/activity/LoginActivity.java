/*
 * Base of the login screens. onCreate wires the section buttons to onClick and lets
 * relayoutForTopHeader and the subclass's addChildLayout attach the sections; extras on the intent
 * can start an auto or fast login at once. LOGIN, FASTLOGIN and AUTOLOGIN share mLoginListener,
 * which reports to mMobileSDK and finishes the screen on success. mIsGoToOtherScreen ties onClick
 * to onDestroy: the SDK hears closeLoginScreen from here only when the screen closes without
 * handing over to register or forgot password.
 */
package com.qualara.mobilesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.AutoLoginParams;
import com.qualara.mobilesdk.params.FastLoginParams;
import com.qualara.mobilesdk.params.LoginParams;
import com.qualara.mobilesdk.task.AutoLoginTask;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.FastLoginTask;
import com.qualara.mobilesdk.task.LoginTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.Constant;
import com.mbzgame.mbzgamesdk.R;

/**
 * Base of the login screens. The sections (fast login, name/password form,
 * register and forgot-password links) are inflated here; subclasses order them
 * in addChildLayout.
 */
public abstract class LoginActivity extends BaseActivity implements
		View.OnClickListener {

	protected LinearLayout mParentLayout;
	protected LinearLayout mFastLayout;
	protected LinearLayout mWelveraLayout;
	protected LinearLayout mBottomLayout;

	private EditText mEdtUserName;
	private EditText mEdtPass;

	/** Leaving for register or forgot password is not a close of the login screen. */
	protected boolean mIsGoToOtherScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mParentLayout = (LinearLayout) findViewById(R.id.login_ll_parent);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent, so the sections are detached until addChildLayout adds
		// them.
		mFastLayout = (LinearLayout) inflater.inflate(R.layout.login_fast_section, null);
		mWelveraLayout = (LinearLayout) inflater.inflate(R.layout.login_form_section, null);
		mBottomLayout = (LinearLayout) inflater.inflate(R.layout.login_bottom_section, null);

		// Looked up inside the form section, not the activity, because the section is not attached
		// to the window yet.
		mEdtUserName = (EditText) mWelveraLayout.findViewById(R.id.login_edt_user_name);
		mEdtPass = (EditText) mWelveraLayout.findViewById(R.id.login_edt_pass);
		mWelveraLayout.findViewById(R.id.login_btn_login).setOnClickListener(this);
		mFastLayout.findViewById(R.id.login_btn_play_now).setOnClickListener(this);
		mBottomLayout.findViewById(R.id.login_tv_register).setOnClickListener(this);
		mBottomLayout.findViewById(R.id.login_tv_forgot_pass).setOnClickListener(this);

		// The header is inserted at index 0 first, and the subclass then appends the sections
		// after it.
		relayoutForTopHeader();
		addChildLayout();

		Intent intent = getIntent();
		// autologin wins when both extras are true; with neither, the screen waits for input.
		if (intent.getBooleanExtra("autologin", false)) {
			requestAutoLogin();
		} else if (intent.getBooleanExtra("fast_login", false)) {
			requestFastLogin();
		}
	}

	/**
	 * Places the header (title and close button) on top of mParentLayout.
	 */
	protected void relayoutForTopHeader() {
		View header = getLayoutInflater().inflate(R.layout.login_header_section, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParentLayout.addView(header, 0, layoutParams);
	}

	/**
	 * Adds mFastLayout, mWelveraLayout and mBottomLayout to mParentLayout in
	 * the order of the screen.
	 */
	protected abstract void addChildLayout();

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_btn_login) {
			requestLogin();
		} else if (id == R.id.login_btn_play_now) {
			requestFastLogin();
		} else if (id == R.id.login_tv_register) {
			// Set before finish, so onDestroy does not report a close. The from-login extra makes
			// RegisterActivity report the login close when it is destroyed.
			mIsGoToOtherScreen = true;
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			intent.putExtra(Constant.EX_START_FROM_LOGIN, true);
			startActivity(intent);
			finish();
		} else if (id == R.id.login_tv_forgot_pass) {
			mIsGoToOtherScreen = true;
			// No from-login extra is passed to the forgot-password screen.
			Intent intent = new Intent(getApplicationContext(), ForgotPassActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void requestLogin() {
		String userName = mEdtUserName.getText().toString();
		String password = mEdtPass.getText().toString();
		// Both fields must be non-empty; neither is trimmed.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			showErrorMessageOnLayout(
					getString(R.string.error_msg_please_input_enough_information),
					null);
		} else {
			showProgress(R.string.loading_msg);

			LoginParams params = new LoginParams(getApplicationContext());
			params.setUsername(userName);
			// Only the MD5 of the password is sent, while RegisterActivity sends the password as
			// typed.
			params.setMd5pass(CommonUtils.md5(password));

			LoginTask task = new LoginTask(getApplicationContext(),
					LoginResponseModel.class, mLoginListener, mProgressDialog);
			CommonUtils.executeAsyTask(task, params);
		}
	}

	private void requestFastLogin() {
		showProgress(R.string.loading_msg);

		// Fast login reads no field from the form; the request carries only what FastLoginParams
		// builds from the context.
		FastLoginParams params = new FastLoginParams(getApplicationContext());
		FastLoginTask task = new FastLoginTask(getApplicationContext(),
				LoginResponseModel.class, mLoginListener, mProgressDialog);
		CommonUtils.executeAsyTask(task, params);
	}

	private void requestAutoLogin() {
		showProgress(R.string.loading_msg);

		AutoLoginParams params = new AutoLoginParams(getApplicationContext());
		AutoLoginTask task = new AutoLoginTask(getApplicationContext(),
				LoginResponseModel.class, mLoginListener, mProgressDialog);
		CommonUtils.executeAsyTask(task, params);
	}

	/** One result handler for LOGIN, FASTLOGIN and AUTOLOGIN. */
	private final BaseTask.ResponseListener<MBZUserSession> mLoginListener = new BaseTask.ResponseListener<MBZUserSession>() {

		@Override
		public void onFinished(boolean isSuccess, int status, String message,
				MBZUserSession data) {
			// Once the screen is destroyed a late reply is dropped: no UI and no SDK call.
			if (!mIsDestroy) {
				dismissProgresss();
				if (isSuccess) {
					// loginSuccess runs before finish, so the SDK gets the session before
					// onDestroy sends closeLoginScreen.
					mMobileSDK.loginSuccess(getApplicationContext(), data);
					finish();
				} else {
					// On failure the screen stays open for another try.
					showErrorMessageOnLayout(message, null);
					mMobileSDK.loginError(message);
				}
			}
		}

		@Override
		public void onError(ApiError error) {
			if (!mIsDestroy) {
				dismissProgresss();
				handleApiError(error);
				mMobileSDK.loginError(getString(R.string.error_msg_cannot_connect_to_server));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// false here means the screen closed by the back key, a successful login or an error; true
		// means register or forgot password took over.
		if (!mIsGoToOtherScreen) {
			mMobileSDK.closeLoginScreen();
		}
	}
}
