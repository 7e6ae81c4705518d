/*
 * Acts as the one entry point a game calls to open the SDK's login, registration, payment, gift
 * code, account and widget screens, and to run server requests for logout, server choice, device
 * activation and push registration. A single lazily created instance holds configuration values
 * set through plain setters, plus one listener field per flow. Most do* methods first check that
 * the SDK is configured and, for account-bound flows, that a stored user session exists; on
 * failure an error dialog is shown and the method returns. Otherwise the method stores the
 * caller's listener and either starts an activity or runs a background task behind a
 * non-cancelable progress dialog. Results come back through the public success, error and close
 * methods, which forward to whatever listener the latest matching do* call stored.
 */
package com.qualara.mobilesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualara.mobilesdk.activity.AccountManagementActivity;
import com.qualara.mobilesdk.activity.DoPaymentActivity;
import com.qualara.mobilesdk.activity.FastLoginActivity;
import com.qualara.mobilesdk.activity.ForgotPassActivity;
import com.qualara.mobilesdk.activity.GiftCodeUIActivity;
import com.qualara.mobilesdk.activity.RegisterActivity;
import com.qualara.mobilesdk.activity.RegularLoginActivity;
import com.qualara.mobilesdk.model.CharacterExtraModel;
import com.qualara.mobilesdk.model.CommonResponseWithoutResultDataModel;
import com.qualara.mobilesdk.model.GiftCodeDataModel;
import com.qualara.mobilesdk.model.GiftCodeResponseModel;
import com.qualara.mobilesdk.model.InAppBillingDataModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.model.PaymentDataModel;
import com.qualara.mobilesdk.model.SDKLoginUI;
import com.qualara.mobilesdk.model.SelectServerDataModel;
import com.qualara.mobilesdk.model.SelectServerResponseModel;
import com.qualara.mobilesdk.params.ActiveServiceParams;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.GCMRegiterParams;
import com.qualara.mobilesdk.params.GiftCodeParams;
import com.qualara.mobilesdk.params.LogOutParams;
import com.qualara.mobilesdk.params.SelectServerParams;
import com.qualara.mobilesdk.service.WidgetService;
import com.qualara.mobilesdk.task.ActiveServiceTask;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.GCMRegisterIDTask;
import com.qualara.mobilesdk.task.GiftCodeTask;
import com.qualara.mobilesdk.task.LogoutTask;
import com.qualara.mobilesdk.task.SelectServerTask;
import com.qualara.mobilesdk.utils.CPIDUtils;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.qualara.mobilesdk.utils.SDKGoogleAnalytics;
import com.mbzgame.mbzgamesdk.R;

import java.io.IOException;

/**
 * All state lives on the one instance that getInstance hands out. Each listener field is
 * overwritten by the next request of the same kind, so if two requests of one kind overlap, both
 * report to the listener of the later call.
 */
public class MobileSDK {

    /**
     * Created on the first getInstance call and never cleared by this class.
     */
    private static MobileSDK mInstance;

    /**
     * Within this class these configuration values are only stored and returned by their getters;
     * apart from mSenderId, no method here reads them.
     */
    private String mAppID;
    private String mAppSecret;
    private String mEndPointIP;
    private int mEndPointPort;
    private boolean mEnableEmailReg;
    private boolean mEnableMobileReg;
    private boolean mEnableFacebookLogin;
    /**
     * Passed as it stands to GoogleCloudMessaging.register when doRegisterPushNotification has no
     * stored registration ID, so it must be set before that call.
     */
    private String mSenderId;
    private String mCPID;
    private String mHomeUrl;
    private String mHelpUrl;
    private String mEventUrl;

    // Call Back Listeners
    private OnLoginCallbackListener mLoginCallbackListener;
    /**
     * Each listener field holds only the listener from the most recent matching do* call; the
     * success, error and close methods below do nothing while their field is null.
     */
    private OnForgotPassCallbackListener mOnForgotPassListener;
    private OnRegisterCallbackListener mRegisterCallbackListener;
    private OnPaymentCallbackListener mPaymentCallbackListener;
    private OnGetTransactionListCallBackListener mGetTransactionListCallBackListener;
    private OnGetProfileCallbackListener mOnGetProfileCallbackListener;
    private OnUpgradeAccountCallBackListener mOnUpgradeAccountCallBackListener;
    private OnChangePassCallBackListener mOnChangePassCallBackListener;
    private OnActiveDeviceCallbackListener mOnActiveDeviceCallbackListener;
    private OnGiftCodeCallbackListener mGiftCodeCallbackListener;
    private OnSelectServerCallbackListener mOnSelectServerCallbackListener;
    private OnLogOutCallbackListener mOnLogOutCallbackListener;
    /**
     * Set by both showWidget overloads; hideWidget leaves it in place.
     */
    private OnWidgetListener mOnWidgetListener;

    // Extra attribute for Intent key-value
    public static final String EX_CHARACTER_LEVEL = "PAYMENT_CHARACTER_LEVEL";
    /**
     * doPayment writes its extras under these keys. doGiftCodeUI uses the same three literal
     * strings directly rather than these constants, so renaming a value here would not change that
     * method.
     */
    public static final String EX_CHARACTER_ID = "PAYMENT_CHARACTER_ID";
    public static final String EX_GAME_SERVER_ID = "GAME_SERVER_ID";
    public static final String EX_GAME_TRANSACTION_ID = "referralTransaction";
    public static final String EX_INAPP_BILLING_LICENSE_KEY = "INAPP_BILLING_LICENSE_KEY";
    public static final String EX_INAPP_BILLING_GAME_PACKAGE_NAME = "INAPP_BILLING_GAME_PACKAGE_NAME";
    public static final String EX_INAPP_BILLING_PRODUCT_LIST = "INAPP_BILLING_PRODUCT_LIST";
    public static final String EX_INAPP_PRODUCT_DRAWABLE_ID = "INAPP_PRODUCT_DRAWABLE_ID";

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Private so that the only instance comes from getInstance.
     */
    private MobileSDK(){

    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test, made under the
     * class lock, stops two threads that both passed the outer test from each creating an
     * instance.
     */
    public static MobileSDK getInstance() {
        if (mInstance == null) {
            synchronized (MobileSDK.class) {
                if (mInstance == null) {
                    LogUtil.logInfo("create new instance of sdk!");
                    mInstance = new MobileSDK();
                }
            }

        }

        return mInstance;
    }

    //region define callback interface
    public interface OnLoginCallbackListener {

        /**
         * loginSuccess has already saved this session to preferences before this runs.
         */
        void onLoginSuccess(MBZUserSession userSession);

        void onLoginError(String error);

        /**
         * Reported through closeLoginScreen, separately from success or error, so a listener can
         * see a close after either outcome or with no outcome at all.
         */
        void onFormClose();
    }

    /**
     * Same three-way shape as login: success with a session that registerSucess has already saved,
     * error text, or form closed.
     */
    public interface OnRegisterCallbackListener {
        void onRegisterSuccess(MBZUserSession userSession);

        void onRegisterError(String error);

        void onFormClose();
    }

    public interface OnForgotPassCallbackListener {
        void onForgotPassSuccess(String message);

        void onForgotPassError(String message);

        void onFormClose();
    }

    public interface OnPaymentCallbackListener {
        void onPaymentSuccess(PaymentDataModel paymentDataModel);

        void onPaymentError(String error);

        void onFormClose();
    }

    public interface OnInAppBillingCalbackListener {
        void onIAPSuccess(InAppBillingDataModel inAppBillingDataModel);

        void onIAPError(String error);

        void onFormClose();
    }

    public interface OnChangePassCallBackListener {
        void onChangePassSuccess(String message);

        void onChangePassError(String message);

        void onFormClose();
    }

    public interface OnGetProfileCallbackListener {
        void onGetProfileSuccess(String message);

        void onGetProfileError(String message);

        void onFormClose();
    }

    public interface OnGetTransactionListCallBackListener {
        void onGetTransSuccess(String message);

        void onGetTransError(String message);

        void onFormClose();
    }

    public interface OnUpgradeAccountCallBackListener {
        void onUpgradeAccountSuccess(String message);

        void onUpgradeAccountError(String message);

        void onFormClose();
    }

    /**
     * Has no close callback. doGiftCode and doGiftCodeUI both store into the same field, so
     * whichever ran last receives gift code results.
     */
    public interface OnGiftCodeCallbackListener {
        void onActiveGiftCodeSuccess(String message);

        void onActiveGiftCodeError(String message);
    }

    /**
     * Called from the task callbacks in doActiveService, and only if the field is non-null at the
     * moment the result arrives.
     */
    public interface OnActiveDeviceCallbackListener {
        void onActiveDeviceSuccess(String message);

        void onActiveDeviceError(String message);
    }

    /**
     * Unlike the other listeners, this one is never stored in a field. doRegisterPushNotification
     * captures it in its callbacks, so each registration call reports to its own listener.
     */
    public interface OnGCMRegisterListener {
        void onGCMRegisterSuccess(String message);

        void onGCMRegisterError(String message);
    }

    public interface OnSelectServerCallbackListener {
        void onSelectServerSuccess(String message);

        void onSelectServerError(String message);
    }

    /**
     * onLogoutSucess takes no argument, so the server message passed to logOutSuccess is not
     * forwarded.
     */
    public interface OnLogOutCallbackListener {

        void onLogoutSucess();

        void onLogoutError(String error);
    }

    /**
     * Fed by setWidgetLogoutSuccess and setWidgetLogoutFailure; it carries the message on success,
     * which the plain logout listener does not.
     */
    public interface OnWidgetListener {

        void onLogoutSucess(String message);

        void onLogoutError(String error);
    }

    //endregion

    //region getter/setter

    public String getAppID() {
        return mAppID;
    }

    public void setAppID(String mAppID) {
        this.mAppID = mAppID;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public void setAppSecret(String appSecret) {
        this.mAppSecret = appSecret;
    }

    public String getEndPointIP() {
        return mEndPointIP;
    }

    public void setEndPointIP(String endPointIP) {
        this.mEndPointIP = endPointIP;
    }

    public int getEndPointPort() {
        return mEndPointPort;
    }

    public void setEndPointPort(int endPointPort) {
        this.mEndPointPort = endPointPort;
    }

    public boolean isEnableEmailReg() {
        return mEnableEmailReg;
    }

    /**
     * These registration and login flags are only stored and returned here; no method of this
     * class reads them.
     */
    public void setEnableEmailReg(boolean mEnableEmailReg) {
        this.mEnableEmailReg = mEnableEmailReg;
    }

    public boolean isEnableMobileReg() {
        return mEnableMobileReg;
    }

    public void setEnableMobileReg(boolean mEnableMobileReg) {
        this.mEnableMobileReg = mEnableMobileReg;
    }

    public boolean isEnableFacebookLogin() {
        return mEnableFacebookLogin;
    }

    public void setEnableFacebookLogin(boolean mEnableFacebookLogin) {
        this.mEnableFacebookLogin = mEnableFacebookLogin;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public void setSenderId(String mSenderId) {
        this.mSenderId = mSenderId;
    }

    public String getHomeUrl() {
        return mHomeUrl;
    }

    public void setHomeUrl(String mHomeUrl) {
        this.mHomeUrl = mHomeUrl;
    }

    public String getHelpUrl() {
        return mHelpUrl;
    }

    public void setHelpUrl(String mHelpUrl) {
        this.mHelpUrl = mHelpUrl;
    }

    public String getEventUrl() {
        return mEventUrl;
    }

    public void setEventUrl(String mEventUrl) {
        this.mEventUrl = mEventUrl;
    }

    //endregion

    //region process callback

    public void loginSuccess(Context context, MBZUserSession loginDataModel) {

        // The session is saved before the listener runs, so a listener that reads preferences
        // already sees it. A later doLogin also finds it and routes straight to auto login
        // whenever the saved user name is non-empty.
        PreferenceUtils.saveLoginResponse(context, loginDataModel);

        if (mLoginCallbackListener != null) {
            mLoginCallbackListener.onLoginSuccess(loginDataModel);
        }
    }

    /**
     * Changes no stored state; the earlier saved session, if any, stays.
     */
    public void loginError(String error) {
        if (mLoginCallbackListener != null) {
            mLoginCallbackListener.onLoginError(error);
        }
    }

    public void closeLoginScreen() {
        if (mLoginCallbackListener != null) {
            mLoginCallbackListener.onFormClose();
        }
    }

    public void registerSucess(Context context, MBZUserSession loginDataModel) {
        // Persists the new session exactly as a login does, so after registering, doLogin treats
        // the user as already logged in.
        PreferenceUtils.saveLoginResponse(context, loginDataModel);
        if (mRegisterCallbackListener != null) {
            mRegisterCallbackListener.onRegisterSuccess(loginDataModel);
        }
    }

    public void registerError(String error) {
        if (mRegisterCallbackListener != null) {
            mRegisterCallbackListener.onRegisterError(error);
        }
    }

    public void closeRegisterScreen() {
        if (mRegisterCallbackListener != null) {
            mRegisterCallbackListener.onFormClose();
        }
    }

    /**
     * Unlike login and register, payment results are not persisted here; they only reach the
     * listener.
     */
    public void paymentSuccess(PaymentDataModel paymentResponse) {
        if (mPaymentCallbackListener != null) {
            mPaymentCallbackListener.onPaymentSuccess(paymentResponse);
        }
    }

    public void paymentError(String error) {
        if (mPaymentCallbackListener != null) {
            mPaymentCallbackListener.onPaymentError(error);
        }
    }

    public void closePaymentScreen() {
        if (mPaymentCallbackListener != null) {
            mPaymentCallbackListener.onFormClose();
        }
    }

    /**
     * Despite the "set" prefix, this only forwards to the listener and stores nothing.
     */
    public void setChangePassSuccess(String message) {
        if (mOnChangePassCallBackListener != null) {
            mOnChangePassCallBackListener.onChangePassSuccess(message);
        }

    }

    public void setChangePassError(String message) {
        if (mOnChangePassCallBackListener != null) {
            mOnChangePassCallBackListener.onChangePassError(message);
        }
    }

    public void closeChangePassScreen() {
        if (mOnChangePassCallBackListener != null) {
            mOnChangePassCallBackListener.onFormClose();
        }
    }

    /**
     * Upgrade has success and error forwards but no close forward, although its listener interface
     * declares onFormClose.
     */
    public void setUpgradeAccountSuccess(String message) {
        if (mOnUpgradeAccountCallBackListener != null) {
            mOnUpgradeAccountCallBackListener.onUpgradeAccountSuccess(message);
        }
    }

    public void setUpgradeAccountError(String message) {
        if (mOnUpgradeAccountCallBackListener != null) {
            mOnUpgradeAccountCallBackListener.onUpgradeAccountError(message);
        }
    }

    /**
     * Reached from the doGiftCode task on success; doGiftCodeUI stores the same listener field.
     */
    public void setActiveGiftCodeSuccesss(String message) {
        if (mGiftCodeCallbackListener != null) {
            mGiftCodeCallbackListener.onActiveGiftCodeSuccess(message);
        }
    }

    public void setActiveGiftCodeError(String message) {
        if (mGiftCodeCallbackListener != null) {
            mGiftCodeCallbackListener.onActiveGiftCodeError(message);
        }
    }

    public void setGetProfileSuccess(String message) {
        if (mOnGetProfileCallbackListener != null) {
            mOnGetProfileCallbackListener.onGetProfileSuccess(message);
        }
    }

    public void setGetProfileError(String message) {
        if (mOnGetProfileCallbackListener != null) {
            mOnGetProfileCallbackListener.onGetProfileError(message);
        }
    }

    public void closeGetProfileScreen() {
        if (mOnGetProfileCallbackListener != null) {
            mOnGetProfileCallbackListener.onFormClose();
        }
    }

    public void setGetTransactionListSuccess(String message) {
        if (mGetTransactionListCallBackListener != null) {
            mGetTransactionListCallBackListener.onGetTransSuccess(message);
        }
    }

    public void setGetTransactionListError(String message) {
        if (mGetTransactionListCallBackListener != null) {
            mGetTransactionListCallBackListener.onGetTransError(message);
        }
    }

    public void closeTransactionListScreen() {
        if (mGetTransactionListCallBackListener != null) {
            mGetTransactionListCallBackListener.onFormClose();
        }
    }

    /**
     * Private; in this class only the logout task in doLogOut calls it. The message argument is
     * dropped because onLogoutSucess takes none.
     */
    private void logOutSuccess(String message) {

        if (mOnLogOutCallbackListener != null) {
            mOnLogOutCallbackListener.onLogoutSucess();
        }
    }


    /**
     * Reached only from the logout task's onError, where the stored session is left untouched.
     */
    private void logOutError(String error) {
        if (mOnLogOutCallbackListener != null) {
            mOnLogOutCallbackListener.onLogoutError(error);
        }
    }

    /**
     * Protected; in this class only the task in doSelectServer calls these two.
     */
    protected void setSelectServerSuccess(String message) {
        if (mOnSelectServerCallbackListener != null) {
            mOnSelectServerCallbackListener.onSelectServerSuccess(message);
        }
    }

    protected void setSelectServerError(String message) {
        if (mOnSelectServerCallbackListener != null) {
            mOnSelectServerCallbackListener.onSelectServerError(message);
        }
    }

    /**
     * Forwards for the listener stored by doForgotPassEmail.
     */
    public void setForgotPassSuccess(String message) {
        if (mOnForgotPassListener != null) {
            mOnForgotPassListener.onForgotPassSuccess(message);
        }
    }

    public void setForgotPassError(String message) {
        if (mOnForgotPassListener != null) {
            mOnForgotPassListener.onForgotPassError(message);
        }
    }

    public void closeForgotPassScreen() {
        if (mOnForgotPassListener != null) {
            mOnForgotPassListener.onFormClose();
        }
    }

    /**
     * Forwards to the listener set by the most recent showWidget call.
     */
    public void setWidgetLogoutSuccess(String message) {
        if (mOnWidgetListener != null) {
            mOnWidgetListener.onLogoutSucess(message);
        }
    }

    public void setWidgetLogoutFailure(String message) {
        if (mOnWidgetListener != null) {
            mOnWidgetListener.onLogoutError(message);
        }
    }

    //endregion

    //region public API methods
    public boolean checkInitializedSDK(Activity activity) {
        // The result starts false, so an exception from CommonUtils.checkInitializedSDK, or from
        // showing the dialog, is logged and counts as not initialized. If the exception came
        // before the dialog, the caller returns with no dialog shown.
        boolean isInitialized = false;
        try {
            if (!CommonUtils.checkInitializedSDK(activity)) {
                showErrorDialog(activity, R.string.error_msg_missing_sdk_parameter);
            } else {
                isInitialized = true;
            }
        } catch (Exception ex) {
            LogUtil.logError("checkInitializedSDK: " + ex.getMessage());
        }

        return isInitialized;
    }

    public boolean checkUserSessionExist(Activity activity) {
        // There is no try block here, unlike checkInitializedSDK, so an exception from the session
        // check reaches the caller. On false, the error dialog is already shown, so callers only
        // need to return.
        boolean isUserSessionExist = false;
        if (!CommonUtils.checkUserSessionExist(activity)) {
            showErrorDialog(activity, R.string.error_msg_user_session_is_not_exist);
        } else {
            isUserSessionExist = true;
        }

        return isUserSessionExist;
    }

    public int getCpID(Context context) {
        // The value is read through CPIDUtils from the raw cpid resource on each call; the mCPID
        // field plays no part.
        return CPIDUtils.getCPID(context, R.raw.cpid);
    }

    public void doLogin(final Activity activity, final int loginType, final OnLoginCallbackListener loginCallbackListener) {
        // The whole body, including storing the listener, is posted to the UI thread, so the
        // dialog and startActivity calls run on the main thread. If the init check fails, the
        // previous login listener stays in place.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }

                if (!MobileSDK.this.checkInitializedSDK(activity)) {
                    return;
                }
                mLoginCallbackListener = loginCallbackListener;

                // loginType is compared with enum ordinals, so callers pass SDKLoginUI ordinals.
                // With no stored session, any value matching neither NoLogin nor Fast opens the
                // regular login screen, just as Regular does.
                int fastLoginType = SDKLoginUI.Fast.ordinal();
                int regularLoginType = SDKLoginUI.Regular.ordinal();
                int noLoginType = SDKLoginUI.NoLogin.ordinal();

                //define if i should show ui or not?
                Intent loginIntent;
                // NoLogin always opens the fast login screen with the "fast_login" flag, whether
                // or not a session is stored.
                if (loginType == noLoginType) {
                    loginIntent = new Intent(activity.getApplicationContext(), FastLoginActivity.class);
                    loginIntent.putExtra("fast_login", true);
                    activity.startActivity(loginIntent);
                } else {

                    // A stored session with a non-empty user name wins over the requested Fast or
                    // Regular type and opens the fast login screen with the "autologin" flag. For
                    // example, a session saved by an earlier loginSuccess leads here even when
                    // Regular was requested.
                    MBZUserSession loginResponse = PreferenceUtils.getLoginResponse(activity);
                    if (loginResponse != null && !TextUtils.isEmpty(loginResponse.getUserName())) {
                        loginIntent = new Intent(activity.getApplicationContext(), FastLoginActivity.class);
                        loginIntent.putExtra("autologin", true);
                        activity.startActivity(loginIntent);
                    } else {
                        if (loginType == fastLoginType) {
                            loginIntent = new Intent(activity.getApplicationContext(), FastLoginActivity.class);
                            activity.startActivity(loginIntent); // open fast login
                        } else {
                            loginIntent = new Intent(activity.getApplicationContext(), RegularLoginActivity.class);
                            activity.startActivity(loginIntent);
                        }
                    }

                }

            }
        });

    }

    public void doChangePassword(Activity activity, OnChangePassCallBackListener changePassCallBackListener) {


        // The guards run in order: null activity, configuration, stored session. The listener is
        // stored only after all three pass, so a rejected call leaves the previous listener in
        // place.
        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        if (!checkUserSessionExist(activity)) {
            return;
        }

        mOnChangePassCallBackListener = changePassCallBackListener;
        Intent intent = new Intent(activity.getApplicationContext(), AccountManagementActivity.class);
        // One account activity serves change password, upgrade, profile and payment history; this
        // request_tab value picks which tab it opens on.
        intent.putExtra("request_tab", "CHANGE_PASS_FRAGMENT_NAME");
        activity.startActivity(intent);
    }

    public void doUpgradeAccount(Activity activity, OnUpgradeAccountCallBackListener upgradeAccountCallBackListener) {


        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        if (!checkUserSessionExist(activity)) {
            return;
        }

        mOnUpgradeAccountCallBackListener = upgradeAccountCallBackListener;
        Intent intent = new Intent(activity.getApplicationContext(), AccountManagementActivity.class);
        intent.putExtra("request_tab", "UPGRADE_ACCOUNT_FRAGMENT_NAME");
        activity.startActivity(intent);
    }

    public void doRegister(Activity activity, OnRegisterCallbackListener registerCallbackListener) {


        // Registration needs only a configured SDK, not a stored session.
        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        mRegisterCallbackListener = registerCallbackListener;
        Intent intent = new Intent(activity.getApplicationContext(), RegisterActivity.class);
        activity.startActivity(intent);
    }

    public void doPayment(Activity activity, String gameServerID, String playerCharacterID, String playerCharacterLevel, String gameTransactionID, int inAppDrawableID, OnPaymentCallbackListener paymentCallbackListener) {


        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        if (!checkUserSessionExist(activity)) {
            return;
        }

        // All four game values are put as strings; the drawable ID goes in as an int under
        // EX_INAPP_PRODUCT_DRAWABLE_ID.
        mPaymentCallbackListener = paymentCallbackListener;
        Intent intent = new Intent(activity.getApplicationContext(), DoPaymentActivity.class);
        intent.putExtra(EX_CHARACTER_ID, playerCharacterID);
        intent.putExtra(EX_GAME_SERVER_ID, gameServerID);
        intent.putExtra(EX_CHARACTER_LEVEL, playerCharacterLevel);
        intent.putExtra(EX_GAME_TRANSACTION_ID, gameTransactionID);
        intent.putExtra(EX_INAPP_PRODUCT_DRAWABLE_ID, inAppDrawableID);

        activity.startActivity(intent);
    }

    public final void doGiftCode(final Activity activity, final String gameServerID, final String playerCharacterID, final String playerCharacterLevel, final String giftCode, final OnGiftCodeCallbackListener giftCodeCallbackListener) {


        // The work is posted to the UI thread because it shows a progress dialog and alerts; the
        // listener is stored only after both checks pass.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activity == null) {
                    return;
                }

                if (!MobileSDK.this.checkInitializedSDK(activity)) {
                    return;
                }

                if (!MobileSDK.this.checkUserSessionExist(activity)) {
                    return;
                }

                mGiftCodeCallbackListener = giftCodeCallbackListener;

                // The dialog cannot be dismissed by the user and is handed to the task together
                // with the response listener.
                final ProgressDialog mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage(activity.getResources().getString(R.string.loading_msg));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();


                GiftCodeTask giftCodeTask = new GiftCodeTask(activity, GiftCodeResponseModel.class, new BaseTask.ResponseListener<GiftCodeDataModel>() {
                    @Override
                    public void onFinished(boolean success, int statusCode, String message, GiftCodeDataModel data) {
                        // The server message is shown in an alert before the listener is told, on
                        // both success and failure. An empty or null message shows no alert.
                        showMessageOnLayout(activity, message);
                        if (success) {
                            setActiveGiftCodeSuccesss(message);
                        } else {
                            setActiveGiftCodeError(message);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // A connection failure discards the ApiError details, shows no alert, and
                        // reports a fixed localized message.
                        setActiveGiftCodeError(activity.getString(R.string.error_msg_cannot_connect_to_server));
                    }

                } , mProgressDialog);

                GiftCodeParams giftCodeParams = new GiftCodeParams(activity);
                giftCodeParams.setCharacterid(playerCharacterID);
                giftCodeParams.setGameserverid(gameServerID);
                giftCodeParams.setCharacterlevel(playerCharacterLevel);
                giftCodeParams.setGiftcode(giftCode);


                // The task is created before the params are filled; it only starts here, once all
                // four gift code fields are set.
                CommonUtils.executeAsyTask(giftCodeTask, giftCodeParams);

            }
        });

    }

    public void doGiftCodeUI(Activity activity, String gameServerID, String playerCharacterID, String playerCharacterLevel, OnGiftCodeCallbackListener giftCodeCallbackListener) {

        // Same guards as the API gift code path, but here the screen collects the code, so no code
        // parameter is taken.
        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        if (!checkUserSessionExist(activity)) {
            return;
        }

        mGiftCodeCallbackListener = giftCodeCallbackListener;

        // Uses the activity itself as the intent context, where the other screen launches here use
        // the application context.
        Intent giftCodeIntent = new Intent(activity, GiftCodeUIActivity.class);

        giftCodeIntent.putExtra("GAME_SERVER_ID", gameServerID);
        giftCodeIntent.putExtra("PAYMENT_CHARACTER_ID", playerCharacterID);
        giftCodeIntent.putExtra("PAYMENT_CHARACTER_LEVEL", playerCharacterLevel);
        activity.startActivity(giftCodeIntent);

    }

    public void doActiveService(final Activity activity, OnActiveDeviceCallbackListener onActiveDeviceCallbackListener) {

        // Not posted to the UI thread, unlike doLogin, so the progress dialog below is created on
        // the calling thread. No session is required for activation.
        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        mOnActiveDeviceCallbackListener = onActiveDeviceCallbackListener;

        final ProgressDialog mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(activity.getResources().getString(R.string.loading_msg));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();


        // The callbacks read mOnActiveDeviceCallbackListener when the result arrives, not the
        // listener passed in, so a later doActiveService call changes who is told.
        ActiveServiceTask activeServiceTask = new ActiveServiceTask(activity, CommonResponseWithoutResultDataModel.class, new BaseTask.ResponseListener<Void>() {
            @Override
            public void onFinished(boolean success, int statusCode, String message, Void data) {
                // A null listener is allowed, as by the other calls; nobody is told then.
                if (mOnActiveDeviceCallbackListener == null) {
                    return;
                }
                if (success) {
                    mOnActiveDeviceCallbackListener.onActiveDeviceSuccess(message);
                } else {
                    mOnActiveDeviceCallbackListener.onActiveDeviceError(message);
                }

            }

            @Override
            public void onError(ApiError error) {
                if (mOnActiveDeviceCallbackListener != null) {
                    mOnActiveDeviceCallbackListener.onActiveDeviceError(activity.getString(R.string.error_msg_cannot_connect_to_server));
                }
            }

        }  , mProgressDialog);

        // The params get no values beyond what their constructor sets from the activity.
        ActiveServiceParams activeServiceParams = new ActiveServiceParams(activity);

        CommonUtils.executeAsyTask(activeServiceTask, activeServiceParams);

    }

    public void doForgotPassEmail(Activity activity, OnForgotPassCallbackListener forgotPassCallbackListener) {

        // Forgot password needs only a configured SDK, since the user is not logged in.
        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        mOnForgotPassListener = forgotPassCallbackListener;

        Intent intent = new Intent(activity.getApplicationContext(), ForgotPassActivity.class);

        activity.startActivity(intent);
    }

    public void doGetProfile(Activity activity, OnGetProfileCallbackListener getProfileCallbackListener) {


        // Profile opens the account screen on its account tab and needs a stored session.
        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        if (!checkUserSessionExist(activity)) {
            return;
        }

        mOnGetProfileCallbackListener = getProfileCallbackListener;
        Intent intent = new Intent(activity.getApplicationContext(), AccountManagementActivity.class);

        intent.putExtra("request_tab", "ACCOUNT_FRAGMENT_NAME");
        activity.startActivity(intent);
    }

    public void doGetTransactionList(Activity activity, OnGetTransactionListCallBackListener getTransactionListCallBackListener) {


        // Payment history opens the same account screen on its history tab and needs a stored
        // session.
        if (activity == null) {
            return;
        }

        if (!checkInitializedSDK(activity)) {
            return;
        }

        if (!checkUserSessionExist(activity)) {
            return;
        }

        mGetTransactionListCallBackListener = getTransactionListCallBackListener;
        Intent intent = new Intent(activity.getApplicationContext(), AccountManagementActivity.class);
        intent.putExtra("request_tab", "PAYMENT_HISTORY_FRAGMENT_NAME");
        activity.startActivity(intent);

    }

    public void doLogOut(final Activity activity, final OnLogOutCallbackListener logOutCallbackListener) {

        // Posted to the UI thread for the progress dialog. No session check is made, so logout can
        // run even with no stored session.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activity == null) {
                    return;
                }

                if (!MobileSDK.this.checkInitializedSDK(activity)) {
                    return;
                }


                final ProgressDialog mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage(activity.getResources().getString(R.string.loading_msg));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();


                LogoutTask logoutTask = new LogoutTask(activity, CommonResponseWithoutResultDataModel.class, new BaseTask.ResponseListener<Void>() {
                    @Override
                    public void onFinished(boolean success, int statusCode, String message, Void data) {

                        // once the server answers, the stored user session is removed
                        PreferenceUtils.deleteLoginInfo(activity);

                        // onFinished ignores the success flag. Any server answer, including a
                        // failure status, deletes the stored session and reports success.
                        logOutSuccess(message);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // On a connection error the stored session is kept and only the error is
                        // reported.
                        logOutError(activity.getString(R.string.error_msg_cannot_connect_to_server));
                    }

                } , mProgressDialog);

                LogOutParams logoutParam = new LogOutParams(activity);

                // Stored after the task is built but before it runs, so the field is set by the
                // time either callback fires.
                mOnLogOutCallbackListener = logOutCallbackListener;

                CommonUtils.executeAsyTask(logoutTask, logoutParam);

            }
        });

    }

    public void doRegisterPushNotification(final Activity activity, final String packageName, final String brandCode, final OnGCMRegisterListener onGCMRegisterListener) {

        try {
            // Read on the calling thread before any background work, then compared in
            // onPostExecute with the ID the background step returns.
            final String previousRegistrationID = getRegistrationId(activity);
            // Check device for Play Services APK. If check succeeds, proceed with
            //  GCM registration.
            if (checkPlayServices(activity)) {

                // gcm.register blocks on the network, so it runs in doInBackground; onPostExecute
                // then runs on the UI thread, where the follow-up task and listener calls happen.
                AsyncTask<Void, Void, String> getRegitrationIDTask = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
                        // A stored ID is returned as it is, and GCM is not contacted.
                        String regid = getRegistrationId(activity);
                        // If there is no registration ID, the app needs to register.
                        if (TextUtils.isEmpty(regid)) {
                            try {
                                regid = gcm.register(mSenderId);
                                LogUtil.logDebug("sender id: " + mSenderId);
                                LogUtil.logDebug("register id: " + regid);
                            } catch (IOException ex) {
                                LogUtil.logError("Error when get GCM register id: " + ex.getMessage());
                            }
                        }

                        return regid;
                    }

                    @Override
                    protected void onPostExecute(final String regid) {
                        super.onPostExecute(regid);
                        if (TextUtils.isEmpty(regid)) {
                            LogUtil.logInfo("Can't get device token. Nothing to send");
                            // The GCM server could not be reached: the caller hears of it.
                            if (onGCMRegisterListener != null) {
                                onGCMRegisterListener.onGCMRegisterError(activity.getString(R.string.error_msg_cannot_connect_to_server));
                            }
                        } else {
                            // This branch is taken when the returned ID equals the one stored at
                            // call time. In practice that happens whenever an ID was already
                            // stored: nothing is sent, and the listener gets no callback at all.
                            if (!TextUtils.isEmpty(previousRegistrationID) && TextUtils.equals(previousRegistrationID, regid)) {
                                LogUtil.logInfo("======================");
                                LogUtil.logDebug("previousRegistrationID: " + previousRegistrationID);
                                LogUtil.logDebug("currentRegistrationId: " + regid);
                                LogUtil.logInfo("=> GCM id is the same and no need to send again!");
                                LogUtil.logInfo("======================");
                            } else {
                                // Reached with a freshly obtained ID. It is sent together with the
                                // package name; brandCode is not put into the params.
                                GCMRegiterParams gcmRegiterParams = new GCMRegiterParams(activity);
                                gcmRegiterParams.setDevicetoken(regid);
                                gcmRegiterParams.setPackagebundle(packageName);


                                GCMRegisterIDTask gcmRegisterIDTask = new GCMRegisterIDTask(activity, CommonResponseWithoutResultDataModel.class, new BaseTask.ResponseListener<Void>() {
                                    @Override
                                    public void onFinished(boolean success, int statusCode, String message, Void data) {
                                        if (success) {
                                            // The ID is saved only after the server accepts it. If
                                            // the send fails, nothing is stored, so the next call
                                            // asks GCM again and resends.
                                            PreferenceUtils.saveGCMRegistrationID(activity, regid);
                                            if (onGCMRegisterListener != null) {
                                                onGCMRegisterListener.onGCMRegisterSuccess(message);
                                            }
                                        } else if (onGCMRegisterListener != null) {
                                            onGCMRegisterListener.onGCMRegisterError(message);
                                        }
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                        if (onGCMRegisterListener != null) {
                                            onGCMRegisterListener.onGCMRegisterError(activity.getString(R.string.error_msg_cannot_connect_to_server));
                                        }
                                    }

                                } , null);

                                CommonUtils.executeAsyTask(gcmRegisterIDTask, gcmRegiterParams);


                            }

                        }
                    }
                };

                // Started directly through AsyncTask.execute, while the server task inside uses
                // CommonUtils.executeAsyTask.
                getRegitrationIDTask.execute();

            } else {
                // When Play Services is missing, this is only logged; the listener is not called.
                LogUtil.logError("No valid Google Play Services APK found.");
            }
        } catch (Exception ex) {
            LogUtil.logError("doRegisterPushNotification exception: " + ex.getMessage());
        }


    }

    public void doSelectServer(final Activity activity, final String selectServerID, final OnSelectServerCallbackListener onSelectServerCallbackListener) {


        // Posted to the UI thread for the dialog; needs both a configured SDK and a stored
        // session.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activity == null) {
                    return;
                }

                if (!MobileSDK.this.checkInitializedSDK(activity)) {
                    return;
                }


                if (!MobileSDK.this.checkUserSessionExist(activity)) {
                    return;
                }

                final ProgressDialog mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage(activity.getResources().getString(R.string.loading_msg));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();


                SelectServerTask selectServerTask = new SelectServerTask(activity, SelectServerResponseModel.class, new BaseTask.ResponseListener<SelectServerDataModel>() {
                    @Override
                    public void onFinished(boolean success, int statusCode, String message, SelectServerDataModel data) {
                        if (success) {
                            setSelectServerSuccess(message);
                        } else {
                            setSelectServerError(message);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        setSelectServerError(activity.getString(R.string.error_msg_cannot_connect_to_server));
                    }

                } , mProgressDialog);

                SelectServerParams selectServerParams = new SelectServerParams(activity);
                selectServerParams.setServerid(selectServerID);


                // Stored before the task runs, so setSelectServerSuccess and setSelectServerError
                // find this listener.
                mOnSelectServerCallbackListener = onSelectServerCallbackListener;
                CommonUtils.executeAsyTask(selectServerTask, selectServerParams);
            }

        });


    }

    public void showWidget(Context context, String eventServerId, String eventCharacterId, String eventCharacterName, String eventCharacterLevel, OnWidgetListener onWidgetListener) {

        // The listener is stored before validation, so it is replaced even when no event data is
        // attached.
        mOnWidgetListener = onWidgetListener;

        Intent i = new Intent(context, WidgetService.class);


        // Validate event data
        // If widget is called from consumer and contain event data, use them
        boolean isValid = !TextUtils.isEmpty(eventServerId) && !TextUtils.isEmpty(eventCharacterId) && !TextUtils.isEmpty(eventCharacterName) && !TextUtils.isEmpty(eventCharacterLevel);
        // All four values must be non-empty to attach event data. For example, an empty character
        // name gives false, and the service starts with no extras, exactly as the two-argument
        // overload does.
        if (isValid) {
            CharacterExtraModel eventCharacterInfo = new CharacterExtraModel();
            eventCharacterInfo.setServerId(eventServerId);
            eventCharacterInfo.setCharId(eventCharacterId);
            eventCharacterInfo.setCharName(eventCharacterName);
            eventCharacterInfo.setCharLevel(eventCharacterLevel);

            Bundle mBundle = new Bundle();
            // Stored as one Serializable under "EX_EVENT_CHAR_INFO" rather than as four separate
            // extras.
            mBundle.putSerializable("EX_EVENT_CHAR_INFO", eventCharacterInfo);
            i.putExtras(mBundle);

        }


        // Started whether or not event data was attached.
        context.startService(i);

    }

    /**
     * Starts the widget service with no event data.
     */
    public void showWidget(Context context, OnWidgetListener onWidgetListener) {
        mOnWidgetListener = onWidgetListener;
        Intent i = new Intent(context, WidgetService.class);
        context.startService(i);
    }

    public void hideWidget(Context context) {
        // Stopping the service does not clear mOnWidgetListener.
        Intent i = new Intent(context, WidgetService.class);
        context.stopService(i);
    }

    public void trackGAScreen(Context context,String screenName){

        // Delegates to the analytics helper obtained through its getInstance.
        SDKGoogleAnalytics.getInstance(context).trackScreen(screenName);

    }

    public void trackGAEvent(Context context,String category,String action,String label,int value){
        // Delegates to the analytics helper with the four values unchanged.
        SDKGoogleAnalytics.getInstance(context).trackEvent(category, action, label, value);
    }


    //region private methods

    private void showErrorDialog(Activity activity, int Id) {
        // A null activity shows nothing. The dialog cannot be cancelled, so only the OK button
        // closes it; a null click listener still dismisses the dialog on tap.
        if (activity != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage(Id);
            dialog.setPositiveButton(R.string.btn_ok, null);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private String getRegistrationId(Activity activity) {
        // Reads the GCM ID that the push registration flow saves after the server accepts it.
        return PreferenceUtils.getGCMRegistrationId(activity);
    }

    private boolean checkPlayServices(Activity activity) {
        boolean isPlayServiceAvailable = false;
        try {
            // Only ConnectionResult.SUCCESS yields true. Any other code, or an exception from the
            // check, is logged or ignored and yields false.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (resultCode != ConnectionResult.SUCCESS) {
                GooglePlayServicesUtil.isUserRecoverableError(resultCode);
                //return false because can't get from google
            } else {
                isPlayServiceAvailable = true;
            }
        } catch (Exception ex) {
            LogUtil.logError("checkPlayServices exception: " + ex.getMessage());
        }


        return isPlayServiceAvailable;
    }

    private void showMessageOnLayout(Activity activity, String message) {
        // A null or empty message shows nothing. The dialog cannot be cancelled by back or outside
        // taps, so only OK closes it.
        if (!TextUtils.isEmpty(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setTitle("WelveraID")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    //endregion
}
