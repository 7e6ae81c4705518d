/*
 * Lets a signed-in user change the password inside the account management screen, which must be an
 * AccountManagementActivity since every callback casts to it. A tap on the button validates the
 * three fields against the stored session. It then builds a request with the current password
 * hashed via md5 and the new one as typed, and runs it as a task. The listener reports success or
 * failure both on screen and to the SDK object held by the activity, closing the screen on
 * success.
 */
package com.qualara.mobilesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.qualara.mobilesdk.activity.AccountManagementActivity;
import com.qualara.mobilesdk.model.CommonResponseWithoutResultDataModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.ChangePassParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.ChangePassTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.mbzgame.mbzgamesdk.R;

public class ChangePassFragment extends Fragment {

    /**
     * Session read from preferences by isValidData on each attempt; requestChangePass relies on
     * that call having just refreshed it before it is put into the request.
     */
    private MBZUserSession mLoginDataModel;
    private EditText mEdtCurrentPass;
    private EditText mEdtNewPass;
    private EditText mEdtConfirmNewPass;
    private FrameLayout mChangePassBtn;

    public ChangePassFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.logDebug("ChangePassFragment: onCreate!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.logDebug("ChangePassFragment: onCreateView!");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_pass, container, false);
        /**
         * initialize views
         */
        this.mEdtCurrentPass = (EditText) view.findViewById(R.id.change_pass_edt_current_pass);
        this.mEdtNewPass = (EditText) view.findViewById(R.id.change_pass_edt_new_pass);
        this.mEdtConfirmNewPass = (EditText) view.findViewById(R.id.change_pass_edt_confirm_new_pass);
        /**
         * initialize button
         */
        this.mChangePassBtn = (FrameLayout) view.findViewById(R.id.change_pass_bt_change_pass);
        this.mChangePassBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /**
                 * begin change pass
                 */
                requestChangePass();

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug("ChangePassFragment: destroy!");
    }



    /**
     * request change pass to server
     */
    private void requestChangePass() {

        // Validation also loads mLoginDataModel, so it must run before the params are built; on
        // failure nothing is sent and no progress is shown.
        if (isValidData()) {
            ((AccountManagementActivity) getActivity()).showProgress(R.string.loading_msg);
            final ChangePassParams param = new ChangePassParams(getActivity());
            param.setCurrentLoginInfo(this.mLoginDataModel);
            // Only the current password is hashed with md5; the new one is sent exactly as typed.
            param.setCurrentmd5pass(CommonUtils.md5(this.mEdtCurrentPass.getText().toString()));
            param.setNewrawpass(this.mEdtNewPass.getText().toString());

            // The activity's progress dialog is handed to the task alongside a listener whose
            // result payload is Void, so only the success flag, status and message matter.
            ChangePassTask task = new ChangePassTask(getActivity(), CommonResponseWithoutResultDataModel.class,new BaseTask.ResponseListener<Void>() {

                @Override
                public void onFinished(boolean isSuccess, int status, String message, Void data) {
                    // An answer that comes after the screen was left finds no activity
                    if (getActivity() == null) {
                        return;
                    }
                    if (isSuccess) {
                        // finish only schedules the close, so the activity is still reachable for
                        // the toast and SDK callback that follow.
                        getActivity().finish();
                        // A toast, since it outlives the closing screen
                        ((AccountManagementActivity) getActivity()).showToastMessage(message, true);
                        ((AccountManagementActivity) getActivity()).mMobileSDK.setChangePassSuccess(message);
                    } else {
                        ((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(message,null);
                        ((AccountManagementActivity) getActivity()).mMobileSDK.setChangePassError(message);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    // API errors go to the activity's shared error handler, while the SDK gets a
                    // fixed cannot-connect message instead of the error's own text.
                    if (getActivity() == null) {
                        return;
                    }
                    ((AccountManagementActivity) getActivity()).handleApiError(error);
                    ((AccountManagementActivity) getActivity()).mMobileSDK.setChangePassError(getString(R.string.error_msg_cannot_connect_to_server));
                }
            }, ((AccountManagementActivity) getActivity()).mProgressDialog);
            CommonUtils.executeAsyTask(task, param);
        }

    }

    /**
     * check all input data
     */
    private boolean isValidData() {

        this.mLoginDataModel = PreferenceUtils.getLoginResponse(getActivity());
        // Without a saved session the check fails silently: no message is shown and nothing is
        // sent.
        if (this.mLoginDataModel == null) {
            return false;
        }

        String currentPass = this.mEdtCurrentPass.getText().toString();
        String newPass = this.mEdtNewPass.getText().toString();
        String confirmNewpass = this.mEdtConfirmNewPass.getText().toString();

        // Checks run in order and stop at the first failure, so only one error message appears;
        // for example, an empty confirm field is reported before a new password that equals the
        // old one.
        if (TextUtils.isEmpty(currentPass) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmNewpass)) {
            ((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.error_msg_please_input_enough_information),null);
            return false;
        }

        // Rejects a new password identical to the account's user name.
        if (TextUtils.equals(newPass, this.mLoginDataModel.getUserName())) {
            ((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.error_msg_changepass_account_password_must_not_match),null);
            return false;
        }


        // Both comparisons are exact and case-sensitive, since TextUtils.equals compares the
        // strings with equals.
        if (TextUtils.equals(newPass, currentPass)) {
            ((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.error_msg_changepass_newpass_equal_oldpass),null);
            return false;
        }


        //check if newpass = confirm new pass?
        if (!TextUtils.equals(newPass, confirmNewpass)) {
            ((AccountManagementActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.error_msg_changepass_confirm_pass_not_match),null);
            return false;
        }



        return true;
    }

}
