/*
 * Registration screen. It collects a user name and password, plus email and mobile when the SDK
 * enables them, checks them in isValidData and sends a RegisterTask. Results go to mMobileSDK's
 * register callbacks and, when mIsStartFromLogin is set, to its login callbacks too, so a login
 * that went through the register link still ends in a login result. onDestroy follows the same
 * rule: it always closes the register screen and, after a start from login, also reports the login
 * close that LoginActivity skipped.
 */
package com.qualara.mobilesdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.RegisterParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.RegisterTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.Constant;
import com.qualara.mobilesdk.utils.EmailValidator;
import com.mbzgame.mbzgamesdk.R;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEdtUserName;
	private EditText mEdtPass;
	private EditText mEdtConfirmPass;
	private EditText mEdtEmail;
	private EditText mEdtMobile;

	/** Opened from the login screen: results and close also go to the login listener. */
	private boolean mIsStartFromLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mIsStartFromLogin = getIntent().getBooleanExtra(
				Constant.EX_START_FROM_LOGIN, false);

		mEdtUserName = (EditText) findViewById(R.id.register_edt_user_name);
		mEdtPass = (EditText) findViewById(R.id.register_edt_pass);
		mEdtConfirmPass = (EditText) findViewById(R.id.register_edt_re_pass);
		mEdtEmail = (EditText) findViewById(R.id.register_edt_email);
		mEdtMobile = (EditText) findViewById(R.id.register_edt_mobile);

		// Fields hidden here are also skipped by isValidData and requestRegister, since all three
		// read the same SDK flags.
		mEdtEmail.setVisibility(mMobileSDK.isEnableEmailReg() ? View.VISIBLE
				: View.GONE);
		mEdtMobile.setVisibility(mMobileSDK.isEnableMobileReg() ? View.VISIBLE
				: View.GONE);

		findViewById(R.id.register_btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.register_btn_register) {
			requestRegister();
		}
	}

	private void requestRegister() {
		if (!isValidData()) {
			return;
		}

		showProgress(R.string.loading_msg);

		RegisterParams params = new RegisterParams(getApplicationContext());
		params.setUsername(mEdtUserName.getText().toString());
		// The password is sent exactly as typed; no hash is made here.
		params.setRawpass(mEdtPass.getText().toString());
		if (mMobileSDK.isEnableMobileReg()) {
			// Plus signs are stripped only when sending: "+12345" passes the length check as 6
			// characters but goes out as "12345".
			params.setMobile(mEdtMobile.getText().toString().replace("+", ""));
		}
		if (mMobileSDK.isEnableEmailReg()) {
			params.setEmail(mEdtEmail.getText().toString());
		}

		RegisterTask task = new RegisterTask(getApplicationContext(),
				LoginResponseModel.class,
				new BaseTask.ResponseListener<MBZUserSession>() {

					@Override
					public void onFinished(boolean isSuccess, int status,
							String message, MBZUserSession data) {
						if (!mIsDestroy) {
							dismissProgresss();
							if (isSuccess) {
								mMobileSDK.registerSucess(getApplicationContext(), data);
								// The register result is reported first, then the login result for
								// a start from login. Only success finishes the screen.
								if (mIsStartFromLogin) {
									mMobileSDK.loginSuccess(getApplicationContext(), data);
								}
								finish();
							} else {
								showErrorMessageOnLayout(message, null);
								mMobileSDK.registerError(message);
								if (mIsStartFromLogin) {
									mMobileSDK.loginError(message);
								}
							}
						}
					}

					@Override
					public void onError(ApiError error) {
						if (!mIsDestroy) {
							dismissProgresss();
							handleApiError(error);
							// One fixed message goes to both the register and the login callbacks.
							String message = getString(R.string.error_msg_cannot_connect_to_server);
							mMobileSDK.registerError(message);
							if (mIsStartFromLogin) {
								mMobileSDK.loginError(message);
							}
						}
					}
				}, mProgressDialog);
		CommonUtils.executeAsyTask(task, params);
	}

	/**
	 * The checks of UpgradeAccountFragment.isValidData, in the same order:
	 * required fields, email, mobile, user name equal to password, email
	 * format, mobile length, then confirm password.
	 */
	private boolean isValidData() {
		String userName = mEdtUserName.getText().toString();
		String pass = mEdtPass.getText().toString();
		String confirmPass = mEdtConfirmPass.getText().toString();
		String email = mEdtEmail.getText().toString();
		String mobile = mEdtMobile.getText().toString();
		boolean emailReg = mMobileSDK.isEnableEmailReg();
		boolean mobileReg = mMobileSDK.isEnableMobileReg();

		// Only the first failed rule is shown. With user "abc", pass "abc" and confirm "xyz", the
		// name-equals-password check fails first, so the confirm mismatch is never reported.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pass)
				|| TextUtils.isEmpty(confirmPass)
				|| (emailReg && TextUtils.isEmpty(email))
				|| (mobileReg && TextUtils.isEmpty(mobile))) {
			showErrorMessageOnLayout(
					getString(R.string.error_msg_please_input_enough_information),
					null);
			return false;
		} else if (TextUtils.equals(userName, pass)) {
			showErrorMessageOnLayout(
					getString(R.string.error_msg_register_account_password_must_not_match),
					null);
			return false;
		} else if (emailReg && !(new EmailValidator().validate(email))) {
			showErrorMessageOnLayout(
					getString(R.string.error_msg_register_invalid_email), null);
			return false;
		} else if (mobileReg
				&& (mobile.length() < Constant.REGISTER_MOBILE_MIN_LENGTH || mobile
						.length() > Constant.REGISTER_MOBILE_MAX_LENGTH)) {
			showErrorMessageOnLayout(
					getString(R.string.error_msg_register_invalid_mobile), null);
			return false;
		}
		// Reached only after every earlier check has passed.
		if (!TextUtils.equals(confirmPass, pass)) {
			showErrorMessageOnLayout(
					getString(R.string.error_msg_register_confirm_pass_not_match),
					null);
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMobileSDK.closeRegisterScreen();
		// LoginActivity skipped closeLoginScreen when it handed over to this screen, so the close
		// is reported here.
		if (mIsStartFromLogin) {
			mMobileSDK.closeLoginScreen();
		}
	}
}
