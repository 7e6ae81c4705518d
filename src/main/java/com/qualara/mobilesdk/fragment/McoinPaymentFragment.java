/*
 * Lets the player spend coins from a balance. It shows the balance, reads an amount, checks it,
 * and sends a charge request carrying the character and transaction values. The balance starts
 * from the constructor, is kept across recreation through the saved state, and is replaced by the
 * server's status code after each successful charge. The character, server and transaction values
 * are read again from the hosting activity's intent each time the view is created. Results are
 * shown through DoPaymentActivity and passed to its SDK object.
 */
package com.qualara.mobilesdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualara.mobilesdk.activity.DoPaymentActivity;
import com.qualara.mobilesdk.model.PaymentDataModel;
import com.qualara.mobilesdk.model.PaymentResponseModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.McoinPaymentParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.McoinPaymentTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.mbzgame.mbzgamesdk.R;

/**
 * The fragment takes its data through a constructor with arguments, and this annotation stops lint
 * from flagging that.
 */
@SuppressLint("ValidFragment")
public class McoinPaymentFragment extends Fragment {

    private TextView mViewMcoinBalance;
    private EditText mEdtMcoinCharge;
    private FrameLayout mBtnPay;
    private int mCoinBalance;
    private String mCharacterid;
    private String mCharacterlevel;
    private String mGameserverid;
    private String mGameTransactionID;
    /**
     * Bundle key under which the balance is saved and restored.
     */
    private static final String KEY_COIN_BALANCE = "KEY_COIN_BALANCE";

    /**
     * The balance comes from this constructor, then from each successful charge; a recreated
     * fragment gets it back from its saved state. The character and transaction values passed
     * here are overwritten from the activity intent in onCreateView.
     */
    public McoinPaymentFragment(int mCoinBalance, String characterId, String characterLevel, String gameServerId, String gameTransactionid) {
        super();
        this.mCoinBalance = mCoinBalance;
        mCharacterid = characterId;
        mCharacterlevel = characterLevel;
        mGameserverid = gameServerId;
        mGameTransactionID = gameTransactionid;
    }

    @SuppressWarnings("javadoc")
    public McoinPaymentFragment() {
    }

    @SuppressWarnings("javadoc")
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mcoin_payment, container, false);
        // A saved balance replaces the one the constructor set.
        if (savedInstanceState != null) {
            mCoinBalance = savedInstanceState.getInt(KEY_COIN_BALANCE);
        }
        // Intent extras replace the constructor values; an extra that is missing yields null.
        mCharacterid = getActivity().getIntent().getStringExtra("PAYMENT_CHARACTER_ID");
        mCharacterlevel = getActivity().getIntent().getStringExtra("PAYMENT_CHARACTER_LEVEL");
        mGameserverid = getActivity().getIntent().getStringExtra("GAME_SERVER_ID");
        mGameTransactionID = getActivity().getIntent().getStringExtra("referralTransaction");
        mViewMcoinBalance = (TextView) view.findViewById(R.id.lbMcoinBalance);
        mViewMcoinBalance.setText(Integer.toString(mCoinBalance));
        mEdtMcoinCharge = (EditText) view.findViewById(R.id.payment_mcoin_charge);
        mBtnPay = (FrameLayout) view.findViewById(R.id.payment_bt_pay);
        mBtnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestPayment();
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the balance lets a recreated fragment show and check against the latest value
        // rather than 0.
        outState.putInt(KEY_COIN_BALANCE, mCoinBalance);
    }

    /**
     * Checks run in order: empty input, a value that is not an int (such as "12a" or
     * "3000000000"), zero or negative, then more than the balance. With a balance of 50, an input
     * of 60 gets the not-enough-coin message, while 50 passes.
     */
    protected void requestPayment() {
        if (TextUtils.isEmpty(mEdtMcoinCharge.getText())) {
            ((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.payment_mcoin_invalid), null);
            return;
        }
        int mcoinCharge;
        try {
            mcoinCharge = Integer.parseInt(mEdtMcoinCharge.getText().toString());
        } catch (NumberFormatException e) {
            ((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.payment_mcoin_invalid), null);
            return;
        }
        if (mcoinCharge <= 0) {
            ((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.payment_mcoin_invalid), null);
            return;
        }
        if (mcoinCharge > mCoinBalance) {
            ((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.payment_mcoin_not_enough_coin), null);
            return;
        }

        ((DoPaymentActivity) getActivity()).showProgress(R.string.loading_msg);
        // The task receives the activity's progress dialog, opened just above.
        McoinPaymentTask task = new McoinPaymentTask(getActivity(),
                PaymentResponseModel.class, mListener, ((DoPaymentActivity) getActivity()).mProgressDialog);
        McoinPaymentParams params = new McoinPaymentParams(getActivity());
        // The balance sent is the local one, updated after each successful charge.
        params.setMcoinbalance(mCoinBalance);
        params.setMcoincharge(mcoinCharge);
        params.setCharacterid(mCharacterid);
        params.setCharacterlevel(mCharacterlevel);
        params.setGameserverid(mGameserverid);
        params.setGameTransactionId(mGameTransactionID);
        CommonUtils.executeAsyTask(task, params);
    }

    /**
     * Handles the charge result, but only while an activity is attached and not marked destroyed.
     */
    private BaseTask.ResponseListener<PaymentDataModel> mListener = new BaseTask.ResponseListener<PaymentDataModel>() {

        @Override
        public void onFinished(boolean isSuccess, int code, String message,
                               PaymentDataModel data) {
            // A detached fragment (the screen was left) has no activity to report to
            if (getActivity() != null && !((DoPaymentActivity) getActivity()).mIsDestroy) {
                ((DoPaymentActivity) getActivity()).dismissProgresss();
                if (isSuccess) {
                    // On success the status code carries the new coin balance
                    int mcoinbalance = code;
                    // A negative code is not taken as a balance. The label is skipped if the view
                    // was never created.
                    if (mcoinbalance >= 0) {
                        mCoinBalance = mcoinbalance;
                        if (mViewMcoinBalance != null) mViewMcoinBalance.setText(Integer.toString(mcoinbalance));
                    }
                    ((DoPaymentActivity) getActivity()).mMobileSDK.paymentSuccess(data);
                    ((DoPaymentActivity) getActivity()).showSuccessMessageOnLayout(message, null);
                } else {
                    ((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(message, null);
                    ((DoPaymentActivity) getActivity()).mMobileSDK.paymentError(message);
                }
            }

        }

        // The activity handles the error itself, while the SDK receives a fixed cannot-connect
        // message; the balance stays unchanged.
        @Override
        public void onError(ApiError error) {
            if (getActivity() != null && !((DoPaymentActivity) getActivity()).mIsDestroy) {
                ((DoPaymentActivity) getActivity()).dismissProgresss();
                ((DoPaymentActivity) getActivity()).handleApiError(error);
                ((DoPaymentActivity) getActivity()).mMobileSDK.paymentError(getString(R.string.error_msg_cannot_connect_to_server));
            }
        }
    };
}
