/*
 * Turns a temporary account into a permanent one. The form asks for user name, password and
 * confirmation, plus email and mobile fields that appear only when the SDK enables them. The
 * button runs requestUpgradeAccount, which checks the form with isValidData and sends a
 * MergeAccountTask. On success the stored login session gets the new name and loses its temporary
 * flag, and the activity finishes; every outcome is reported to the SDK listener.
 */
package com.qualara.mobilesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.qualara.mobilesdk.activity.AccountManagementActivity;
import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.MergeAccountParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.MergeAccountTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.Constant;
import com.qualara.mobilesdk.utils.EmailValidator;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.mbzgame.mbzgamesdk.R;

public class UpgradeAccountFragment extends Fragment {

	private EditText mEdtUserName;
	private EditText mEdtPass;
	private EditText mEdtConfirmPass;
	private EditText mEdtEmail;
	private EditText mEdtMobile;
	private FrameLayout mUpgradeBtn;
	private MBZUserSession mLoginDataModel;

	/*
	 * Kept as fields so the success callback can read the values
	 * that were sent with the upgrade request.
	 * */
	String userName, password;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upgrade_account,
				container, false);
		mEdtUserName = (EditText) view
				.findViewById(R.id.upgrade_account_edt_user_name);
		mEdtPass = (EditText) view.findViewById(R.id.upgrade_account_edt_pass);
		mEdtConfirmPass = (EditText) view
				.findViewById(R.id.upgrade_account_edt_re_pass);
		mEdtEmail = (EditText) view.findViewById(R.id.upgrade_account_edt_email);
		mEdtMobile = (EditText) view
				.findViewById(R.id.upgrade_account_edt_mobile);
		mUpgradeBtn = (FrameLayout) view
				.findViewById(R.id.upgrade_account_bt_upgrade);
		
		
		// The same two SDK flags also decide which fields isValidData checks and which values
		// requestUpgradeAccount sends.
		if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableEmailReg()) {
			mEdtEmail.setVisibility(View.VISIBLE);
		} else {
			mEdtEmail.setVisibility(View.GONE);
		}
		if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableMobileReg()) {
			mEdtMobile.setVisibility(View.VISIBLE);
		} else {
			mEdtMobile.setVisibility(View.GONE);
		}
		
		// Only one field gets the keyboard's Done action: mobile when enabled, otherwise email
		// when enabled, otherwise the confirm-password field.
		if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableMobileReg()) {
			mEdtMobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableEmailReg()) {
			mEdtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			mEdtConfirmPass.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		
		mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestUpgradeAccount();
			}
		});

		return view;
	}

	private void requestUpgradeAccount() {
		// Invalid input has already been reported on the layout by isValidData, so nothing more
		// happens here.
		if (!isValidData()) {
			return;
		}
		userName = mEdtUserName.getText().toString();
		password = mEdtPass.getText().toString();

		((AccountManagementActivity) getActivity())
				.showProgress(R.string.loading_msg);

		MergeAccountParams accountParams = new MergeAccountParams(getActivity());
		accountParams.setUsername(userName);
		accountParams.setRawpass(password);
		if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableMobileReg()) {
			// Plus signs are removed before sending, e.g. "+12345" becomes "12345"; validation
			// measured the length with the plus still present.
			String mobile = mEdtMobile.getText().toString().replace("+", "");
			accountParams.setMobile(mobile);
		}
		if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableEmailReg()) {
			accountParams.setEmail(mEdtEmail.getText().toString());
		}

		// Like the other tasks here, it receives the activity's progress dialog; its response
		// class is LoginResponseModel while the listener receives an MBZUserSession.
		MergeAccountTask accountTask = new MergeAccountTask(getActivity(),
				LoginResponseModel.class,
				new BaseTask.ResponseListener<MBZUserSession>() {

					@Override
					public void onFinished(boolean isSuccess, int code,
							String msg, MBZUserSession response) {
						// An answer that comes after the screen was left finds no activity
						if (getActivity() == null) {
							return;
						}
						((AccountManagementActivity) getActivity())
								.dismissProgresss();
						if (isSuccess) {
							// The stored session is read back, given the submitted user name,
							// marked as no longer temporary and saved, so later reads of
							// preferences see the upgraded account.
							MBZUserSession newData = PreferenceUtils.getLoginResponse(getActivity().getApplicationContext());
							newData.setUserName(userName);
							newData.setIsTempAccount(false);
							PreferenceUtils.saveLoginResponse(getActivity().getApplicationContext(), newData);
							getActivity().finish();
							((AccountManagementActivity) getActivity()).mMobileSDK
									.setUpgradeAccountSuccess(msg);
						} else {
							((AccountManagementActivity) getActivity())
									.showErrorMessageOnLayout(msg, null);
							((AccountManagementActivity) getActivity()).mMobileSDK
									.setUpgradeAccountError(msg);
						}
					}

					@Override
					public void onError(ApiError error) {
						// A transport failure hands the error to the activity and reports a fixed
						// cannot-connect text to the SDK.
						if (getActivity() == null) {
							return;
						}
						((AccountManagementActivity) getActivity())
								.dismissProgresss();
						((AccountManagementActivity) getActivity())
								.handleApiError(error);
						((AccountManagementActivity) getActivity()).mMobileSDK
								.setUpgradeAccountError(getString(R.string.error_msg_cannot_connect_to_server));
					}
				},
				((AccountManagementActivity) getActivity()).mProgressDialog);
		CommonUtils.executeAsyTask(accountTask, accountParams);
	}

	/**
	 * Checks stop at the first failure and show one message, in this order: required fields empty,
	 * enabled email empty, enabled mobile empty, user name equal to password, malformed email,
	 * mobile length out of bounds, and last the confirmation differing from the password. For
	 * example, with email enabled and left empty, the email message shows even if the passwords
	 * also differ.
	 */
	private boolean isValidData() {
		if (TextUtils.isEmpty(mEdtUserName.getText().toString())
				|| TextUtils.isEmpty(mEdtPass.getText().toString())
				|| TextUtils.isEmpty(mEdtConfirmPass.getText().toString())) {
			((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(
					getString(R.string.error_msg_please_input_enough_information),
					null);
			return false;
		} else if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableEmailReg()
				&& TextUtils.isEmpty(mEdtEmail.getText().toString())) {
			
			((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(
					getString(R.string.error_msg_please_input_enough_information),
					null);
			return false;
		} else if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableMobileReg()
				&& TextUtils.isEmpty(mEdtMobile.getText().toString())) {
			
			((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(
					getString(R.string.error_msg_please_input_enough_information),
					null);
			return false;
		} else if (TextUtils.equals(mEdtUserName.getText().toString(),
				mEdtPass.getText().toString())) {
			
			((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(
					getString(R.string.error_msg_register_account_password_must_not_match),
					null);
			return false;
		} else if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableEmailReg()
				&& ((AccountManagementActivity) getActivity()).mMobileSDK
						.isEnableEmailReg()
				&& !(new EmailValidator().validate(
						mEdtEmail.getText().toString()))) {
			
			((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(
					getString(R.string.error_msg_register_invalid_email), null);
			return false;
		} else if (((AccountManagementActivity) getActivity()).mMobileSDK
				.isEnableMobileReg()) {
			String mobile = mEdtMobile.getText().toString();
			// Bounds are inclusive, so a length equal to REGISTER_MOBILE_MIN_LENGTH or
			// REGISTER_MOBILE_MAX_LENGTH passes; the raw text is measured, plus signs included.
			if (mobile.length() < Constant.REGISTER_MOBILE_MIN_LENGTH || mobile.length() > Constant.REGISTER_MOBILE_MAX_LENGTH) {
				((AccountManagementActivity) getActivity())
						.showErrorMessageOnLayout(
								getString(R.string.error_msg_register_invalid_mobile),
								null);
				return false;
			}
		}
		// This check sits outside the else-if chain, so it runs only after every earlier check has
		// passed.
		if (!TextUtils.equals(mEdtConfirmPass.getText().toString(),
				mEdtPass.getText().toString())) {
			((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(
					getString(R.string.error_msg_register_confirm_pass_not_match),
					null);
			return false;
		}
		return true;
	}
}
